/*
 * Provides a stable device id and the screen bounds. getDeviceId prefers the system ANDROID_ID.
 * Only when that is empty does it read a UUID from SharedUtil, or create and store one there, so
 * later calls on the same install return the same value.
 */
package com.dalteren.yunbao.utils;

import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.UUID;

public class DeviceUtil {
    private static final String KEY_DEVICE_ID = "yunbao_device_id";

    /** ANDROID_ID, or else an id made once and kept in the app's preferences. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Utils.isEmpty(id)) {
            // The "" default makes SharedUtil read the value with getString.
            id = (String) SharedUtil.get(context, KEY_DEVICE_ID, "");
            if (Utils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SharedUtil.put(context, KEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    /** The screen's rectangle in px, from (0, 0). */
    public static Rect getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }
}
