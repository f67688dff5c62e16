// Stand-in for the Kuaishou ad SDK's entry point (com.kwad.sdk.api.KsAdSDK): init and the load manager,
// whose loads answer at once on the main thread with one ad, or an error for a placement id <= 0.
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import stubs.ads.AdStandIn;

public class KsAdSDK {
    private static String appId = "";

    public static String getAppId() {
        return appId;
    }

    public static void init(Context context, SdkConfig config) {
        appId = config.appId;
        System.out.println("ad sdk init: ks " + appId);
    }

    public static KsLoadManager getLoadManager() {
        return new KsLoadManager() {
            @Override
            public void loadDrawAd(KsScene scene, DrawAdListener listener) {
                answer(scene, listener::onError, () -> listener.onDrawAdLoad(one(new KsDrawAd(scene.posId))));
            }

            @Override
            public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
                answer(scene, listener::onError, () -> listener.onFeedAdLoad(one(new KsFeedAd())));
            }

            @Override
            public void loadNativeAd(KsScene scene, NativeAdListener listener) {
                answer(scene, listener::onError, () -> listener.onNativeAdLoad(one(new KsNativeAd())));
            }

            @Override
            public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
                answer(scene, listener::onError, () -> listener.onFullScreenVideoAdLoad(one(new KsFullScreenVideoAd(scene.posId))));
            }

            @Override
            public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
                answer(scene, listener::onError, () -> listener.onRewardVideoAdLoad(one(new KsRewardVideoAd(scene.posId))));
            }

            @Override
            public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
                answer(scene, listener::onError, () -> listener.onSplashScreenAdLoad(new KsSplashScreenAd(scene.posId)));
            }
        };
    }

    /** The loaded ads, as a list the caller may change (the draw model takes ads out of it). */
    private static <T> List<T> one(T ad) {
        List<T> ads = new ArrayList<>();
        ads.add(ad);
        return ads;
    }

    private interface OnError {
        void onError(int code, String msg);
    }

    /** Answers a load at once on the main thread: the ad, or an error for a placement id <= 0. */
    private static void answer(KsScene scene, OnError error, Runnable loaded) {
        AdStandIn.post(() -> {
            if (scene.posId <= 0) {
                error.onError(40003, "invalid posId " + scene.posId);
            } else {
                loaded.run();
            }
        });
    }
}
