// Stand-in for the Funshion ad SDK's init (com.fun.xm.ad.FSAD): prints the call.
package com.fun.xm.ad;

import android.content.Context;

public class FSAD {
    public static void init(Context context) {
        System.out.println("ad sdk init: fs");
    }
}
