// Stand-in for the Funshion ad SDK's splash view (com.fun.xm.ad.adview.FSSplashAD): a placeholder that, once
// on screen, runs show, time update and close.
package com.fun.xm.ad.adview;

import android.content.Context;

import com.fun.xm.ad.FSADView;
import com.fun.xm.ad.callback.FSSplashAdCallBack;

import stubs.ads.AdStandIn;

public class FSSplashAD extends FSADView {
    private final String adId;
    private final FSSplashAdCallBack callBack;
    private boolean played;

    public FSSplashAD(Context context, String adId, FSSplashAdCallBack callBack) {
        super(context);
        this.adId = adId;
        this.callBack = callBack;
        addView(AdStandIn.placeholder(context, 0xFFE53935, "fs splash"), new LayoutParams(-1, -1));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (played) {
            return;
        }
        played = true;
        AdStandIn.post(() -> {
            AdStandIn.shown("fs splash " + adId);
            callBack.onADShow();
            callBack.onAdsTimeUpdate(0);
            callBack.onClose();
        });
    }
}
