// Stand-in for the Funshion ad SDK's third-party ad entry (com.fun.xm.ad.FSThirdAd); never served here.
package com.fun.xm.ad;

public class FSThirdAd {
}
