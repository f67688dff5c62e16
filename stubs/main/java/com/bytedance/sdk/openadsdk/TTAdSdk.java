// Stand-in for the Pangle (CSJ) ad SDK's entry point (com.bytedance.sdk.openadsdk.TTAdSdk): init and the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        System.out.println("ad sdk init: csj " + config.appId);
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
