// Stand-in for the GDT ad SDK's rewarded video listener (com.qq.e.ads.rewardvideo.RewardVideoADListener).
package com.qq.e.ads.rewardvideo;

import java.util.Map;

import com.qq.e.comm.util.AdError;

public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward(Map<String, Object> info);

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
