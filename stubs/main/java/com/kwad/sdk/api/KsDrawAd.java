// Stand-in for a Kuaishou draw (full-screen feed video) ad (com.kwad.sdk.api.KsDrawAd): its view is a
// placeholder that, once shown, plays through show, start and end.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import stubs.ads.AdStandIn;

public class KsDrawAd {
    private final long posId;
    private AdInteractionListener listener;

    KsDrawAd(long posId) {
        this.posId = posId;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getDrawView(Context context) {
        AdStandIn.post(() -> {
            AdStandIn.shown("ks draw " + posId);
            listener.onAdShow();
            listener.onVideoPlayStart();
            listener.onVideoPlayEnd();
        });
        return AdStandIn.placeholder(context, 0xFFFF5000, "ks draw");
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayEnd();

        void onVideoPlayError();
    }
}
