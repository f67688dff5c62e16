// Stand-in for the Pangle ad SDK's loader (com.bytedance.sdk.openadsdk.TTAdNative): a rewarded video load
// answers at once with one ad (loaded, then cached), or an error for a code id it cannot read.
package com.bytedance.sdk.openadsdk;

import stubs.ads.AdStandIn;

public class TTAdNative {

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        AdStandIn.post(() -> {
            if (!AdStandIn.readable(slot.codeId)) {
                listener.onError(40006, "invalid code id " + slot.codeId);
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
            listener.onRewardVideoCached();
        });
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
