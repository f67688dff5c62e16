// Stand-in for ByteDance AppLog's auto-tracker hooks: each call is printed with its arguments.
package com.bytedance.applog.tracker;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * These hooks only print, unlike AppLog's tracker, which records them for auto-tracking.
 */
public class Tracker {
    public static void dispatchTouchEvent(MotionEvent event) {
        System.out.println("Tracker.dispatchTouchEvent(" + MotionEvent.actionToString(event.getAction()) + ")");
    }

    public static void onPageStarted(WebViewClient client, WebView view, String url, Bitmap favicon) {
        System.out.println("Tracker.onPageStarted(" + url + ")");
    }

    public static void onPageFinished(WebViewClient client, WebView view, String url) {
        System.out.println("Tracker.onPageFinished(" + url + ")");
    }

    public static void onClick(View view) {
        System.out.println("Tracker.onClick(" + view.getClass().getSimpleName() + ")");
    }
}
