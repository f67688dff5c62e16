/*
 * Declares the aggregator's calls: setup with an XMAvailableMode that limits which platforms may
 * be used, one results callback, a WebView hook, and a load call and a show call for each ad kind.
 * Load calls take a position id, a mode string and an extra string. Most show calls take only the
 * mode plus the activity or container. Banners have no separate load: showBanner takes the
 * position itself.
 */
package com.valdanor.xmads.inter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valdanor.xmads.adbean.XMAvailableMode;
import com.valdanor.xmads.callback.AdModel;

/** The aggregator's API: one call per ad kind; the ad server picks the platform and position. */
public interface AdsManager {
    void initApplication(Context context, String xmID, String appName, XMAvailableMode xmAvailableMode, XMGetInfoCallback callback);

    void initActivity(Context context, XMGetInfoCallback callback);

    /**
     * Receives the codes that the models report through AdModel.AdCallback.
     */
    void setCallback(AdModel.AdCallback callback);

    void openWebView(WebView webView, boolean isOverrideURL);

    void loadSplashAds(String posid, String adModel, Activity context, ViewGroup container, String ext);

    void loadDrawScreenAd(String posid, String adModel, Activity context, int loadNum, String ext);

    void loadFeedNativeAd(String posid, String adModel, Activity context, int count, String ext);

    void loadFeedInfoAd(String posid, String adModel, Activity context, int loadNum, int width, String ext);

    void loadRewardVideoAds(String posid, String adModel, Activity context, boolean isLandscape, String userID, String ext);

    void loadFullScreenAd(String posid, String adModel, Activity context, boolean isLandscape, String ext);

    void showDrawScreenAd(Activity activity, String adMode, ViewGroup container);

    /**
     * Two overloads match AdModel's two showSplashAd forms; one takes a FragmentActivity.
     */
    void showSplashAds(String adMode, FragmentActivity context, ViewGroup container);

    void showSplashAds(String adMode, Activity context, ViewGroup container);

    void showBanner(String posid, String adModel, Activity context, ViewGroup container, String ext);

    void removeBanner(String adMode, ViewGroup container);

    void showFullScreenAd(Activity activity, String adMode);

    void showRewardVideoAds(String adMode, Activity activity);
}
