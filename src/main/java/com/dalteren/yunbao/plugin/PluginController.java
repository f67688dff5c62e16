/*
 * Drives a floating entry button and H5 plugin pages for one Activity. A show request fetches
 * plugin config over HTTP and preloads one hidden WebView per configured plugin. It then either
 * downloads button images to build a suspension controller or opens the requested plugin's
 * WebView. The HTTP reply, the image download thread and page-load timers all post to mHandler,
 * which acts on the state left by the last show call while isLoading blocks new fetches. dismiss
 * and destroy tear down WebViews and controllers and reset the flags, so the next show call
 * refetches config.
 */
package com.dalteren.yunbao.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;
import com.dalteren.yunbao.http.HttpRequest;
import com.dalteren.yunbao.http.HttpRequestListener;
import com.dalteren.yunbao.utils.ConfigurationTools;
import com.dalteren.yunbao.utils.ImgDownloadManager;
import com.dalteren.yunbao.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginController {

	private String TAG = "YunBao--" + PluginController.class.getSimpleName();

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_HANDLER_WHAT_IMG_SUSPENSION) {
				// Skipped after dismiss so a late download does not recreate the button; an
				// existing controller is reused and only re-shown.
				if (suspensionController == null && !isDestroy) {
					int pluginCount = settingData.optJSONArray("list").length();
					if (pluginCount == 1) {
						suspensionController = new SuspensionController(mAct, settingData, arrWebView);
					} else {
						suspensionController = new SuspensionListController(mAct, settingData, arrWebView);
					}
				}

				if (suspensionController != null) {
					suspensionController.setOnTicketCheckListener(onTicketCheckListener);
					suspensionController.setAutoHideMillis(iAutoHideMillis);
					suspensionController.setOnPluginListener(mListener);
					suspensionController.showSuspendButton((Drawable[]) msg.obj, iSuspensionViewX, iSuspensionViewY, anim_type, suspensionJsonObject);
				}
				isLoading = false;
			} else if (msg.what == MSG_HANDLER_WHAT_IMG_PRELOAD_WEBVIEW) {
				if (!preloaded) {
					preloadWebView();
				}

				// state holds whichever show call came last; e.g. showPlugin during a button fetch
				// replaces SHOW_BTN with SHOW_WEBVIEW, so only the WebView opens.
				if (state == LOAD_STATE.LOAD_STATE_SHOW_BTN) {
					createAnimDrawable();
				} else if (state == LOAD_STATE.LOAD_STATE_SHOW_WEBVIEW) {
					state = LOAD_STATE.LOAD_STATE_NOTHING;
					isLoading = false;
					showWebView();
				} else if (state == LOAD_STATE.LOAD_STATE_NOTHING) {
					isLoading = false;
				}
			} else if (msg.what == MSG_HANDLER_WHAT_IMG_REMOVE_WEBVIEW) {
				// Only the view leaves the layout; the WebView stays in arrWebView and is still
				// destroyed by dismiss. Removal errors are ignored.
				try {
					layout.removeView((WebView) msg.obj);
				} catch (Exception ex) {

				}

			}
		}
	};

	/**
	 * Message codes for mHandler: button images ready, config ready for preload, and delayed
	 * detach of a loaded WebView.
	 */
	private static int MSG_HANDLER_WHAT_IMG_SUSPENSION = 1000;
	private static int MSG_HANDLER_WHAT_IMG_PRELOAD_WEBVIEW = 1001;
	private static int MSG_HANDLER_WHAT_IMG_REMOVE_WEBVIEW = 1002;

	private JSONObject settingData;
	private Activity mAct;
	private OnPluginListener mListener;
	private OnTicketCheckListener onTicketCheckListener;
	private SuspensionController suspensionController;
	private WebViewController webViewController;
	private int iAutoHideMillis;
	private SuspensionView.ANIM_TYPE anim_type;
	private int iSuspensionViewX;
	private int iSuspensionViewY;
	/**
	 * Caller-supplied attach string, sent as-is in the config request and URL-encoded into every
	 * plugin URL.
	 */
	private String sAttach;
	private JSONObject suspensionJsonObject;

	private Context context;
	/**
	 * Hidden container added once to the Activity so preloaded WebViews are attached while they
	 * load.
	 */
	private RelativeLayout layout;
	private int pluginId;

	/**
	 * One record per config list entry in list order, with keys webView, jsInterfaceManager and
	 * url, plus success=false after an error; showWebView relies on positions matching list
	 * indexes.
	 */
	private ArrayList<JSONObject> arrWebView;

	/**
	 * preloaded: WebViews exist for the current config. isDestroy: late asynchronous results are
	 * dropped. isLoading: a fetch or preload is in flight, so show calls only update state.
	 */
	private boolean preloaded = false;
	private boolean isDestroy = false;
	private boolean isLoading = false;

	/**
	 * Action still owed to the last show call once loading finishes; reset to NOTHING when
	 * consumed.
	 */
	private LOAD_STATE state = LOAD_STATE.LOAD_STATE_NOTHING;

	private enum LOAD_STATE {
		LOAD_STATE_NOTHING,
		LOAD_STATE_SHOW_BTN,
		LOAD_STATE_SHOW_WEBVIEW
	}

	public void showSuspendButton(
			int x
			, int y
			, String attach) {
		isDestroy = false;
		iSuspensionViewX = x;
		iSuspensionViewY = y;
		sAttach = attach;
		// Recorded before the loading check so a call made during a fetch is still honoured when
		// message 1001 arrives.
		state = LOAD_STATE.LOAD_STATE_SHOW_BTN;
		if (isLoading) {
			Log.e(TAG, "showSuspendButton is loading data");
			return;
		}
		Utils.LogPoint(mAct, "show_yunbao", null);
		// With WebViews already preloaded, only the button images are fetched; otherwise config is
		// fetched first and the handler continues from there.
		if (preloaded) {
			if (settingData != null) {
				createAnimDrawable();
			}
		} else {
			getSetting(mAct);
		}
	}

	public void showPlugin(int pluginId) {
		isDestroy = false;
		this.pluginId = pluginId;
		state = LOAD_STATE.LOAD_STATE_SHOW_WEBVIEW;
		if (isLoading) {
			Log.e(TAG, "showPlugin is loading data");
			return;
		}
		if (preloaded) {
			state = LOAD_STATE.LOAD_STATE_NOTHING;
			showWebView();
		} else {
			getSetting(mAct);
		}
	}

	/**
	 * Lets the button controller close its own open plugin first, else pulls a standalone WebView
	 * closed; returns false when neither exists.
	 */
	public boolean closeCurPlugin() {
		if (suspensionController != null && suspensionController.closeCurPlugin()) {
			return true;
		}
		if (webViewController != null) {
			webViewController.pullLayout(WebViewController.PULL_FLAG_CLOSE);
			return true;
		}

		return false;
	}

	private boolean showWebView() {
		if (!preloaded) {
			Log.e(TAG, "webview is not loaded");
			return false;
		}
		if (settingData == null) {
			Log.e(TAG, "setting data is null");
			return false;
		}

		JSONArray pluginList = null;
		try {
			pluginList = settingData.getJSONArray("list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (pluginList == null) {
			Log.e(TAG, "pluginList is null");
			return false;
		}
		JSONObject item = null;

		// Picks the first entry whose h5Type equals pluginId; e.g. pluginId 3 with h5Types [1,3]
		// gives index 1, used for both item and arrWebView.
		int index = -1;
		for (int i = 0; i < pluginList.length(); ++i) {
			item = pluginList.optJSONObject(i);
			int h5Type = item.optInt("h5Type");
			if (pluginId == h5Type) {
				index = i;
				break;
			}
		}

		if (index < 0) {
			Log.e(TAG, "plugin is not in config : " + pluginId);
			return false;
		}

		// Each call builds a fresh controller; any previous one is destroyed rather than reused.
		if (webViewController != null) {
			webViewController.destroyWebView();
			webViewController = null;
		}
		if (webViewController == null) {
			webViewController = new WebViewController(mAct, settingData, item, mListener);
			webViewController.setWebViewListener(webViewListener);
			webViewController.setOnTicketCheckListener(onTicketCheckListener);
		}


		// The button stays hidden while a plugin page is open; closeWebView restores it.
		if(suspensionController != null){
			suspensionController.setSuspensionViewVisible(View.GONE);
		}

		webViewController.showWebView(arrWebView.get(index));

		isLoading = false;
		return true;
	}

	/**
	 * Both close paths restore the button through closeWebView; video end needs no action here.
	 */
	protected WebViewController.WebViewListener webViewListener = new WebViewController.WebViewListener() {
		@Override
		public void onCloseClick() {

			closeWebView();
		}

		@Override
		public void onErrorPageCloseClick() {
			closeWebView();

		}

		@Override
		public void onVideoEnd() {

		}
	};

	private void closeWebView() {
		if (webViewController != null) {
			webViewController.destroyWebView();
			webViewController = null;
		}

		if(suspensionController != null){
			suspensionController.setSuspensionViewVisible(View.VISIBLE);
		}

	}

	public void setActivity(Activity act) {
		mAct = act;
	}

	/**
	 * Stored for controllers created later and pushed into any that already exist; the two setters
	 * below follow the same pattern.
	 */
	public void setOnPluginListener(final OnPluginListener listener) {
		mListener = listener;

		if (suspensionController != null) {
			suspensionController.setOnPluginListener(listener);
		}

		if (webViewController != null) {
			webViewController.setOnPluginListener(listener);
		}
	}

	public void setOnTicketCheckListener(OnTicketCheckListener listener) {
		onTicketCheckListener = listener;

		if (suspensionController != null) {
			suspensionController.setOnTicketCheckListener(listener);
		}

		if (webViewController != null) {
			webViewController.setOnTicketCheckListener(listener);
		}

	}

	public void setAutoHideMillis(int millis) {
		iAutoHideMillis = millis;

		if (suspensionController != null) {
			suspensionController.setAutoHideMillis(millis);
		}
	}

	public void destroy() {
		Log.v(TAG, "destroy pluginController");
		// dismiss clears suspensionController first, so closeWebView here only destroys the plugin
		// WebView controller.
		dismiss();
		closeWebView();
	}

	public void dismiss() {
		Log.v(TAG, "dismiss pluginController");
		// Clearing preloaded makes the next show call refetch config and preload again.
		isDestroy = true;
		isLoading = false;
		preloaded = false;
		state = LOAD_STATE.LOAD_STATE_NOTHING;
		if (suspensionController != null) {
			suspensionController.destroy();
			suspensionController = null;
		}

		// Each preloaded WebView is stopped, unbound from the bridge and destroyed; the hidden
		// layout itself is kept.
		if (arrWebView != null) {
			for (int i = 0; i < arrWebView.size(); ++i) {
				JSONObject item = arrWebView.get(i);
				WebView webView = (WebView) item.opt("webView");
				webView.stopLoading();
				webView.removeJavascriptInterface(JsInterfaceManager.JS_ANDROID_BRIDGE);
				webView.destroy();
			}

			arrWebView = null;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void preloadWebView() {
		JSONArray pluginList;
		try {
			pluginList = settingData.getJSONArray("list");
			if (pluginList == null) {
				Log.e(TAG, "pluginList is null");
				return;
			}
			// Builds one WebView per list entry in order. A malformed entry leaves url null and
			// returns early, so later entries are skipped and preloaded stays false.
			for (int i = 0; i < pluginList.length(); ++i) {
				JSONObject item = null;
				String url = null;
				final int index = i;
				try {
					item = pluginList.optJSONObject(i);
					int h5Type = item.optInt("h5Type");
					// The query carries common params plus URL-encoded attach and setting,
					// debug=false, preload=0 and pluginId=h5Type.
					JSONObject params = Utils.commonParams(context);
					params.put("attach", HttpRequest.encodeUrlParams(sAttach));
					params.put("setting", HttpRequest.encodeUrlParams(item.getString("setting")));

					params.put("debug", false);
					params.put("preload", 0);
					params.put("pluginId", h5Type);
					String h5Url = item.getString("url");
					// Joins with & when the configured url already has a query, otherwise with ?.
					if (h5Url.contains("?")) {
						h5Url = String.format("%s&%s", h5Url, HttpRequest.encodeUrl(params));
					} else {
						h5Url = String.format("%s?%s", h5Url, HttpRequest.encodeUrl(params));
					}
					url = h5Url;

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (url == null) {
					Log.e(TAG, "error : url is null");
					return;
				}
				WebView webview = new WebView(context);
				webview.setBackgroundColor(Color.TRANSPARENT);

				webview.setHorizontalScrollBarEnabled(false);
				webview.setVerticalScrollBarEnabled(false);
				WebSettings webSettings = webview.getSettings();

				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

				webSettings.setSupportZoom(true);
				webSettings.setAllowFileAccessFromFileURLs(true);

				// Prefers cached resources and falls back to the network, with DOM storage and app
				// cache on.
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webSettings.setDomStorageEnabled(true);
				webSettings.setAppCacheEnabled(true);
				webview.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						Tracker.onPageStarted(this, view, url, favicon);
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						Tracker.onPageFinished(this, view, url);
						super.onPageFinished(view, url);
						Utils.Log(TAG, "preload webview finish : " + url);

						// Detaches the finished page from the hidden layout 3000 ms later via
						// message 1002.
						Message msg = new Message();
						msg.obj = view;
						msg.what = MSG_HANDLER_WHAT_IMG_REMOVE_WEBVIEW;
						mHandler.sendMessageDelayed(msg, 3000);
					}

					@Override
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
						super.onReceivedError(view, request, error);

						// Marks this plugin's record failed; index is the loop position captured
						// for this client.
						if (arrWebView != null) {
							JSONObject jsonObject = arrWebView.get(index);

							try {
								jsonObject.put("success", false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Utils.Log(TAG, "preload webview error : " + request.getUrl() + ", error : " + error.toString());
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						super.onReceivedSslError(view, handler, error);

						if (arrWebView != null) {
							JSONObject jsonObject = arrWebView.get(index);

							try {
								jsonObject.put("success", false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						Utils.Log(TAG, "preload webview error : " + error.toString());
					}
				});
				// One JSONObject serves as both the bridge's status record and the arrWebView
				// entry, so a page's jsError call also sets success=false here.
				JSONObject webViewJson = new JSONObject();
				JsInterfaceManager jsInterfaceManager = new JsInterfaceManager(webViewJson);
				webview.addJavascriptInterface(jsInterfaceManager, JsInterfaceManager.JS_ANDROID_BRIDGE);

				if (arrWebView == null) {
					arrWebView = new ArrayList<JSONObject>();
				}

				webViewJson.put("webView", webview);
				webViewJson.put("jsInterfaceManager", jsInterfaceManager);
				webViewJson.put("url", url);
				// add(i) appends in order: the list starts empty after dismiss and gains one entry
				// per iteration, so positions match list indexes.
				arrWebView.add(i, webViewJson);

				Utils.Log(TAG, "preload webview : " + url);
				try {
					// Added to the hidden layout when it exists; add errors are swallowed and the
					// page still loads.
					if (layout != null) {
						layout.addView(webview);
					}
				} catch (final Exception ex) {

				}

				webview.loadUrl(url);
			}

			preloaded = true;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void getBtnDrawable(final String ids[], final String imgs[]) {
		// Downloads on a new thread and always hands drawables back to mHandler as message 1000,
		// on success or failure.
		new Thread() {
			@Override
			public void run() {
				super.run();
				ImgDownloadManager.getInstance(context).download(ids, imgs, new ImgDownloadManager.DownloadArrListener() {
					@Override
					public void onDownloadSuccess(Drawable[] arrDrawable) {
						Message message = new Message();
						message.what = MSG_HANDLER_WHAT_IMG_SUSPENSION;
						message.obj = arrDrawable;
						mHandler.sendMessage(message);
					}

					@Override
					public void onDownloadFailed(String[] failedIds) {
						Message message = new Message();
						message.what = MSG_HANDLER_WHAT_IMG_SUSPENSION;
						// On failure the array holds one drawable per failed id, taken from
						// Utils.getDrawable.
						Drawable drawable[] = new Drawable[failedIds.length];
						for (int i = 0; i < failedIds.length; ++i) {
							drawable[i] = Utils.getDrawable(failedIds[i]);
						}
						message.obj = drawable;
						mHandler.sendMessage(message);
					}
				});

			}
		}.start();
	}

	public void getSetting(Context con) {

		// The layout is created once, GONE and wrap-content; con must be an Activity because of
		// the cast.
		if (layout == null) {
			layout = new RelativeLayout(con);
			layout.setVisibility(View.GONE);
			((Activity) con).addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// isLoading stays true until a reply branch clears it or the pending action run by message
		// 1001 ends it.
		isLoading = true;
		context = con;
		JSONObject param = Utils.commonParams(con);
		try {
			param.put("attach", sAttach);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequest.post(System.getProperty("api.host", "https://api.example") + "/plugin/config", param, new HttpRequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				// Replies that arrive after dismiss are dropped without touching state.
				if (isDestroy) {
					return;
				}
				int iError = result.optInt("error");
				if (iError == 0) {
					try {
						settingData = result.getJSONObject("data");
						if (settingData == null) {
							isLoading = false;
							Log.e(TAG, "get plugin config error , settting data is null");
							return;
						}
						ConfigurationTools.isPortrait = settingData.getInt("vertical");

						JSONArray pluginList = settingData.optJSONArray("list");
						int pluginCount = pluginList.length();
						// Preloads only when the config lists at least one plugin; an empty list
						// just ends loading.
						if (pluginCount > 0) {
							mHandler.sendEmptyMessage(MSG_HANDLER_WHAT_IMG_PRELOAD_WEBVIEW);
						} else {
							isLoading = false;
							Log.e(TAG, "get plugin config error , pluginList is null");
						}
					} catch (JSONException e) {
						isLoading = false;
						e.printStackTrace();
					}
				} else {
					isLoading = false;
					String errMsg = result.optString("errmsg");
					Log.e(TAG, "get plugin config error , errmsg : " + errMsg);
				}
			}

			@Override
			public void onException(Exception exception) {
				isLoading = false;
				Log.e(TAG, "get plugin config error , errmsg : " + exception.toString());
			}
		});
	}

	private void createAnimDrawable() {
		// Consumes the pending button request before the image download starts.
		state = LOAD_STATE.LOAD_STATE_NOTHING;
		try {
			suspensionJsonObject = settingData.getJSONObject("animIcon");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Without animIcon, the light animation uses two images: sdkIcon as suspension_icon and
		// sdkBg as suspension_light.
		if (suspensionJsonObject == null) {
			anim_type = SuspensionView.ANIM_TYPE.ANIM_TYPE_LIGHT_ANIM;
			String[] ids = {"suspension_icon", "suspension_light"};
			String[] imgs = {settingData.optString("sdkIcon"), settingData.optString("sdkBg")};
			getBtnDrawable(ids, imgs);
		} else {
			anim_type = SuspensionView.ANIM_TYPE.valueOf(suspensionJsonObject.optInt("type"));
			if (anim_type == SuspensionView.ANIM_TYPE.ANIM_TYPE_PACKAGE_ANIM) {
				JSONObject icon = suspensionJsonObject.optJSONObject("image");
				JSONArray imgArray = suspensionJsonObject.optJSONArray("imgList");
				if (imgArray != null) {
					// Two leading slots hold image.pic1 and pic2; e.g. an imgList of 3 gives 5
					// ids: pic1, pic2, imgList_0..2. A missing image gives empty URLs for the
					// first two.
					String ids[] = new String[imgArray.length() + 2];
					String imgs[] = new String[imgArray.length() + 2];

					imgs[0] = icon == null ? "" : icon.optString("pic1");
					imgs[1] = icon == null ? "" : icon.optString("pic2");
					ids[0] = "suspension_anim_2_pic1";
					ids[1] = "suspension_anim_2_pic2";

					for (int i = 0; i < imgArray.length(); ++i) {
						imgs[i + 2] = imgArray.optString(i);
						ids[i + 2] = "suspension_anim_2_imgList_" + i;
					}

					getBtnDrawable(ids, imgs);
				}
			} else if (anim_type == SuspensionView.ANIM_TYPE.ANIM_TYPE_FRAME_ANIM) {
				// Frame animation downloads one image per imgList entry; without imgList nothing
				// is downloaded.
				JSONArray imgArray = suspensionJsonObject.optJSONArray("imgList");
				if (imgArray != null) {
					String ids[] = new String[imgArray.length()];
					String imgs[] = new String[imgArray.length()];
					for (int i = 0; i < imgArray.length(); ++i) {
						imgs[i] = imgArray.optString(i);
						ids[i] = "suspension_anim_1_imgList_" + i;
					}

					getBtnDrawable(ids, imgs);
				}
			}
		}

	}

	/**
	 * Both methods delegate to the button controller and do nothing before it exists.
	 */
	public void removeSusBtn() {
		if (suspensionController != null) {
			suspensionController.removeSusBtn();
		}
	}

	public void addSusBtn(Activity activity) {
		if (suspensionController != null) {
			suspensionController.addSusBtn(activity);
		}
	}


}
