/*
 * Connects the OpenInstall SDK to the game's JavaScript. Wake-up data from an intent is answered
 * at once if the game has registered; otherwise it is held in wakeupData until
 * registerWakeupCallback runs. Install data is answered as soon as the SDK returns it. Both paths
 * go through answer, which builds the JSON and passes a js_native_cb call to
 * AppActivity.evalString.
 */
package io.openinstall.cocos2dx;

import android.app.Activity;
import android.content.Intent;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's side of OpenInstall: wake-up and install parameters are answered as
 * js_native_cb("registerWakeup"|"getInstall", {channelCode, bindData}); effect points are reported.
 */
public class OpenInstallHelper {
    // Effect-point names of the ad reports.
    public static final String ad_video_show = "ad_video_show";
    public static final String ad_video = "ad_video";
    public static final String ad_open = "ad_open";
    public static final String ad_insertimg = "ad_insertimg";
    public static final String ad_insert_show = "ad_insert_show";
    public static final String ad_insertvideo = "ad_insertvideo";

    /**
     * Set once and never cleared, so after the first registration every wake-up goes straight to
     * the game.
     */
    private static boolean wakeupRegistered = false;
    // A wake-up that came before the game registered for it.
    private static AppData wakeupData = null;

    public static void getWakeup(Intent intent, Activity activity) {
        OpenInstall.getWakeUp(intent, new AppWakeUpAdapter() {
            @Override
            public void onWakeUp(AppData appData) {
                if (wakeupRegistered) {
                    answer("registerWakeup", appData);
                } else {
                    // Only the latest early wake-up is kept; an earlier unanswered one is
                    // overwritten.
                    wakeupData = appData;
                }
            }
        });
    }

    public static void registerWakeupCallback(Activity activity) {
        wakeupRegistered = true;
        if (wakeupData != null) {
            answer("registerWakeup", wakeupData);
            // Cleared so that a later registration does not deliver the same wake-up twice.
            wakeupData = null;
        }
    }

    public static void getInstall(int seconds, Activity activity) {
        OpenInstall.getInstall(new AppInstallAdapter() {
            @Override
            public void onInstall(AppData appData) {
                answer("getInstall", appData);
            }
        }, seconds);
    }

    public static void reportEffectHelp(String name, int value) {
        OpenInstall.reportEffectPoint(name, value);
    }

    /** The game's numbered effect point, named like HotCloud's events: code 7 is "event_7". */
    public static void openInstallEffect(int code, int value) {
        reportEffectHelp("event_" + code, value);
    }

    private static void answer(String method, AppData appData) {
        JSONObject object = new JSONObject();
        try {
            object.put("channelCode", appData.getChannel());
            // If a put throws, the remaining field is skipped, but the call still goes out with
            // whatever was added.
            object.put("bindData", appData.getData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The method is written between quotes as given, followed by the object's JSON text;
        // channel a and data b give js_native_cb("getInstall",{"channelCode":"a","bindData":"b"}).
        AppActivity.evalString("js_native_cb(\"" + method + "\"," + object + ")");
    }
}
