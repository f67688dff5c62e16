// Stand-in for the GDT ad SDK's init (com.qq.e.comm.managers.GDTADManager): records and prints the app id.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        this.appId = appId;
        System.out.println("ad sdk init: gdt " + appId);
        return true;
    }
}
