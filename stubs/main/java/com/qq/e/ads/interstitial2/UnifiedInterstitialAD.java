// Stand-in for the GDT ad SDK's interstitial (com.qq.e.ads.interstitial2.UnifiedInterstitialAD): the
// full-screen load answers at once (receive, cached) and the show covers the activity (open, exposure, close).
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import stubs.ads.AdStandIn;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Empty in this stub, so the option is dropped, unlike the GDT SDK, where it sets how the
     * interstitial's video plays.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void loadFullScreenAD() {
        AdStandIn.post(() -> {
            if (!AdStandIn.readable(posId)) {
                listener.onNoAD(new AdError(4001, "invalid posId " + posId));
                return;
            }
            loaded = true;
            listener.onADReceive();
            listener.onVideoCached();
        });
    }

    public void showFullScreenAD(Activity activity) {
        if (!loaded) {
            listener.onNoAD(new AdError(4014, "ad not loaded"));
            return;
        }
        AdStandIn.play(activity, 0xFF1E6FFF, "gdt fullscreen " + posId, () -> {
            listener.onADOpened();
            listener.onADExposure();
            listener.onADClosed();
        });
    }

    /**
     * Does nothing here, unlike the GDT SDK, where close takes down an interstitial on screen.
     */
    public void close() {
    }

    public void destroy() {
    }
}
