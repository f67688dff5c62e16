// Stand-in for ByteDance AppLog (DataRangers): each call is printed with its arguments.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

public class AppLog {
    public static void init(Context context, InitConfig config) {
        System.out.println("AppLog.init(" + config + ")");
    }

    public static void setUserUniqueID(String id) {
        System.out.println("AppLog.setUserUniqueID(" + id + ")");
    }

    public static void onEventV3(String event, JSONObject params) {
        System.out.println("AppLog.onEventV3(" + event + ", " + params + ")");
    }
}
