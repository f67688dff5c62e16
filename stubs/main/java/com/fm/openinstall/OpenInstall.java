// Stand-in for the OpenInstall SDK (com.fm.openinstall.OpenInstall). There is no OpenInstall server:
// a link's parameters are read from its URI, channelCode=<channel> and every other query parameter
// as the bound data (a JSON object), e.g. lrj://open?channelCode=ch7&room=42. Install parameters
// come from the link that opened the app (the intent of the activity given to init), or are empty.
// Answers come on the main looper; effect points are printed.
package com.fm.openinstall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenInstall {
    private static Uri installLink;

    public static void init(Context context) {
        installLink = context instanceof Activity ? ((Activity) context).getIntent().getData() : null;
        System.out.println("OpenInstall.init(" + installLink + ")");
    }

    /** Answers only for an intent that carries a link. */
    public static void getWakeUp(Intent intent, final AppWakeUpAdapter adapter) {
        final Uri link = intent == null ? null : intent.getData();
        if (link == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.onWakeUp(read(link));
            }
        });
    }

    public static void getInstall(final AppInstallAdapter adapter, int timeoutSeconds) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.onInstall(installLink == null ? new AppData("", "") : read(installLink));
            }
        });
    }

    public static void reportEffectPoint(String name, long value) {
        System.out.println("OpenInstall.reportEffectPoint(" + name + ", " + value + ")");
    }

    private static AppData read(Uri link) {
        JSONObject data = new JSONObject();
        String channel = "";
        if (link.isHierarchical()) {
            for (String key : link.getQueryParameterNames()) {
                try {
                    if (key.equals("channelCode")) {
                        channel = link.getQueryParameter(key);
                    } else {
                        data.put(key, link.getQueryParameter(key));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return new AppData(channel, data.length() == 0 ? "" : data.toString());
    }
}
