// Stand-in for ByteDance AppLog's event picker (a debugging overlay): nothing to pick here.
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker {
    public Picker(Application application, InitConfig config) {
    }
}
