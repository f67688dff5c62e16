// Stand-in for the GDT ad SDK's rewarded video (com.qq.e.ads.rewardvideo.RewardVideoAD): the load answers
// at once and the ad expires 30 minutes later; the show covers the activity (show, exposure, complete,
// reward, close).
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;

import com.qq.e.comm.util.AdError;

import stubs.ads.AdStandIn;

public class RewardVideoAD {
    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdStandIn.post(() -> {
            if (!AdStandIn.readable(posId)) {
                listener.onError(new AdError(4001, "invalid posId " + posId));
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000L;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        AdStandIn.play(context, 0xFF1E6FFF, "gdt reward " + posId, () -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            listener.onReward(new HashMap<String, Object>());
            listener.onADClose();
        });
    }
}
