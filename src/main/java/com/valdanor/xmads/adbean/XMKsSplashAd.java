package com.valdanor.xmads.adbean;

import com.kwad.sdk.api.KsSplashScreenAd;

/** Wraps a loaded Kuaishou splash ad (KsSplashScreenAd) for the holder a model hands to the AdCallback. */
public class XMKsSplashAd {
    private KsSplashScreenAd ad;

    public void setAd(KsSplashScreenAd ad) {
        this.ad = ad;
    }
}
