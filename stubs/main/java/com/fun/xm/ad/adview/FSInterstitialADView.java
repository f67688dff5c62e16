// Stand-in for the Funshion ad SDK's interstitial view (com.fun.xm.ad.adview.FSInterstitialADView); never served here.
package com.fun.xm.ad.adview;

public class FSInterstitialADView {
}
