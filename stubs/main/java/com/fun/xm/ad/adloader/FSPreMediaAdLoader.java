// Stand-in for the Funshion ad SDK's pre-media loader (com.fun.xm.ad.adloader.FSPreMediaAdLoader): answers
// at once with a rewarded video, or a failure for an ad id it cannot read.
package com.fun.xm.ad.adloader;

import android.content.Context;

import com.fun.xm.ad.adview.FSRewardVideoView;
import com.fun.xm.ad.listener.FSPreMediaADListener;

import stubs.ads.AdStandIn;

public class FSPreMediaAdLoader {
    private final Context context;

    public FSPreMediaAdLoader(Context context) {
        this.context = context;
    }

    public void loadAD(String adId, String oaid, FSPreMediaADListener listener) {
        AdStandIn.post(() -> {
            listener.onLoadStart();
            if (AdStandIn.readable(adId)) {
                listener.onLoadSuccess(new FSRewardVideoView(context, adId, listener));
            } else {
                listener.onLoadFail(401, "invalid adId " + adId);
            }
        });
    }
}
