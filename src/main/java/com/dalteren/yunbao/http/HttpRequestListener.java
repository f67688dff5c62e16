/*
 * Receives HttpRequest outcomes on its worker thread: parsed JSON or an exception.
 */
package com.dalteren.yunbao.http;

import org.json.JSONObject;

public interface HttpRequestListener {
    void onSuccess(JSONObject info);
    void onException(Exception e);
}
