// Stand-in for the Funshion ad SDK's rewarded video (com.fun.xm.ad.adview.FSRewardVideoView): the show
// covers the activity and ends with complete, the one end callback its listener has.
package com.fun.xm.ad.adview;

import android.content.Context;

import com.fun.xm.ad.listener.FSPreMediaADListener;

import stubs.ads.AdStandIn;

public class FSRewardVideoView {
    private final Context context;
    private final String adId;
    private final FSPreMediaADListener listener;

    public FSRewardVideoView(Context context, String adId, FSPreMediaADListener listener) {
        this.context = context;
        this.adId = adId;
        this.listener = listener;
    }

    public void showAD() {
        AdStandIn.play(context, 0xFFE53935, "fs reward " + adId, listener::onADComplete);
    }
}
