// Stand-in for the Funshion ad SDK's splash loader (com.fun.xm.ad.adloader.FSSplashAdLoader): answers at
// once with one splash view, or a failure for an ad id it cannot read.
package com.fun.xm.ad.adloader;

import android.content.Context;

import java.util.Collections;

import com.fun.xm.ad.adview.FSSplashAD;
import com.fun.xm.ad.callback.FSSplashAdCallBack;
import com.funshion.video.entity.FSADAdEntity;

import stubs.ads.AdStandIn;

public class FSSplashAdLoader {
    private final Context context;

    public FSSplashAdLoader(Context context) {
        this.context = context;
    }

    public void loadAD(String adId, String oaid, FSSplashAdCallBack callBack) {
        AdStandIn.post(() -> {
            if (!AdStandIn.readable(adId)) {
                callBack.onAdLoadedFail(401, "invalid adId " + adId);
                return;
            }
            callBack.onAdLoadSuccess(Collections.singletonList(new FSADAdEntity.AD()));
            callBack.onCreate(new FSSplashAD(context, adId, callBack));
        });
    }
}
