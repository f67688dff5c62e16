// Stand-in for a Pangle rewarded video (com.bytedance.sdk.openadsdk.TTRewardVideoAd): the show covers the
// activity with show, complete, reward verify and close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import stubs.ads.AdStandIn;

public class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        String what = "csj reward " + slot.codeId + (slot.orientation == TTAdConstant.HORIZONTAL ? " landscape" : " portrait");
        AdStandIn.play(activity, 0xFF222222, what, () -> {
            listener.onAdShow();
            listener.onVideoComplete();
            // The reward verify, amount and name are fixed here; the real SDK reports the reward
            // set for the code id.
            listener.onRewardVerify(true, 1, "reward");
            listener.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
