package com.valdanor.xmads.inter;

/** The result of XmAdsManager's initApplication and initActivity: code 0 on success. */
public interface XMGetInfoCallback {
    void callResult(int code, String msg);
}
