// Stand-in for TopOn's interstitial: loading answers at once on the main looper and keeps the ad for its
// placement; show covers the activity with a placeholder (a purple "Interstitial ad" screen; a tap on
// it is a click), then runs show, video start and, PLAY_MS later, video end and close.
package com.anythink.interstitial.api;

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

public class ATInterstitial {
    public static final long PLAY_MS = 1000;
    // Loaded ads are kept per placement, as the SDK's cache does: any object of that placement can show one.
    private static final Set<String> ready = new HashSet<>();
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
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
                    listener.onInterstitialAdLoadFail(new AdError("empty placement id"));
                    return;
                }
                ready.add(placementId);
                listener.onInterstitialAdLoaded();
            }
        });
    }

    public void show(Activity activity) {
        if (!ready.remove(placementId)) {
            return;
        }
        final ATAdInfo info = new ATAdInfo(placementId);
        final View ad = AdStandIn.placeholder(activity, Color.rgb(103, 58, 183), "Interstitial ad");
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInterstitialAdClicked(info);
            }
        });
        activity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdShow(info);
                listener.onInterstitialAdVideoStart(info);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdVideoEnd(info);
                ((ViewGroup) ad.getParent()).removeView(ad);
                listener.onInterstitialAdClose(info);
            }
        }, PLAY_MS);
    }
}
