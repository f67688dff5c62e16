/*
 * Drives the plug-in SDK end to end through AppActivity's static calls. Each test checks three
 * things: the windows and WebViews that appear, the text the Printed rule captured (server request
 * lines and js_native_cb callbacks into the game), and the Robolectric shadow state of the pages.
 * Before each test, a local server is started with StandInServer.start(), the process-wide SDK is
 * cleared, the choreographer is paused and a fresh AppActivity is built. Teardown destroys the SDK
 * again, turns API mode off and clears the system properties that pick the plug-in list. SDK work
 * finishes off the calling thread, so assertions mostly follow Yb.waitUntil, which advances the
 * main looper until a condition holds.
 */
package com.dalteren.yunbao;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import com.dalteren.yunbao.plugin.JsInterfaceManager;
import com.dalteren.yunbao.plugin.SuspensionListView;
import com.dalteren.yunbao.plugin.SuspensionView;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Constant;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.math.BigInteger;
import java.security.MessageDigest;

import stubs.StandInServer;
import testutil.Printed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25-J31: the plug-in SDK as the game drives it through AppActivity, against the stand-in plug-in server. */
@RunWith(RobolectricTestRunner.class)
public class YunBaoJobsTest {
    /**
     * Tests search the captured output with has and text, both for server request lines such as
     * "POST /plugin/config" and for "js: js_native_cb(...)" lines.
     */
    @Rule
    public Printed printed = new Printed();
    private AppActivity act;
    /**
     * Base URL from StandInServer.start(). The plug-in page URLs and the 404 page URL the tests
     * compare against begin with it.
     */
    private String host;

    @Before
    public void start() throws Exception {
        host = StandInServer.start();
        YunBaoSdk.getInstance().destroy();   // the SDK is process-wide: drop what earlier tests left
        ShadowChoreographer.setPaused(true);   // animation frames must not move the clock: only idleFor does
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // decor view can hold the plug-in WebViews the tests search for.
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stop() {
        YunBaoSdk.getInstance().destroy();
        // API mode is process-wide like the SDK itself. Only j31 turns it on, and leaving it on
        // would send later tests' rewarded videos through AdManager.
        YunBaoSdk.getInstance().setUseApi(false);
        // These properties change the plug-in count and animation kind the server hands out.
        // Clearing them lets the next test see the default list of plug-ins.
        System.clearProperty("standin.plugin.count");
        System.clearProperty("standin.plugin.anim");
    }

    /**
     * Samples pixel (5, 5) of a BitmapDrawable background. An animated kind has an
     * AnimationDrawable instead, and the cast would throw ClassCastException.
     */
    private static int colour(View image) {
        return ((BitmapDrawable) image.getBackground()).getBitmap().getPixel(5, 5);
    }

    /**
     * The preloaded pages sit hidden, so the first shown WebView is the plug-in just opened. The
     * lookup runs again after the wait because the lambda cannot hand its result back.
     */
    private WebView openPlugin(int h5Type) throws InterruptedException {
        AppActivity.showPlugin(h5Type);
        Yb.waitUntil(() -> Yb.shownPage(act.getWindow().getDecorView()) != null);
        return Yb.shownPage(act.getWindow().getDecorView());
    }

    @Test
    public void j25_showSuspendBtnFetchesTheConfigOncePreloadsThePagesAndShowsTheArt() throws Exception {
        // The first call fetches the config and then adds the button through the WindowManager.
        // waitForWindow polls until that window exists.
        AppActivity.showSuspendBtn(20, 200);
        SuspensionView button = Yb.waitForWindow(SuspensionView.class);
        assertEquals(0xffffe600, colour(button.getChildAt(0)));   // the light, under
        assertEquals(0xffff8c00, colour(button.getChildAt(1)));   // the button
        java.util.List<WebView> pages = Yb.webViews(act.getWindow().getDecorView());
        // Three WebViews are preloaded before any plug-in is opened. The second already points at
        // page 102 with a query string and has its JavaScript bridge registered.
        assertEquals(3, pages.size());
        assertTrue(shadowOf(pages.get(1)).getLastLoadedUrl().startsWith(host + "/plugin/page/102?"));
        assertNotNull(Yb.bridge(pages.get(1)));
        // The second call tests that showing again reuses what the first built.
        AppActivity.showSuspendBtn(20, 200);
        Yb.waitUntil(() -> printed.has("\"event\":\"show_yunbao\"") && printed.has("POST /plugin/online"));
        // indexOf equals lastIndexOf only when the text occurs at most once. The first call must
        // have posted the config, so this proves the second call did not fetch it again.
        assertEquals(printed.text().indexOf("POST /plugin/config"), printed.text().lastIndexOf("POST /plugin/config"));
        assertEquals(button, Yb.window(SuspensionView.class));
    }

    @Test
    public void j26_tapOpensTheListAnItemOpensItsPluginAnOutsideTapClosesIt() throws Exception {
        AppActivity.showSuspendBtn(20, 200);
        SuspensionView button = Yb.waitForWindow(SuspensionView.class);
        // A DOWN and an UP at one point with no MOVE between them counts as a tap, not a drag.
        Yb.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        Yb.touch(button, MotionEvent.ACTION_UP, 10, 10);
        SuspensionListView list = Yb.waitForWindow(SuspensionListView.class);
        assertEquals(View.GONE, button.getVisibility());
        // Item views start at panel index 1, as the rules test's fourth item at index 4 shows. So
        // child 2 is the second item and child 3 the third.
        ViewGroup panel = (ViewGroup) list.getChildAt(0);
        Yb.waitUntil(() -> panel.getChildAt(3).getVisibility() == View.VISIBLE);   // the third icon fails: no art
        // An item whose icon fails to load still becomes visible, but its image view gets no
        // background.
        assertNull(((ViewGroup) panel.getChildAt(3)).getChildAt(0).getBackground());
        ((ViewGroup) panel.getChildAt(2)).getChildAt(0).performClick();
        // The game learns that a plug-in opened through a js_native_cb("yunBaoEnterGame", h5Type)
        // call. Here the second item carries plug-in 102.
        Yb.waitUntil(() -> printed.has("js: js_native_cb(\"yunBaoEnterGame\",102)"));

        // The bridge method is called directly, the way the page's JavaScript would call it.
        Yb.bridge(Yb.shownPage(act.getWindow().getDecorView())).closeImmediately("{}");
        Yb.waitUntil(list::isShowing);   // closeType 0: closing the plug-in brings the list back
        // (5, 5) falls outside the panel, so this tap closes the list and brings the button back.
        Yb.touch(list, MotionEvent.ACTION_DOWN, 5, 5);
        Yb.touch(list, MotionEvent.ACTION_UP, 5, 5);
        assertFalse(list.isShowing());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void j26_onePluginsButtonOpensItAndTheAnimKindsBuildTheirFrames() throws Exception {
        // One plug-in with animation kind 1: tapping the button opens that plug-in directly, and
        // no list window is ever added.
        System.setProperty("standin.plugin.count", "1");
        System.setProperty("standin.plugin.anim", "1");
        AppActivity.showSuspendBtn(20, 200);
        SuspensionView button = Yb.waitForWindow(SuspensionView.class);
        // Kind 1 builds a three-frame animated light in place of the two plain bitmaps.
        assertEquals(3, ((AnimationDrawable) button.getChildAt(0).getBackground()).getNumberOfFrames());
        Yb.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        Yb.touch(button, MotionEvent.ACTION_UP, 10, 10);
        Yb.waitUntil(() -> printed.has("js: js_native_cb(\"yunBaoEnterGame\",101)"));
        assertNull(Yb.window(SuspensionListView.class));

        // The button is hidden before the property changes. Showing an already shown button reuses
        // it (see j25), so the new kind would not be read.
        AppActivity.hideSuspendBtn();
        System.setProperty("standin.plugin.anim", "2");
        AppActivity.showSuspendBtn(20, 200);
        SuspensionView bag = Yb.waitForWindow(SuspensionView.class);
        assertEquals(6, ((AnimationDrawable) bag.getChildAt(0).getBackground()).getNumberOfFrames());
        // Choreographer frames are paused, so 500 ms of looper clock is what lets the coin
        // animation add its views.
        Yb.idleFor(500);
        assertTrue(bag.getChildCount() > 1);   // the dropping coins

        AppActivity.hideSuspendBtn();
        System.setProperty("standin.plugin.anim", "3");   // a bag with no "image": coins without art
        AppActivity.showSuspendBtn(20, 200);
        assertEquals(6, ((AnimationDrawable) Yb.waitForWindow(SuspensionView.class).getChildAt(0).getBackground()).getNumberOfFrames());
    }

    @Test
    public void j26_j27_dragSnapsHidesComesBackAndThePlaceOutlivesHideSuspendBtn() throws Exception {
        AppActivity.showSuspendBtn(20, 200);
        SuspensionView button = Yb.waitForWindow(SuspensionView.class);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) button.getLayoutParams();
        // The button is square in window pixels, and its width is what the snap and hide offsets
        // use.
        int size = lp.width;
        int screen = act.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(0, lp.x);   // snapped to the left
        Yb.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // The pointer moves from x 10 to screen - 30. That is more than a third of the size, so it
        // drags, and x follows the full offset of screen - 40.
        Yb.touch(button, MotionEvent.ACTION_MOVE, screen - 30, 300);
        assertEquals(screen - 40, lp.x);
        Yb.touch(button, MotionEvent.ACTION_UP, screen - 30, 300);
        assertEquals(screen - size, lp.x);   // snapped to the nearer side
        int y = lp.y;
        // After 2100 ms of idle clock the button slides 70% of its width past the edge. For
        // example, size 150 on a 1080 screen moves x from 930 to 930 + 105 = 1035.
        Yb.idleFor(2100);
        assertEquals(screen - size + (int) (size * 0.7f), lp.x);   // 70% past the right edge
        Yb.touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(screen - size, lp.x);   // back on a touch
        Yb.touch(button, MotionEvent.ACTION_UP, 5, 5);

        // Hiding removes the window, but the snapped place stays saved. Showing again must come
        // back at the same x and y.
        AppActivity.hideSuspendBtn();
        Yb.waitUntil(() -> Yb.window(SuspensionView.class) == null);
        AppActivity.showSuspendBtn(20, 200);
        WindowManager.LayoutParams again = (WindowManager.LayoutParams) Yb.waitForWindow(SuspensionView.class).getLayoutParams();
        assertEquals(screen - size, again.x);
        assertEquals(y, again.y);
    }

    @Test
    public void j28_j30_showPluginOpensThatPluginClosingItExitsTheGameAndAnUnknownOneOpensNothing() throws Exception {
        AppActivity.showPlugin(999);   // unknown on the first load: nothing opens, and the next call still works
        // With 999 nothing is shown, so the test waits for the three preloaded pages instead.
        Yb.waitUntil(() -> Yb.webViews(act.getWindow().getDecorView()).size() == 3);
        WebView page = openPlugin(101);
        assertTrue(printed.has("js: js_native_cb(\"yunBaoEnterGame\",101)"));
        // closeWebView first tells the page through loadUrl to call onAndroidCall("close", ...).
        // The exit callback and the hiding follow later.
        Yb.bridge(page).closeWebView("{}");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("onAndroidCall(\"close\","));
        Yb.waitUntil(() -> printed.has("js: js_native_cb(\"yunBaoExitGame\",101)"));
        assertNull(Yb.shownPage(act.getWindow().getDecorView()));

        // After the first load, an unknown h5Type still opens nothing. A single yunBaoEnterGame in
        // the output proves no second plug-in opened.
        AppActivity.showPlugin(999);
        Yb.idleFor(500);
        assertNull(Yb.shownPage(act.getWindow().getDecorView()));
        assertEquals(printed.text().indexOf("yunBaoEnterGame"), printed.text().lastIndexOf("yunBaoEnterGame"));
    }

    @Test
    public void j29_getRewardGivesGoldOnlyForAnOrderTheServerVerifies() throws Exception {
        JsInterfaceManager bridge = Yb.bridge(openPlugin(101));
        // The server does not verify ord-999, so this call must give no gold. The next order
        // passes.
        bridge.getReward("{\"id\":\"gold50\",\"type\":3,\"name\":\"gold\",\"num\":50,\"order\":\"ord-999\"}");
        Yb.waitUntil(() -> printed.has("unknown order"));
        bridge.getReward("{\"id\":\"gold50\",\"type\":3,\"name\":\"gold\",\"num\":50,\"order\":\"ord-101-1\"}");
        Yb.waitUntil(() -> printed.has("js: js_native_cb(\"yunBaoAddGold\""));
        assertTrue(printed.has("js: js_native_cb(\"yunBaoAddGold\",\"gold50\", \"REWARD_TYPE_GAME_PROPS\", \"gold\", \"50\", 101)"));
        // Exactly one yunBaoAddGold line means the rejected order added nothing.
        assertEquals(printed.text().indexOf("yunBaoAddGold"), printed.text().lastIndexOf("yunBaoAddGold"));
        String text = printed.text();   // the sign: MD5 of appId, order and ts URL-encoded in that order, then the key
        // Adding 30 skips the 30 characters of "POST /plugin/check?h5Type=101 ", leaving at on the
        // JSON body, which runs to the end of that line.
        int at = text.lastIndexOf("POST /plugin/check?h5Type=101 ") + 30;
        JSONObject sent = new JSONObject(text.substring(at, text.indexOf('\n', at)));
        String source = "appId=" + Constant.yb_appId + "&order=ord-101-1&ts=" + sent.getLong("ts") + "&key=" + Constant.yb_cpId;
        // %032X prints the MD5 as an unsigned 32-digit uppercase hex number and keeps leading
        // zeros. The SDK's sign has to match it in that exact form.
        assertEquals(String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(source.getBytes("utf-8")))),
                sent.getString("sign"));
    }

    @Test
    public void j29_canAffordAndCheckReceiptSpendTheCoins() throws Exception {
        WebView page = openPlugin(101);
        AppActivity.setYbUserCoins(100);
        Yb.bridge(page).canAfford("{\"id\":\"ticket30\",\"num\":30}");
        // canAfford answers the page at once through loadUrl with the balance that would be left:
        // 100 - 30 = 70.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"num\":70"));
        Yb.waitUntil(() -> printed.has("js: js_native_cb(\"yunBaoReduceGold\", \"ticket30\", 30)"));
        Yb.bridge(page).checkReceipt("{\"id\":\"ticket30\",\"num\":30,\"order\":\"tkt-101-1\"}");
        // The receipt check shows its result only in the log, which Utils.SubLog writes after the
        // listener has run.
        Yb.waitUntil(() -> Yb.logged("YunBao--HttpRequest", "resp:{\"error\":0,\"data\":{\"verify\":true"));
        Yb.bridge(page).canAfford("{\"id\":\"ticket30\",\"num\":30}");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"num\":40"));   // 70 after the receipt
        Yb.bridge(page).canAfford("{\"id\":\"ticket30\",\"num\":80}");
        // 80 is more than the 70 left, so the answer is -1.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"num\":-1"));
    }

    @Test
    public void j29_playVideoAdPlaysARewardedVideoThroughXmAds() throws Exception {
        JsInterfaceManager bridge = Yb.bridge(openPlugin(101));
        // The test waits until the rewarded video has loaded, so playVideoAd has an ad to show.
        Yb.waitUntil(() -> Yb.logged("YunBao--WebViewController", "flag : onRewardVideoAdLoad"));
        bridge.playVideoAd("{\"id\":\"gold10\",\"type\":3,\"name\":\"gold\",\"num\":10,\"adMutl\":3}");
        // The gold given is num times adMutl: 10 × 3 = 30.
        Yb.waitUntil(() -> printed.has("js: js_native_cb(\"yunBaoAddGold\",\"gold10\", \"REWARD_TYPE_GAME_PROPS\", \"gold\", \"30\", 101)"));
    }

    @Test
    public void j29_pageCallsAndAFailedLoadBehaveAsTheControllerSays() throws Exception {
        WebView page = openPlugin(102);
        JsInterfaceManager bridge = Yb.bridge(page);
        // Two history entries give goBack and goForward somewhere to go. The shadow counts each
        // invocation.
        shadowOf(page).pushEntryToHistory("a");
        shadowOf(page).pushEntryToHistory("b");
        bridge.goBack("{}");
        bridge.goForward("{}");
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(1, shadowOf(page).getGoForwardInvocations());

        // A one-element array lets the anonymous request read a flag that the test flips later.
        final boolean[] mainFrame = {false};
        WebResourceRequest request = new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(host); }
            public boolean isForMainFrame() { return mainFrame[0]; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        };
        String shown = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().onReceivedError(page, request, error);   // an image or script: the page stays
        assertEquals(shown, shadowOf(page).getLastLoadedUrl());
        mainFrame[0] = true;
        // The first main-frame failure loads the server's 404 page. A second failure falls back to
        // the page bundled in the app's assets.
        shadowOf(page).getWebViewClient().onReceivedError(page, request, error);
        assertEquals(host + "/plugin/page/404.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onReceivedError(page, request, error);
        assertEquals("file:///android_asset/html/index.html", shadowOf(page).getLastLoadedUrl());
        // Closing from the error page exits the plug-in just like a normal close.
        bridge.onCloseErrorPageClick("{}");
        Yb.waitUntil(() -> printed.has("js: js_native_cb(\"yunBaoExitGame\",102)"));

        bridge = Yb.bridge(openPlugin(101));
        bridge.closeImmediately("{}");
        Yb.waitUntil(() -> printed.has("js: js_native_cb(\"yunBaoExitGame\",101)"));
    }

    @Test
    public void j31_apiModePlaysTheRewardedVideoThroughAdManager() throws Exception {
        // API mode is set before initApplication, so the ad app id goes to
        // AdManager.initApplication.
        YunBaoSdk.getInstance().setUseApi(true);
        YunBaoSdk.getInstance().initApplication(act.getApplication(), Constant.yb_appId, "api_ad_app", Constant.yb_channelId);
        assertTrue(printed.has("AdManager.initApplication(api_ad_app)"));
        JsInterfaceManager bridge = Yb.bridge(openPlugin(102));
        // Gives the opened page 100 ms of looper clock before the bridge is used.
        Yb.idleFor(100);
        bridge.playVideoAd("{\"id\":\"gold10\",\"type\":3,\"name\":\"gold\",\"num\":10,\"adMutl\":2}");
        // This check has no wait because AdManager.show is printed during the playVideoAd call
        // itself. The position name carries the h5Type.
        assertTrue(printed.has("AdManager.show(yb_pos_102)"));
        // The gold given is 10 × adMutl 2 = 20.
        Yb.waitUntil(() -> printed.has("js: js_native_cb(\"yunBaoAddGold\",\"gold10\", \"REWARD_TYPE_GAME_PROPS\", \"gold\", \"20\", 102)"));
    }
}
