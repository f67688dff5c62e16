/*
 * Exposes a Java object to page JavaScript under the name AndroidBridge. Each JavaScript-callable
 * method logs its string argument and forwards it unchanged to the listener, doing nothing more
 * when none is set. The constructor's JSONObject is shared with its creator, and jsError marks it
 * success=false. PluginController uses that object as a preloaded WebView's record. WebView
 * invokes bridge methods on a background thread, not the UI thread.
 */
package com.dalteren.yunbao.plugin;

import android.annotation.SuppressLint;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class JsInterfaceManager {
	/**
	 * Name used both when adding this object to a WebView and when removing it, so both sides must
	 * read the same value.
	 */
	public static String JS_ANDROID_BRIDGE = "AndroidBridge";

	private static final String TAG = "YunBao--" + JsInterfaceManager.class.getSimpleName();

	/**
	 * Status record owned jointly with the creator; when null, jsError only forwards to the
	 * listener.
	 */
	private JSONObject jsonObject;
	public void setJsInterfaceListener(JsInterfaceListener listener){
		this.listener = listener;
	}

	public JsInterfaceManager(JSONObject obj) {
		jsonObject = obj;
	}

	/**
	 * Receives each bridge call one-to-one with the raw string the page passed; nothing is parsed
	 * here.
	 */
	public interface JsInterfaceListener {
		void onCloseErrorPageClick(final String param);

		void getReward(final String param);

		void cancelReward(final String param);

		void playVideoAd(final String param);

		void canAfford(final String param);

		void checkReceipt(final String param);

		void jsError(final String param);

		void closeWebView(final String param);

		void closeImmediately(final String param);

		void goBack(final String param);

		void goForward(final String param);
	}

	/**
	 * Read at each call, so it can be set after the object is already registered on a WebView.
	 */
	private JsInterfaceListener listener;


	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void onCloseErrorPageClick(final String param) {
		Log.v(TAG, "onCloseErrorPageClick params is " + param);
		if (listener != null) {
			listener.onCloseErrorPageClick(param);
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void getReward(final String param) {
		Log.v(TAG, "getReward params is " + param);
		if (listener != null) {
			listener.getReward(param);
		}
	}


	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void cancelReward(final String param) {
		Log.v(TAG, "cancelReward params is " + param);
		if (listener != null) {
			listener.cancelReward(param);
		}
	}


	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void playVideoAd(final String param) {
		Log.v(TAG, "playVideoAd params is " + param);
		if (listener != null) {
			listener.playVideoAd(param);
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void canAfford(final String param) {
		Log.v(TAG, "canAfford params is " + param);
		if (listener != null) {
			listener.canAfford(param);
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void checkReceipt(final String param) {
		Log.v(TAG, "checkReceipt params is " + param);
		if (listener != null) {
			listener.checkReceipt(param);
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void jsError(final String param) {
		Log.v(TAG, "jsError params is " + param);
		if (listener != null) {
			listener.jsError(param);
		}
		// Marks the shared record failed after notifying the listener; a put failure is only
		// printed.
		if(jsonObject != null){
			try {
				jsonObject.put("success",false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void closeWebView(final String param) {
		Log.v(TAG, "closeWebView params is " + param);
		if (listener != null) {
			listener.closeWebView(param);
		}
	}


	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void closeImmediately(final String param) {
		Log.v(TAG, "closeImmediately params is " + param);
		if (listener != null) {
			listener.closeImmediately(param);
		}
	}


	/**
	 * 返回
	 */
	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void goBack(final String param) {
		Log.v(TAG, "goBack params is " + param);
		if (listener != null) {
			listener.goBack(param);
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void goForward(final String param) {
		Log.v(TAG, "goForward params is " + param);
		if (listener != null) {
			listener.goForward(param);
		}
	}
}
