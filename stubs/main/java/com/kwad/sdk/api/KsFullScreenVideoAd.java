// Stand-in for a Kuaishou full-screen video ad (com.kwad.sdk.api.KsFullScreenVideoAd): shown once, over
// the activity, with start, end and close (page dismiss).
package com.kwad.sdk.api;

import android.app.Activity;

import stubs.ads.AdStandIn;

public class KsFullScreenVideoAd {
    private final long posId;
    private boolean shown;
    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd(long posId) {
        this.posId = posId;
    }

    public boolean isAdEnable() {
        return !shown;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        shown = true;
        String what = "ks fullscreen " + posId + (config.landscape ? " landscape" : " portrait");
        // Only start, end and dismiss are played, so onAdClicked and onSkippedVideo, which the
        // Kuaishou SDK calls on a tap or skip, never come here.
        AdStandIn.play(activity, 0xFFFF5000, what, () -> {
            listener.onVideoPlayStart();
            listener.onVideoPlayEnd();
            listener.onPageDismiss();
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }
}
