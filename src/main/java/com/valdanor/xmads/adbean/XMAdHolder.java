package com.valdanor.xmads.adbean;

/** What a model hands to the AdCallback with a loaded ad: the platform (mode) and the platform's ad object. */
public class XMAdHolder {
    private String adMode;
    private Object adObj;

    public void setAdMode(String adMode) {
        this.adMode = adMode;
    }

    public void setAdObj(Object adObj) {
        this.adObj = adObj;
    }
}
