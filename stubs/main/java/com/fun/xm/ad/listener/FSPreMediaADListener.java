// Stand-in for the Funshion ad SDK's pre-media listener (com.fun.xm.ad.listener.FSPreMediaADListener).
package com.fun.xm.ad.listener;

import java.util.List;

import com.fun.xm.ad.FSThirdAd;
import com.fun.xm.ad.adview.FSInterstitialADView;
import com.fun.xm.ad.adview.FSRewardVideoView;
import com.fun.xm.ad.fsadview.FSPreMediaView;

public interface FSPreMediaADListener {
    void onLoadStart();

    void onCreateThirdAD(List<FSThirdAd> ads);

    void onLoadFail(int code, String msg);

    void onLoadSuccess(FSInterstitialADView view);

    void onLoadSuccess(FSRewardVideoView view);

    void onLoadSuccess(FSPreMediaView view);

    void onADClicked();

    void onADClicked(String type, String url);

    void onADComplete();
}
