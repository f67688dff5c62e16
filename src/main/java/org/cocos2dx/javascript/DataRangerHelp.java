/*
 * Static helpers that start the AppLog analytics SDK and send game and ad events through it.
 * initJuLiang must run before the reporting methods; it configures the SDK from Constant values
 * and then at once sends the purchase event from buyReport. The other methods forward to
 * GameReportHelper, WhalerGameHelper or AppLog.onEventV3, passing empty maps or JSON built per
 * call.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.util.Log;
import android.view.View;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.WhalerGameHelper;
import com.bytedance.applog.picker.Picker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRangerHelp {

    public static String TAG = "DataRangerHelp";

    //视频广告
    public static String adVideo = "event_ad_video";
    //插屏广告
    public static String adInsert = "event_insert_video";
    //插屏伴随广告
    public static String adInsertImg = "event_insert_img";
    //常态陪伴图广告
    public static String adStream = "event_stream";
    //分享任务
    public static String adSpread = "event_spread";
    //广告展示
    public static String gt_ad_show = "gt_ad_show";
    //广告播放结束
    public static String gt_ad_show_end = "gt_ad_show_end";


    public static void initJuLiang(Application application) {
        Log.d(TAG, "initJuLiang: initJuLiang==========");
        InitConfig config = new InitConfig(Constant.dr_appid, Constant.dr_channel);
        config.setUriConfig(0);
        config.setPicker(new Picker(application, config));
        config.setAbEnable(true);
        config.setAutoStart(true);
        config.setEnablePlay(true);
        AppLog.init(application, config);

        //购买上报
        buyReport();
    }

    //注册上报的代码
    public static void registerReport() {
        GameReportHelper.onEventRegister("wechat", true);
    }


    //购买上报代码
    public static void buyReport() {
        // Sends the same literal purchase values on every call.
        GameReportHelper.onEventPurchase("gift", "flower", "008",
                1, "wechat", "¥", true, 1);
    }

    //主动广告上报
    public static void adReported(int type, String name, String video_type, String placement_name) {
        Log.d(TAG, "adReported: adReported");
        HashMap<String, Object> params = new HashMap<>();
        // Type 0 reports a button click and then a show, 1 a show end marked success, 2 an end of
        // play; any other type sends nothing.
        switch (type) {
            //广告展示和点击
            case 0:
                WhalerGameHelper.adButtonClick(name, video_type, placement_name, params);
                WhalerGameHelper.adShow(name, video_type, placement_name, params);
                break;
            //广告播放结束
            case 1:
                WhalerGameHelper.adShowEnd(name, video_type, "success", placement_name, params);
                break;
            //结束上报
            case 2:
                getEndPlay(name);
                break;
        }
    }

    public static void getEndPlay(String name) {
        HashMap<String, Object> params = new HashMap<>();
        // Reports a successful end of play for name, with the literal 1 and an empty parameter
        // map.
        WhalerGameHelper.endPlay(name, WhalerGameHelper.Result.SUCCESS, 1, params);
    }

    public static void setUid(String uid) {
        AppLog.setUserUniqueID(uid);
    }

    //字符串接口上传
    public static void eventUpload(String name) {
        Log.d(TAG, "eventUpload: name=" + name);
        JSONObject object = new JSONObject();
        // If put throws, the stack trace is printed and the event is still sent with whatever
        // fields were set.
        try {
            object.put("video_type", name);
            object.put("count", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3("video_play_clicks", object);
    }

    /**
     * An instance method, unlike the rest; it sends the same event name as eventUpload but with
     * fixed literal title and duration.
     */
    public void onClick(View view) {
        JSONObject object = new JSONObject();
        try {
            object.put("video_title", "Lady Gaga on Oscar");
            object.put("duration", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLog.onEventV3("video_play_clicks", object);
    }
}
