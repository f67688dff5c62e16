/*
 * Sends HTTP GET and POST requests, each on a new background thread, and hands the outcome to an
 * HttpRequestListener on that same thread. get appends params as a URL-encoded query string built
 * by encodeUrl, while post writes the JSON text as the request body. A successful POST parses the
 * response body as JSON. A GET with status 200 reports an empty JSONObject without reading the
 * body. Exceptions such as timeouts, network errors and JSON parse failures go to onException.
 */
package com.dalteren.yunbao.http;

import android.util.Log;

import com.dalteren.yunbao.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    private static String TAG = "YunBao--" + HttpRequest.class.getSimpleName();
    public static final int RES_OK = 0;
    public static final int RES_TIMEOUT = 1;
    public static final int RES_NET_ERROR = 2;


    /**
     * With null params the URL is used unchanged. Example: {"a":1,"b":"x y"} yields url?a=1&b=x+y,
     * in the key order JSONObject iteration gives.
     */
    public static void get(String url, JSONObject params, HttpRequestListener listener) {
        if (params == null) {
            asyncRequest(url, params, "GET", listener);
        } else {
            asyncRequest(url + "?" + encodeUrl(params), params, "GET", listener);
        }
    }

    public static void post(String url, JSONObject params, HttpRequestListener listener) {
        asyncRequest(url, params, "POST", listener);
    }

    /**
     * requestListener may be null. Callbacks run on the worker thread, so UI work must be posted
     * to the main thread by the listener.
     */
    public static void asyncRequest(final String requestUrl, final JSONObject params,
                                    final String httpMethod, final HttpRequestListener requestListener) {
        if (params == null) {
            Utils.Log(TAG, "httpMethod is " + httpMethod + ", request url is " + requestUrl);
        } else {
            Utils.Log(TAG, "httpMethod is " + httpMethod + ", request url is " + requestUrl +
                    ", params is " + params.toString());
        }

        // A new Thread per request, with no pooling and no way to cancel it.
        new Thread() {
            public void run() {
                String resp = "";
                try {
                    URL url = new URL(requestUrl);//创建URL
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();//获得连接
                    con.setRequestMethod(httpMethod);//设置请求方式

                    if ("POST".equals(httpMethod)){
                        con.setRequestProperty("Charset", "UTF-8");
                        con.setRequestProperty("Connection", "Keep-Alive");
                        con.setDoOutput(true);

                        // POST needs non-null params. The JSON text is sent as-is except that
                        // every '+' becomes %2B; for example {"k":"a+b"} is sent as {"k":"a%2Bb"}.
                        byte[] bytes = params.toString().replaceAll("\\+","%2B").getBytes("utf-8");
                        OutputStream outputStream = con.getOutputStream();
                        outputStream.write(bytes);
                        outputStream.flush();
                        outputStream.close();
                    }

                    if ("POST".equals(httpMethod)) {
                        // For error statuses HttpURLConnection throws here, so a failed POST
                        // reaches the catch block rather than onSuccess.
                        InputStream inputStream = con.getInputStream();
                        //获取得到响应体
                        byte[] data = readInputStream(inputStream);
                        resp = new String(data, "utf-8");
                        if(requestListener != null)
                            requestListener.onSuccess(new JSONObject(resp));
                    } else if (con.getResponseCode() == 200) {
                        if(requestListener != null)
                            requestListener.onSuccess(new JSONObject());
                    } else if (requestListener != null) {
                        // A non-200 GET is reported as an IOException whose message carries the
                        // code, e.g. "HTTP 404".
                        requestListener.onException(new java.io.IOException("HTTP " + con.getResponseCode()));
                    }
                } catch (Exception e) {
                    // resp is only used for the log line below; listeners receive the exception
                    // itself.
                    if (e instanceof SocketTimeoutException) {
                        resp = "连接超时";
                    } else {
                        resp = "网络异常";
                    }
                    if(requestListener != null)
                        requestListener.onException(e);
                    Log.e(TAG, "Exception:" + e.getMessage());
                }
                // Logs the POST body on success, an empty string for GET, or the error text after
                // an exception.
                Utils.SubLog(TAG, "resp:" + resp);
            }
        }.start();
    }

    /**
     * InputStream 转 Byte
     */
    private static byte[] readInputStream(InputStream inputStream) throws Exception {
        // Reads 1024-byte chunks until read returns -1, then closes both streams; the caller must
        // not reuse inputStream.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();//网页的二进制数据
        outStream.close();
        inputStream.close();
        return data;
    }


    /**
     * url encode
     */
    public static String encodeUrl(JSONObject parameters) {
        // null yields an empty string, so a caller that appends it after '?' gets a bare '?'.
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        Iterator<String> iter = parameters.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // Each value is turned into text with toString and then encoded; for example 5 becomes
            // "5".
            Object value = parameters.opt(key);
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            try {
                sb.append(URLEncoder.encode(key, "utf-8") + "=" + URLEncoder.encode(value.toString(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Utils.Log(TAG, "request args is = " + sb);
        return sb.toString();
    }

    /**
     * Returns null for null input or if encoding fails; otherwise spaces become '+'.
     */
    public static String encodeUrlParams(String value) {
        if (value != null) {
            try {
                return URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * encode JSONObject
     */
    private static JSONObject encodeParams(JSONObject parameters) {
        // Recursively encodes keys and leaf values; nested objects are encoded in turn, and arrays
        // are expected to hold objects.
        if (parameters == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        Iterator<String> iterator = parameters.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = parameters.opt(key);
            if (value instanceof JSONObject) {
                JSONObject sub = encodeParams((JSONObject) value);
                try {
                    obj.put(URLEncoder.encode(key, "utf-8"), sub);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                continue;
            }

            if (value instanceof JSONArray) {
                JSONArray newValue = (JSONArray) value;
                JSONArray array = new JSONArray();
                for (int i = 0; i < newValue.length(); i++) {
                    try {
                        // An element that is not a JSONObject makes getJSONObject throw, and that
                        // element is left out of the new array.
                        JSONObject param = newValue.getJSONObject(i);
                        array.put(i, encodeParams(param));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    obj.put(URLEncoder.encode(key, "utf-8"), array);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                continue;
            }

            try {
                // Leaf values become encoded strings, so a number 5 becomes "5" and "a b" becomes
                // "a+b".
                obj.put(URLEncoder.encode(key, "utf-8"), URLEncoder.encode(value.toString(), "utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

}
