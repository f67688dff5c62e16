// Stand-in for TopOn's splash: it loads at once on the main looper when made, then shows a placeholder
// in the container (a blue "Splash ad" screen; a tap on it is a click, its "Skip" corner skips), ticks
// every second for COUNTDOWN_MS and then times over; skip and time over end in dismiss.
package com.anythink.splashad.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

import stubs.ads.AdStandIn;

public class ATSplashAd {
    public static final long COUNTDOWN_MS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * localExtra is ignored in this stub, while the TopOn SDK hands these extras on to the
     * networks it requests the splash from.
     */
    public ATSplashAd(final Activity activity, final FrameLayout container, final String placementId,
                      Map<String, Object> localExtra, final ATSplashAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    listener.onNoAdError(new AdError("empty placement id"));
                    return;
                }
                listener.onAdLoaded();
                final ATAdInfo info = new ATAdInfo(placementId);
                View ad = AdStandIn.placeholder(activity, Color.rgb(25, 118, 210), "Splash ad");
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick(info);
                    }
                });
                TextView skip = new TextView(activity);
                skip.setText("Skip");
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.removeCallbacksAndMessages(null);
                        listener.onAdSkip();
                        listener.onAdDismiss(info);
                    }
                });
                container.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                container.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
                listener.onAdShow(info);
                for (long left = COUNTDOWN_MS; left > 0; left -= 1000) {
                    final long tick = left;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdTick(tick);
                        }
                    }, COUNTDOWN_MS - left);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdTimeOver();
                        listener.onAdDismiss(info);
                    }
                }, COUNTDOWN_MS);
            }
        });
    }

    public void onDestory() {
        handler.removeCallbacksAndMessages(null);
    }
}
