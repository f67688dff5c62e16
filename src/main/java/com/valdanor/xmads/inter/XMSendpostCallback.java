package com.valdanor.xmads.inter;

/** The answer to Util.XMSendPost: state 0 and the body, or a non-zero state and the error. */
public interface XMSendpostCallback {
    void callResult(int state, String msg);
}
