package org.cocos2dx.javascript;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * The web game: a full-screen WebView over the game view, kept in AppActivity.wbGame so that Back
 * closes it too.
 */
public class wbGameHelp {

    public static void webViewGame(final String url) {
        AppActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An open web game is reused for the new URL.
                if (AppActivity.wbGame == null) {
                    WebView webView = new WebView(AppActivity.activity);
                    webView.getSettings().setJavaScriptEnabled(true);
                    // Links stay inside the web game instead of opening a browser.
                    webView.setWebViewClient(new WebViewClient());
                    AppActivity.activity.mFrameLayout.addView(webView, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    AppActivity.wbGame = webView;
                }
                AppActivity.wbGame.loadUrl(url);
            }
        });
    }

    public static void closeWebGame() {
        AppActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Torn down the same way AppActivity.onBackPressed does.
                if (AppActivity.wbGame != null) {
                    AppActivity.wbGame.removeAllViews();
                    AppActivity.wbGame.stopLoading();
                    AppActivity.wbGame.destroy();
                    ((ViewGroup) AppActivity.wbGame.getParent()).removeView(AppActivity.wbGame);
                    AppActivity.wbGame = null;
                }
            }
        });
    }
}
