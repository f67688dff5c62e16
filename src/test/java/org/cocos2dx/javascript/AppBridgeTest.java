/*
 * Drives the static AppActivity methods the game script calls, with a fresh server and activity
 * per test from start(), and checks views, system-service shadows and the text captured from
 * System.out. Answers the app posts to the main looper appear only after idle() runs that looper,
 * so most checks on printed js_native_cb lines follow an idle(). Some tests set or read static
 * AppActivity fields such as wbGame, _oaid and decodedConfig directly.
 */
package org.cocos2dx.javascript;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.StandInServer;
import testutil.Printed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3, J5 to J15 and J24: the game script's calls on AppActivity, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppBridgeTest {
    /**
     * Being a rule, it starts capturing before start() builds the activity, so output printed
     * during setup can be searched too.
     */
    @Rule
    public Printed printed = new Printed();

    /**
     * Kept so tests can drive the lifecycle afterwards: newIntent for wake-up links, and pause,
     * stop and destroy.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity app;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        app = controller.get();
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock; toasts and answers
     * posted there stay pending until then.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The new network has the given type, subtype 0 and is available; its state and detailed state
     * are both CONNECTED or both DISCONNECTED.
     */
    private void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Opening adds a JavaScript-enabled WebView to the frame layout and loads the URL; closing
     * nulls wbGame and detaches the view. With a web game open, the first back press only closes
     * it and the second finishes the activity.
     */
    @Test
    public void webGameOpensClosesAndBackClosesItBeforeTheApp() {
        AppActivity.webViewGame("http://h5.example/game");
        WebView web = AppActivity.wbGame;
        assertSame(app.mFrameLayout, web.getParent());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("http://h5.example/game", shadowOf(web).getLastLoadedUrl());
        AppActivity.closeWebGame();
        assertNull(AppActivity.wbGame);
        assertNull(web.getParent());

        AppActivity.webViewGame("http://h5.example/game");
        app.onBackPressed();
        assertNull(AppActivity.wbGame);
        assertFalse(app.isFinishing());
        app.onBackPressed();
        assertTrue(app.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(printed.has("Tracking.setAppDuration("));
    }

    /**
     * Only a connected mobile network answers 1; connected Wi-Fi, a mobile network that is down
     * and no network at all answer 0.
     */
    @Test
    public void checkNetWorkAnswersOneOnlyOnConnectedMobile() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, true);
        AppActivity.checkNetWork("net1");
        network(ConnectivityManager.TYPE_WIFI, true);
        AppActivity.checkNetWork("net2");
        network(ConnectivityManager.TYPE_MOBILE, false);
        AppActivity.checkNetWork("net3");
        // No network, asked from a thread without a looper, as the script's GL thread is.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Thread gl = new Thread(() -> AppActivity.checkNetWork("net4"));
        // join waits for the call to end, so whatever it posted to the main looper is queued
        // before idle() runs.
        gl.start();
        gl.join();
        idle();
        assertTrue(printed.has("js: js_native_cb(\"net1\",1)"));
        assertTrue(printed.has("js: js_native_cb(\"net2\",0)"));
        assertTrue(printed.has("js: js_native_cb(\"net3\",0)"));
        assertTrue(printed.has("js: js_native_cb(\"net4\",0)"));
        // Wi-Fi and no network toast: a mobile network that is down returns before the toast.
        assertEquals(2, shadowOf(app.getApplication()).getShownToasts().size());
        assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceInfoClipboardToastAndVibrate() throws Exception {
        AppActivity.getDeviceInfo("dev");
        AppActivity.getClipboard("clip0");
        idle();
        // Takes the text after the dev callback's opening up to the first ')' that ends a line, so
        // a ')' inside the JSON does not cut it short: js_native_cb("dev",{"a":1}) yields {"a":1}.
        String line = printed.text().split("js: js_native_cb\\(\"dev\",")[1].split("\\)\\R")[0];
        JSONObject info = new JSONObject(line);
        assertEquals(android.os.Build.BRAND, info.getString("brand"));
        assertEquals(android.os.Build.VERSION.RELEASE, info.getString("os_version"));
        assertEquals("1.0", info.getString("game_version"));
        assertTrue(info.has("device_type"));
        // The clipboard was still empty when clip0 was asked, and that call sent no answer at all.
        assertFalse(printed.has("\"clip0\""));

        AppActivity.putClipboard("he said \"hi\"");
        AppActivity.getClipboard("clip1");
        idle();
        // Quotes in the copied text come back backslash-escaped inside the quoted answer, so the
        // script receives a valid string literal.
        assertTrue(printed.has("js: js_native_cb(\"clip1\",\"he said \\\"hi\\\"\")"));

        AppActivity.showToastMsg("hello", 1);
        AppActivity.vibrate(300);
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void ossUrlAndQueries() {
        assertEquals("https://bucket.oss-cn-hangzhou.aliyuncs.com/ossObjKey", AppActivity.getOssUrl("bucket"));
        assertEquals("1.0", AppActivity.getAppVersionName());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        AppActivity.initOAid();
        assertNotNull(AppActivity.getOpenUDID());
        assertEquals(AppActivity._oaid, AppActivity.getOpenUDID());
        assertEquals(android.os.Build.USER, AppActivity.getDeviceName());
        // Rounds half up: with density 1.5, 10 dp gives (int)(15 + 0.5) = 15; with density 2.625,
        // (int)(26.25 + 0.5) = 26.
        assertEquals((int) (10 * app.getResources().getDisplayMetrics().density + 0.5f), AppActivity.dip2px(10));
        assertFalse(AppActivity.checkHasNavigationBar());
        assertNull(AppActivity.getXWOAID());
    }

    /**
     * The first argument picks the report: 1 registration, which also starts AppLog and a wechat
     * register event, 2 login, 3 event_ plus the fourth argument, 4 app duration from the third, 5
     * page duration for the second argument, a dot and the package name; type 6 prints nothing.
     * HotCloudPay prints 6f as 6.0.
     */
    @Test
    public void hotCloudReportsEachTypeAndIgnoresOthers() {
        AppActivity.HotCloud(1, "u1", 0, 0);
        AppActivity.HotCloud(2, "u2", 0, 0);
        AppActivity.HotCloud(3, "", 0, 7);
        AppActivity.HotCloud(4, "", 30, 0);
        AppActivity.HotCloud(5, "42", 9, 0);
        AppActivity.HotCloud(6, "u6", 6, 6);
        AppActivity.HotCloudPay("t1", "wx", "CNY", 6f);
        idle();
        assertTrue(printed.has("Tracking.setRegisterWithAccountID(u1)"));
        assertTrue(printed.has("AppLog.init(InitConfig(appId=" + Constant.dr_appid));
        assertTrue(printed.has("AppLog.setUserUniqueID(u1)"));
        assertTrue(printed.has("GameReportHelper.onEventRegister(wechat, true)"));
        assertTrue(printed.has("Tracking.setLoginSuccessBusiness(u2)"));
        assertTrue(printed.has("Tracking.setEvent(event_7)"));
        assertTrue(printed.has("Tracking.setAppDuration(30)"));
        assertTrue(printed.has("Tracking.setPageDuration(42.com.torvedor.leftrightjump, 9)"));
        assertTrue(printed.has("Tracking.setPayment(t1, wx, CNY, 6.0)"));
        assertFalse(printed.has("u6"));
    }

    /**
     * Type 0 reports a click, 1 a show, 2 a show end with success, and an endPlay for p comes out
     * of these three; type 3 sends no adShow. All print without idle(), on the calling thread.
     */
    @Test
    public void adReportedSendsByType() {
        AppActivity.adReported(0, "p", "n", "x");
        AppActivity.adReported(1, "p", "n", "x");
        AppActivity.adReported(2, "p", "n", "x");
        AppActivity.adReported(3, "q", "q", "q");
        assertTrue(printed.has("WhalerGameHelper.adButtonClick(p, n, x, {})"));
        assertTrue(printed.has("WhalerGameHelper.adShow(p, n, x, {})"));
        assertTrue(printed.has("WhalerGameHelper.adShowEnd(p, n, success, x, {})"));
        assertTrue(printed.has("WhalerGameHelper.endPlay(p, SUCCESS, 1, {})"));
        assertFalse(printed.has("adShow(q"));
    }

    /**
     * reportException prints one postException with 5 before and false after the error name,
     * message and stack. buglyLog levels 0 to 4 map in order to verbose, debug, info, warn and
     * error, and level 5 writes nothing, so exactly five lines land under the tag.
     */
    @Test
    public void buglyCallsAndLogLevels() {
        AppActivity.buglySetUserId("u1");
        AppActivity.buglySetTag(3);
        AppActivity.buglyAddUserValue("k", "v");
        AppActivity.reportException("TypeError", "x is undefined", "at main.js:1");
        assertTrue(printed.has("GameAgent.postException(5, TypeError, x is undefined, at main.js:1, false)"));

        // Bugly 4.1.9.3 echoes its log to logcat only in debug mode; this is that mode's flag.
        com.tencent.bugly.proguard.p.c = true;
        try {
            for (int level = 0; level <= 5; level++) {
                AppActivity.buglyLog(level, "lvl", "m" + level);
            }
        } finally {
            // Reset in finally because the flag is static and would keep echoing logs in later
            // tests in this JVM.
            com.tencent.bugly.proguard.p.c = false;
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("lvl");
        int[] types = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        assertEquals(types.length, logs.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], logs.get(i).type);
            assertEquals("m" + i, logs.get(i).msg);
        }
    }

    /**
     * A wake-up intent that comes before registerWakeup is held, not answered; registering answers
     * with it, and later intents answer at once. Other query parameters go into bindData as a JSON
     * string: channelCode=c1&room=42 gives c1 and {"room":"42"}; none gives an empty string.
     */
    @Test
    public void openInstallWakeupKeptUntilRegisteredInstallAndEffects() {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lrj://open?channelCode=c1&room=42")));
        idle();
        assertFalse(printed.has("registerWakeup"));
        AppActivity.registerWakeup("cb");
        idle();
        assertTrue(printed.has("js: js_native_cb(\"registerWakeup\",{\"channelCode\":\"c1\",\"bindData\":\"{\\\"room\\\":\\\"42\\\"}\"})"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lrj://open?channelCode=c2")));
        idle();
        assertTrue(printed.has("js: js_native_cb(\"registerWakeup\",{\"channelCode\":\"c2\",\"bindData\":\"\"})"));

        AppActivity.getInstall(5, "cb");
        // Numbered effects are named event_ and the number, so 7 with value 3 reports event_7, 3;
        // named ones pass their name through.
        AppActivity.openInstallEffect(7, 3);
        AppActivity.reportEffectHelp("level_up", 2);
        idle();
        assertTrue(printed.has("js: js_native_cb(\"getInstall\",{\"channelCode\":\"\",\"bindData\":\"\"})"));
        assertTrue(printed.has("OpenInstall.reportEffectPoint(event_7, 3)"));
        assertTrue(printed.has("OpenInstall.reportEffectPoint(level_up, 2)"));
    }

    /**
     * decodedConfig goes out unquoted when it is a JSON object or array, as the literal null when
     * null, and as a quoted string otherwise, so 42 arrives as "42".
     */
    @Test
    public void getAppConfigPassesJsonThroughAndQuotesTheRest() {
        String[][] cases = {
                {null, "null"},
                {"{\"a\":1}", "{\"a\":1}"},
                {"[1,2]", "[1,2]"},
                {"42", "\"42\""},
                {"not json", "\"not json\""},
        };
        for (String[] c : cases) {
            AppActivity.decodedConfig = c[0];
            AppActivity.getAppConfig("x");
            idle();
            assertTrue(c[1], printed.has("js: js_native_cb(\"getAppConfig\"," + c[1] + ")"));
        }
    }

    /**
     * Firm id 0, which ATAdInfo reports for every ad here, gets the empty string like 18.
     */
    @Test
    public void adStrByIdNamesKnownNetworksOnly() {
        assertEquals("csj", app.getAdStrByID(15));
        assertEquals("ks", app.getAdStrByID(28));
        assertEquals("", app.getAdStrByID(18));
        assertEquals("", app.getAdStrByID(0));
    }
}
