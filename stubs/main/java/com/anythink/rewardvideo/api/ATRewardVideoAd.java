// Stand-in for TopOn's rewarded video: loading answers at once on the main looper and keeps the ad for
// its placement; show covers the activity with a placeholder (a green "Rewarded video" screen; a tap
// on it is a click), then runs play start and, PLAY_MS later, play end, reward and close.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.HashSet;
import java.util.Set;

import stubs.ads.AdStandIn;

public class ATRewardVideoAd {
    public static final long PLAY_MS = 1000;
    // Loaded ads are kept per placement, as the SDK's cache does: any object of that placement can show one.
    private static final Set<String> ready = new HashSet<>();
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready.contains(placementId);
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    listener.onRewardedVideoAdFailed(new AdError("empty placement id"));
                    return;
                }
                ready.add(placementId);
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show(Activity activity) {
        if (!ready.remove(placementId)) {
            return;
        }
        final ATAdInfo info = new ATAdInfo(placementId);
        final View ad = AdStandIn.placeholder(activity, Color.rgb(56, 142, 60), "Rewarded video");
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRewardedVideoAdPlayClicked(info);
            }
        });
        activity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayStart(info);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
                ((ViewGroup) ad.getParent()).removeView(ad);
                listener.onRewardedVideoAdClosed(info);
            }
        }, PLAY_MS);
    }
}
