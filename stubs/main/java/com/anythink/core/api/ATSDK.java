// Stand-in for the TopOn (AnyThink) SDK's entry point: nothing to set up, the stand-in ads need no app id.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void integrationChecking(Context context) {
    }
}
