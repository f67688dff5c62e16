package com.valdanor.xmads;

/** One platform's app as the ad server gave it: the platform (mode) name, its app id, the app's name. */
public class AdsInfo {
    private String appID;
    private String appName;
    private String modeName;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }
}
