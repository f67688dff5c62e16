package com.valdanor.xmads.adbean;

import com.qq.e.ads.splash.SplashAD;

/** Wraps a loaded GDT splash ad (SplashAD) for the holder a model hands to the AdCallback. */
public class XMGdtSplashAd {
    private SplashAD ad;

    public void setAd(SplashAD ad) {
        this.ad = ad;
    }
}
