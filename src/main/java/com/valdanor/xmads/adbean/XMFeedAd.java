package com.valdanor.xmads.adbean;

import com.kwad.sdk.api.KsFeedAd;

/** Wraps a loaded Kuaishou feed ad (KsFeedAd) for the holder a model hands to the AdCallback. */
public class XMFeedAd {
    private KsFeedAd ad;

    public void setAd(KsFeedAd ad) {
        this.ad = ad;
    }
}
