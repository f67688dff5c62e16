// Stand-in for a Kuaishou rewarded video ad (com.kwad.sdk.api.KsRewardVideoAd): shown once, over the
// activity, with start, end, reward and close (page dismiss).
package com.kwad.sdk.api;

import android.app.Activity;

import stubs.ads.AdStandIn;

public class KsRewardVideoAd {
    private final long posId;
    private boolean shown;
    private RewardAdInteractionListener listener;

    KsRewardVideoAd(long posId) {
        this.posId = posId;
    }

    public boolean isAdEnable() {
        return !shown;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        shown = true;
        String what = "ks reward " + posId + (config.landscape ? " landscape" : " portrait");
        AdStandIn.play(activity, 0xFFFF5000, what, () -> {
            listener.onVideoPlayStart();
            listener.onVideoPlayEnd();
            listener.onRewardVerify();
            listener.onPageDismiss();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }
}
