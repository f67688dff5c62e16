package com.valdanor.xmads.adbean;

/** The ad server's answer for one ad position: the platform's position id and the platform (mode). */
public class XMAdPosIDItem {
    private final String posID;
    private final String adMode;

    public XMAdPosIDItem(String posID, String adMode) {
        this.posID = posID;
        this.adMode = adMode;
    }

    public String getPosID() {
        return posID;
    }

    public String getAdMode() {
        return adMode;
    }
}
