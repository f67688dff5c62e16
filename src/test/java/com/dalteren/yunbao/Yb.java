package com.dalteren.yunbao;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.dalteren.yunbao.plugin.JsInterfaceManager;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Waits for the SDK's worker threads, finds its windows and pages, touches its views. */
final class Yb {
    /** Runs the main looper, 20 ms of its clock a turn (animation frames need the clock), until cond holds. */
    static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idleFor(20);
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** The floating window of that class added through the WindowManager, or null. */
    static <T extends View> T window(Class<T> type) {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    static <T extends View> T waitForWindow(final Class<T> type) throws InterruptedException {
        waitUntil(() -> window(type) != null);
        return window(type);
    }

    static List<WebView> webViews(View root) {
        List<WebView> found = new ArrayList<>();
        if (root instanceof WebView) {
            found.add((WebView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(webViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** The plug-in page on screen (the preloaded ones wait in a hidden layout), or null. */
    static WebView shownPage(View root) {
        for (WebView page : webViews(root)) {
            if (page.isShown()) {
                return page;
            }
        }
        return null;
    }

    static JsInterfaceManager bridge(WebView page) {
        return (JsInterfaceManager) shadowOf(page).getJavascriptInterface(JsInterfaceManager.JS_ANDROID_BRIDGE);
    }

    /** Whether the log has a line under tag containing part (Utils.SubLog logs each answer after its listener ran). */
    static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
