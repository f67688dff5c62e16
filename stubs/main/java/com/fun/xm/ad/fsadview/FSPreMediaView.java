// Stand-in for the Funshion ad SDK's banner view (com.fun.xm.ad.fsadview.FSPreMediaView); never served here.
package com.fun.xm.ad.fsadview;

public class FSPreMediaView {
}
