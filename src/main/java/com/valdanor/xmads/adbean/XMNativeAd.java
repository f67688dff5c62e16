package com.valdanor.xmads.adbean;

import com.kwad.sdk.api.KsNativeAd;

/** Wraps a loaded Kuaishou native ad (KsNativeAd) for the holder a model hands to the AdCallback. */
public class XMNativeAd {
    private KsNativeAd ad;

    public void setAd(KsNativeAd ad) {
        this.ad = ad;
    }
}
