/*
 * Robolectric tests that drive XmAdsManager through its init, load, show and remove calls for
 * rewarded video, splash, banner, full-screen, draw and feed ads, and through its web view,
 * checking the callback results each call yields. Each test puts a new manager into the static
 * sInstance slot and restores the previous one afterwards, clearing the YunBaoSdk singleton's
 * available modes and destroying it. The manager's callback appends "code flag" strings to
 * results, with " +holder" added when a holder comes back. expect() waits for and checks the tail
 * of that list and then empties it, so each expect covers only the calls made since the last one.
 * waitUntil() alternates idling the main looper with short real sleeps, for answers that take
 * wall-clock time to arrive.
 */
package com.valdanor.xmads;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dalteren.yunbao.YunBaoSdk;
import com.valdanor.xmads.adbean.XMAvailableMode;
import com.valdanor.xmads.admodel.CsjAdModel;
import com.valdanor.xmads.admodel.FSAdModel;
import com.valdanor.xmads.admodel.GDTAdModel;
import com.valdanor.xmads.admodel.KsAdModel;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Constant;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;
import testutil.Printed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32-J38: XmAdsManager as its callers drive it, against the stand-in ad server and the ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class XmAdsJobsTest {
    /**
     * Holds the printed lines such as "ad shown: ..." and the ad server's "/ad" requests.
     */
    @Rule
    public Printed printed = new Printed();
    /**
     * Callback lines in the order they arrived; expect() empties it after each check.
     */
    private final List<String> results = new ArrayList<>();
    private XmAdsManager xm;
    /**
     * The manager that was in sInstance before the test, put back by stop().
     */
    private XmAdsManager original;
    private Activity act;
    /**
     * The activity's content view, used as the container for splashes, banners and draw ads.
     */
    private FrameLayout box;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        // Saved before it is replaced, so that tests after this one see the same singleton.
        original = XmAdsManager.sInstance;
        // A new manager for each test, so maps and loaded ads from earlier tests do not carry
        // over.
        xm = XmAdsManager.sInstance = new XmAdsManager();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        box = new FrameLayout(act);
        act.setContentView(box);
    }

    @After
    public void stop() {
        XmAdsManager.sInstance = original;
        // Clears the mode filter set in j32, and destroying the SDK lets the next test's init
        // start from nothing.
        YunBaoSdk.getInstance().setAvailableMode(null);
        YunBaoSdk.getInstance().destroy();
    }

    /** Runs the main looper (the fake clock stands still) until cond holds. */
    private static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s of wall time; the fake clock never moves, so
        // tasks posted with a delay do not run here.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** Waits for the callback results from the last call on: they must end with these. */
    private void expect(String... last) throws InterruptedException {
        waitUntil(() -> results.size() >= last.length);
        // One more idle lets callbacks posted in the same round land before the tail is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(last), results.subList(results.size() - last.length, results.size()));
        // Anything arriving after this clear shows up in the next expect's list instead.
        results.clear();
    }

    private void init(String xmid, boolean ks, boolean csj, boolean gdt, boolean fs) throws InterruptedException {
        // A one-element array, because the lambda can only capture effectively final locals; it
        // holds "code message".
        String[] got = new String[1];
        xm.initApplication(act.getApplication(), xmid, "LeftRightJump", new XMAvailableMode(ks, csj, gdt, fs), (c, m) -> got[0] = c + " " + m);
        waitUntil(() -> got[0] != null);
        // initApplication answers asynchronously, hence the wait; anything other than "0 success"
        // fails here.
        assertEquals("0 success", got[0]);
        xm.initActivity(act, (c, m) -> got[0] = c + " " + m);
        // Once initApplication has succeeded, initActivity answers at once, so there is no wait.
        assertEquals("0 initActivity success", got[0]);
        // Set after init, when the models exist; set earlier, it reports "1 adsModeMap is null"
        // straight away, as the error test shows.
        xm.setCallback((code, flag, holder) -> results.add(code + " " + flag + (holder == null ? "" : " +holder")));
    }

    @Test
    public void j32_theServersAppIdsMakeOneModelPerPlatformTheAppAllows() throws Exception {
        // Only ks and gdt of these modes get models: other has none, and csj and fs are left out.
        YunBaoSdk.getInstance().setAvailableMode(new String[]{"ks", "gdt", "other"});
        // Initialised directly, not through xm.initApplication, so initActivity runs before the
        // server has answered.
        YunBaoSdk.getInstance().initApplication(RuntimeEnvironment.getApplication(), Constant.yb_appId, Constant.yb_adAppId, Constant.yb_channelId);
        String[] got = new String[1];
        xm.initActivity(act, (c, m) -> got[0] = c + " " + m);   // before the server answered: retried every 50 ms
        waitUntil(() -> xm.adsModeMap != null);
        assertEquals(new HashSet<>(Arrays.asList("ks", "gdt")), xm.adsModeMap.keySet());
        assertTrue(xm.adsModeMap.get("ks") instanceof KsAdModel);
        assertTrue(xm.adsModeMap.get("gdt") instanceof GDTAdModel);
        // Each mode's app id comes from the server's answer.
        assertEquals("510100", xm.adsInfoMap.get("ks").getAppID());
        assertEquals("1110100100", xm.adsInfoMap.get("gdt").getAppID());
        // The retry has not run yet; moving the fake clock 50 ms lets it find the models and
        // answer success.
        assertNull(got[0]);
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        assertEquals("0 initActivity success", got[0]);

        // A new manager with all four modes allowed also gets csj and fs models.
        xm = XmAdsManager.sInstance = new XmAdsManager();
        init(Constant.yb_adAppId, true, true, true, true);
        assertTrue(xm.adsModeMap.get("csj") instanceof CsjAdModel);
        assertTrue(xm.adsModeMap.get("fs") instanceof FSAdModel);
    }

    @Test
    public void j33_rewardedVideosLoadAndShowOnEachPlatformOnce() throws Exception {
        init(Constant.yb_adAppId, true, true, true, true);
        // The fourth argument true is printed as "landscape" for ks, while csj loaded with false
        // below prints "portrait".
        xm.loadRewardVideoAds("yb_pos_101", "ks", act, true, "u1", "ext");
        expect("0 onRewardVideoAdLoad");
        // An empty mode shows the last loaded ad; showing the same mode again after the close
        // gives "1 no ad now", so each loaded ad shows once.
        xm.showRewardVideoAds("", act);
        expect("2 onVideoPlayStart", "2 onVideoPlayEnd", "0 onRewardVerify", "2 onAdClose");
        assertTrue(printed.has("ad shown: ks reward 5101001001 landscape"));
        xm.showRewardVideoAds("ks", act);
        expect("1 no ad now");

        xm.loadRewardVideoAds("yb_pos_102", "csj", act, false, "u1", "ext");
        // csj also reports onRewardVideoCached after loading.
        expect("0 onRewardVideoAdLoad", "2 onRewardVideoCached");
        xm.showRewardVideoAds("", act);
        expect("2 onVideoPlayStart", "2 onVideoPlayEnd", "0 onRewardVerify", "2 onAdClose");
        assertTrue(printed.has("ad shown: csj reward 945101002 portrait"));
        xm.showRewardVideoAds("csj", act);
        expect("1 no ad now");

        xm.loadRewardVideoAds("yb_pos_101", "fs", act, false, "u1", "ext");
        // fs reports load start before the load, and on show reports only the close.
        expect("2 onAdLoadStart", "0 onRewardVideoAdLoad");
        xm.showRewardVideoAds("", act);
        expect("2 onAdClose");
        assertTrue(printed.has("ad shown: fs reward 61001001"));
        xm.showRewardVideoAds("fs", act);
        expect("1 no ad now");

        // no mode asked: the server picks the first of the caller's modelist
        String first = xm.adsInfoMap.values().iterator().next().getModeName();
        xm.loadRewardVideoAds("yb_pos_103", "", act, false, "u1", "ext");
        waitUntil(() -> results.contains("0 onRewardVideoAdLoad"));
        // lastLoadMode records which mode the server's answer chose.
        assertEquals(first, xm.lastLoadMode);
    }

    @Test
    public void j33_gdtShowsARewardedVideoOnceAndOnlyUntilASecondBeforeItExpires() throws Exception {
        init(Constant.yb_adAppId, false, false, true, false);
        // gdt reports "1 no ad now" before anything has been loaded.
        xm.showRewardVideoAds("gdt", act);
        expect("1 no ad now");
        xm.loadRewardVideoAds("yb_pos_101", "", act, false, "u1", "ext");
        expect("0 onRewardVideoAdLoad", "2 onRewardVideoCached");
        // Exactly one second before the 30-minute expiry (1,799,000 ms) the show is refused as
        // expired.
        shadowOf(Looper.getMainLooper()).idleFor(30 * 60 * 1000 - 1000, TimeUnit.MILLISECONDS);
        xm.showRewardVideoAds("", act);
        expect("1 ad expired");

        xm.loadRewardVideoAds("yb_pos_101", "", act, false, "u1", "ext");
        expect("0 onRewardVideoAdLoad", "2 onRewardVideoCached");
        // One millisecond earlier (1,798,999 ms) the same ad plays, so it shows only while it has
        // more than a second left.
        shadowOf(Looper.getMainLooper()).idleFor(30 * 60 * 1000 - 1001, TimeUnit.MILLISECONDS);
        xm.showRewardVideoAds("", act);
        expect("2 onVideoPlayStart", "2 onADExpose", "2 onVideoPlayEnd", "0 onRewardVerify", "2 onAdClose");
        assertTrue(printed.has("ad shown: gdt reward 4101001001"));
        xm.showRewardVideoAds("", act);
        // A second gdt show reports "already showed" rather than "no ad now".
        expect("1 already showed");
    }

    @Test
    public void j34_splashesLoadAndShowInTheContainerOrAsAFragment() throws Exception {
        init(Constant.yb_adAppId, true, true, true, true);
        xm.loadSplashAds("xm_splash", "ks", act, box, "ext");
        // A loaded splash comes back with a holder, which the callback marks " +holder".
        expect("0 splash onADLoaded +holder");
        xm.showSplashAds("", act, box);
        expect("2 splash onAdShowStart", "2 splash onAdShowEnd");
        assertEquals(1, box.getChildCount());
        assertTrue(printed.has("ad shown: ks splash 5101002001"));
        // Once shown, the slot for that mode is empty and reports "-1 splash is null".
        xm.showSplashAds("ks", act, box);
        expect("-1 splash is null");

        FragmentActivity fa = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(fa);
        // A fragment container needs a view id; the ks splash shown through this FragmentActivity
        // still ends as the frame's one child.
        frame.setId(View.generateViewId());
        fa.setContentView(frame);
        xm.loadSplashAds("xm_splash", "ks", fa, frame, "ext");
        expect("0 splash onADLoaded +holder");
        xm.showSplashAds("", fa, frame);
        expect("2 splash onAdShowStart", "2 splash onAdShowEnd");
        assertEquals(1, frame.getChildCount());

        // Emptied so that the child count reflects only gdt's view.
        box.removeAllViews();
        xm.loadSplashAds("xm_splash", "gdt", act, box, "ext");
        expect("0 splash onADLoaded +holder");
        xm.showSplashAds("", act, box);
        expect("2 splash onAdShowStart", "2 splash onADExposure", "2 splash onAdShowEnd");
        assertEquals(1, box.getChildCount());
        // After gdt's splash has been shown, even another activity gets "-1 splash is null".
        xm.showSplashAds("gdt", fa, box);
        expect("-1 splash is null");

        // Funshion shows its splash in the load's container at once and takes it away on close
        box.removeAllViews();
        xm.loadSplashAds("xm_splash", "fs", act, box, "ext");
        // fs shows during the load and removes its view on close, which leaves the box empty.
        expect("-2 splash onAdLoadSuccess", "0 splash onADLoaded +holder", "2 splash onAdShowStart", "-2 splash tick", "2 splash onAdShowEnd");
        assertEquals(0, box.getChildCount());
        xm.showSplashAds("fs", act, box);
        expect("-1 splash is null");

        xm.showSplashAds("csj", act, box);
        // csj has no splash show and answers "-1 not support".
        expect("-1 not support");
    }

    @Test
    public void j35_aBannerShowsReplacesTheLastOneAndIsRemoved() throws Exception {
        init(Constant.yb_adAppId, true, false, true, false);
        xm.showBanner("xm_banner", "gdt", act, box, "ext");
        expect("2 banner onADReceive", "2 banner onAdShow");
        xm.showBanner("xm_banner", "gdt", act, box, "ext");
        expect("2 banner onADReceive", "2 banner onAdShow");
        // After two shows the box holds one wrapper holding one banner: the second banner replaced
        // the first instead of adding another.
        assertEquals(1, box.getChildCount());
        assertEquals(1, ((FrameLayout) box.getChildAt(0)).getChildCount());
        assertTrue(printed.has("ad shown: gdt banner 4101003001"));
        xm.removeBanner("fs", box);   // no such platform: nothing happens
        assertEquals(1, box.getChildCount());
        xm.removeBanner("gdt", box);
        // Removing the gdt banner takes the wrapper out of the box as well.
        assertEquals(0, box.getChildCount());
        xm.showBanner("yb_pos_101", "ks", act, box, "ext");
        // ks banners are refused with "-1 not support".
        expect("-1 not support");
    }

    @Test
    public void j36_fullScreenAdsLoadAndShowOnce() throws Exception {
        init(Constant.yb_adAppId, true, true, true, false);
        xm.showFullScreenAd(act, "gdt");
        // Showing before a load reports "-1 fullad no ad".
        expect("-1 fullad no ad");
        xm.loadFullScreenAd("xm_fullscreen", "gdt", act, false, "ext");
        expect("2 fullad onADReceive", "0 fullad loaded");
        xm.showFullScreenAd(act, "");
        expect("2 fullad onVideoPlayStart", "2 fullad onADExposure", "2 fullad onVideoPlayEnd");
        assertTrue(printed.has("ad shown: gdt fullscreen 4101004001"));

        xm.loadFullScreenAd("xm_fullscreen", "ks", act, true, "ext");
        // ks loads its full-screen ad with landscape true and reports only "loaded", with none of
        // gdt's onADReceive.
        expect("0 fullad loaded");
        xm.showFullScreenAd(act, "");
        expect("2 fullad onVideoPlayStart", "2 fullad onVideoPlayEnd", "2 fullad onPageDismiss");
        assertTrue(printed.has("ad shown: ks fullscreen 5101004001 landscape"));
        xm.showFullScreenAd(act, "ks");
        // A shown full-screen ad is gone, so showing again reports no ad.
        expect("-1 fullad no ad");

        xm.loadFullScreenAd("yb_pos_101", "csj", act, true, "ext");
        // csj full-screen ads are refused.
        expect("-1 not support");
    }

    @Test
    public void j37_drawAndFeedAdsLoadOnKuaishouAndTheOthersRefuseThem() throws Exception {
        init(Constant.yb_adAppId, true, false, true, false);
        xm.loadDrawScreenAd("xm_draw", "ks", act, 1, "ext");
        expect("0 drawad loaded +holder");
        xm.showDrawScreenAd(act, "", box);
        expect("2 drawad onAdShow", "2 drawad onVideoPlayStart", "2 drawad onVideoPlayEnd");
        // Showing the draw ad adds one view to the box.
        assertEquals(1, box.getChildCount());
        assertTrue(printed.has("ad shown: ks draw 5101005001"));
        xm.showDrawScreenAd(act, "ks", box);
        // After its one show, the draw slot reports "1 drawad noad".
        expect("1 drawad noad");

        xm.loadFeedInfoAd("xm_feed", "ks", act, 1, 300, "ext");
        // Feed info and feed native ads on ks both load with a holder.
        expect("0 feed loaded +holder");
        xm.loadFeedNativeAd("xm_feed", "ks", act, 1, "ext");
        expect("0 fnative loaded +holder");

        xm.loadDrawScreenAd("yb_pos_101", "gdt", act, 1, "ext");
        // gdt refuses draw loads, draw shows and feed native loads alike.
        expect("-1 not support");
        xm.showDrawScreenAd(act, "gdt", box);
        expect("-1 not support");
        xm.loadFeedNativeAd("yb_pos_101", "gdt", act, 1, "ext");
        expect("-1 not support");
    }

    @Test
    public void j38_openWebViewLoadsTheH5PageAndKeepsLinksInsideOnlyWhenAsked() throws Exception {
        WebView web = new WebView(act);
        xm.openWebView(web, true);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("http://h5.example/h5/", shadowOf(web).getLastLoadedUrl());
        // With the flag true, the client takes over link loading and loads the link in the same
        // view itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h5.example/h5/next"));
        assertEquals("http://h5.example/h5/next", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://h5.example/h5/next");
        // On page finished it loads a javascript: URL into the page and prints the tracker line.
        assertEquals("javascript:function()", shadowOf(web).getLastLoadedUrl());
        assertTrue(printed.has("Tracker.onPageFinished(http://h5.example/h5/next)"));

        WebView plain = new WebView(act);
        xm.openWebView(plain, false);
        assertEquals("http://h5.example/h5/", shadowOf(plain).getLastLoadedUrl());
        // With the flag false, the same page is loaded but no client is set.
        assertNull(shadowOf(plain).getWebViewClient());
    }

    @Test
    public void beforeInitAndForUnknownModesOrPositionsTheCallerHearsAnError() throws Exception {
        xm.setCallback((code, flag, holder) -> results.add(code + " " + flag));
        // A callback set before any init reports at once that there are no models.
        expect("1 adsModeMap is null");
        xm.loadRewardVideoAds("yb_pos_101", "", act, false, "u1", "ext");   // adsInfoMap null
        // With no server answer stored, a load reports "1 server error".
        expect("1 server error");

        xm.initActivity(act, (c, m) -> results.add(c + " " + m));   // no init ran: no models will come
        expect("1 adsModeMap is null");
        xm.initApplication(act.getApplication(), "unknown_xmid", "LeftRightJump", new XMAvailableMode(true, true, true, true), (c, m) -> results.add(c + " " + m));
        // The server rejects an unknown xmid, and the error reaches the init callback.
        expect("1 unknown xmid");   // the server's error answer
        assertNull(xm.adsInfoMap);
        xm.initActivity(act, (c, m) -> results.add(c + " " + m));   // after the failed init: reported, not retried
        expect("1 adsModeMap is null");

        // Only ks is allowed this time.
        init(Constant.yb_adAppId, true, false, false, false);
        xm.loadRewardVideoAds("yb_pos_101", "gdt", act, false, "u1", "ext");   // a mode the server gave no app
        expect("1 server error");
        xm.showRewardVideoAds("gdt", act);
        // Showing a mode with no model reports the mode in the message.
        expect("1 adsMode null:gdt");
        xm.loadRewardVideoAds("no_such_pos", "", act, false, "u1", "ext");   // the server's error answer
        expect("1 server error");
        xm.showBanner("xm_banner", "", act, box, "ext");   // no ks position id there
        expect("1 server error");
    }

    @Test
    public void eachModelReportsAnIdItsSdkCannotReadAsALoadError() throws Exception {
        // xm_broken makes the server give ids that each SDK cannot read, and every model reports
        // "1 loaderror:message,code".
        init("xm_broken", true, true, true, true);
        xm.loadRewardVideoAds("yb_pos_101", "ks", act, false, "u1", "ext");
        expect("1 loaderror:invalid posId 0,40003");
        xm.loadRewardVideoAds("yb_pos_101", "gdt", act, false, "u1", "ext");
        expect("1 loaderror:invalid posId gdt-none,4001");
        xm.loadRewardVideoAds("yb_pos_101", "csj", act, false, "u1", "ext");
        expect("1 loaderror:invalid code id csj-none,40006");
        xm.loadRewardVideoAds("yb_pos_101", "fs", act, false, "u1", "ext");
        // fs still reports load start before its error.
        expect("2 onAdLoadStart", "1 loaderror:invalid adId fs-none,401");
    }

    @Test
    public void aPluginsFailedPreloadIsRetriedMaxRetryTimes() throws Exception {
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // An AppActivity is used as the activity for init, because showPlugin is reached through
        // AppActivity.
        act = app;
        init("xm_broken", true, true, true, true);
        // Plugin 101 leads to ad requests for yb_pos_101 under xm_broken, which fail.
        AppActivity.showPlugin(101);
        String ask = "ad server: /ad xm_broken yb_pos_101";
        // Splitting with -1 counts matches as pieces minus one; three means the first load plus
        // two retries.
        waitUntil(() -> printed.text().split(ask, -1).length - 1 == 3);   // the load and maxRetryTimes (2) retries
        // Waits a further 300 ms of real time and idles, then checks that no fourth request
        // appeared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, printed.text().split(ask, -1).length - 1);
    }
}
