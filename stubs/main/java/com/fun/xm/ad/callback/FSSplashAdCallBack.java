// Stand-in for the Funshion ad SDK's splash callback (com.fun.xm.ad.callback.FSSplashAdCallBack).
package com.fun.xm.ad.callback;

import java.util.List;

import com.fun.xm.ad.FSThirdAd;
import com.fun.xm.ad.adview.FSSplashAD;
import com.funshion.video.entity.FSADAdEntity;

public interface FSSplashAdCallBack {
    void onAdLoadedFail(int code, String msg);

    void onDuration(int seconds);

    void onAdLoadSuccess(List<FSADAdEntity.AD> ads);

    void onADShow();

    void onCreateThirdAD(List<FSThirdAd> ads);

    void onClick();

    void onClose();

    void onAdsTimeUpdate(int seconds);

    void onCreate(FSSplashAD view);
}
