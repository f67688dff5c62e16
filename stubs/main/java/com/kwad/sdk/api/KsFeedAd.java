// Stand-in for a Kuaishou feed ad (com.kwad.sdk.api.KsFeedAd): holds its listener and play settings.
package com.kwad.sdk.api;

public class KsFeedAd {
    private AdInteractionListener listener;
    private KsAdVideoPlayConfig videoPlayConfig;

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setVideoPlayConfig(KsAdVideoPlayConfig config) {
        this.videoPlayConfig = config;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }
}
