package com.dalteren.yunbao.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ConfigurationTools {
    /** The plug-in config's "vertical": 1 portrait, 0 landscape; -1 until the config arrives. */
    public static int isPortrait = -1;

    /** The config's orientation, or the context's own until the config has set it. */
    public static boolean isPortrait(Context context) {
        if (isPortrait == -1) {
            return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        }
        return isPortrait == 1;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
