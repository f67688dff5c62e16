// Stand-in for ByteDance AppLog's InitConfig: holds the settings AppLog.init prints.
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

public class InitConfig {
    private final String appId;
    private final String channel;
    private int uriConfig;
    private Picker picker;
    private boolean abEnable;
    private boolean autoStart;
    private boolean enablePlay;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setPicker(Picker picker) {
        this.picker = picker;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    @Override
    public String toString() {
        return "InitConfig(appId=" + appId + ", channel=" + channel + ", uriConfig=" + uriConfig
                + ", picker=" + (picker != null) + ", abEnable=" + abEnable + ", autoStart=" + autoStart
                + ", enablePlay=" + enablePlay + ")";
    }
}
