/*
 * Runs the TopOn ad flows through AppActivity's bridge and TopOnAdHelp with ad classes that load
 * at once and draw labelled placeholder views: splash, rewarded video, banner, video and image
 * interstitials, the native banner and the native renderer. Tests find an ad by its label in the
 * view tree, click it and move the main looper clock on so timed plays end, then check the views,
 * the js_native_cb answers and the printed reports.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.splashad.api.ATSplashAd;
import com.torvedor.leftrightjump.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import stubs.StandInServer;
import testutil.Printed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 and J16 to J19: the TopOn ads as AppActivity and TopOnAdHelp run them. */
@RunWith(RobolectricTestRunner.class)
public class TopOnAdsTest {
    @Rule
    public Printed printed = new Printed();

    /** The activity TopOnAdHelp shows its ads in (it keeps the first one it saw). */
    private AppActivity host;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        Robolectric.buildActivity(AppActivity.class).setup();
        // The start preloads every ad (reloadAd); let any ad still playing end.
        advance(2000);
        host = TopOnAdHelp.activity;
    }

    /**
     * Moves the main looper clock forward and runs every task falling due, such as an ad's delayed
     * play end.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pattern.quote makes the brackets and quotes in part literal, and limit -1 keeps trailing
     * empty pieces, so n matches give n + 1 pieces: x in axbx splits into a, b and an empty piece,
     * count 2.
     */
    private int count(String part) {
        return printed.text().split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** The topmost view showing that text (ads an earlier test left on screen lie beneath). */
    private static View find(View root, String text) {
        // A match deeper or later in the tree overwrites this one, so the last match in drawing
        // order, the view on top, is returned.
        View found = root instanceof TextView && text.contentEquals(((TextView) root).getText()) ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View inner = find(((ViewGroup) root).getChildAt(i), text);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    /**
     * The splash closes when its countdown runs out and not a second sooner, at once on Skip, and,
     * with an empty placement, once the failed load posted to the looper has run.
     */
    @Test
    public void splashClosesOnTimeOverSkipAndNoAd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashAdShowActivity.class);
        SplashAdShowActivity splash = Robolectric.buildActivity(SplashAdShowActivity.class, intent).setup().get();
        FrameLayout container = splash.findViewById(R.id.native_splash_view);
        assertNotNull(find(container, "Splash ad"));
        advance(ATSplashAd.COUNTDOWN_MS - 1000);
        assertFalse(splash.isFinishing());
        advance(1000);
        assertTrue(splash.isFinishing());

        splash = Robolectric.buildActivity(SplashAdShowActivity.class, intent).setup().get();
        find(splash.findViewById(R.id.native_splash_view), "Skip").performClick();
        assertTrue(splash.isFinishing());

        String placement = Constant.tPNativeKp;
        // The placement is a static field read by other tests, hence the restore in finally.
        Constant.tPNativeKp = "";
        try {
            splash = Robolectric.buildActivity(SplashAdShowActivity.class, intent).setup().get();
            idle();
            assertTrue(splash.isFinishing());
        } finally {
            Constant.tPNativeKp = placement;
        }
    }

    @Test
    public void rewardedVideoShowsWhenReadyElseLoads() {
        // Code 2 was already sent during the start's preload, before the test asked for any video.
        assertTrue(printed.has("js: js_native_cb(\"tPVideo\",2)"));
        AppActivity.tPVideo("p", "n");
        idle();
        // The rewarded placeholder lies on the host's decor view, so the search starts there.
        View ad = find(host.getWindow().getDecorView(), "Rewarded video");
        assertNotNull(ad);
        assertTrue(printed.has("OpenInstall.reportEffectPoint(ad_video_show, 1)"));

        // While it plays no ad is ready: the call loads one and answers 2.
        int loaded = count("js: js_native_cb(\"tPVideo\",2)");
        AppActivity.tPVideo("p", "n");
        idle();
        assertEquals(loaded + 1, count("js: js_native_cb(\"tPVideo\",2)"));

        int finished = count("js: js_native_cb(\"tPVideo\",1)");
        // A click answers 3 before the play ends.
        ad.performClick();
        idle();
        assertTrue(printed.has("js: js_native_cb(\"tPVideo\",3)"));
        // After PLAY_MS the play has ended and its view is gone.
        advance(ATRewardVideoAd.PLAY_MS);
        assertNull(ad.getParent());
        // Play end, reward and close answer 1 once between them.
        assertEquals(finished + 1, count("js: js_native_cb(\"tPVideo\",1)"));
        assertTrue(printed.has("OpenInstall.reportEffectPoint(ad_video, 1)"));
        assertTrue(printed.has("AppLog.onEventV3(video_play_clicks, {\"video_type\":\"event_ad_video\",\"count\":1})"));
    }

    /**
     * Show lays the banner across the bottom of the host's frame layout and hide makes it GONE; a
     * later show reuses the same view and makes it visible whatever the placement argument; the X
     * detaches it, and the next show lays one again.
     */
    @Test
    public void bannerShowsHidesShowsAgainAndCloses() {
        AppActivity.tPBannerShow2("banner1", "n");
        idle();
        View banner = host.mBannerView;
        assertSame(host.mFrameLayout, banner.getParent());
        assertNotNull(find(banner, "Banner ad"));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // topMargin is screen height minus banner height, so the bottom edges meet: 1920 and 150
        // give 1770.
        assertEquals(host.getResources().getDisplayMetrics().heightPixels - lp.height, lp.topMargin);
        AppActivity.tPBannerHind("banner1", "n");
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        AppActivity.tPBannerShow2("banner2", "n");
        idle();
        assertSame(banner, host.mBannerView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        find(banner, "X").performClick();
        // No idle() is needed: ATBannerView calls the close listener inside the click, and the app
        // detaches the banner in that callback.
        assertNull(banner.getParent());
        // A show after the close lays a banner again.
        AppActivity.tPBannerShow2("banner3", "n");
        idle();
        assertSame(host.mFrameLayout, host.mBannerView.getParent());
    }

    /**
     * Each interstitial reports its show, answers 3 on a click and 1 once the play has ended and
     * the ad closed, and reports the finished view; advance(1000) matches ATInterstitial's PLAY_MS
     * of 1000.
     */
    @Test
    public void interstitialsAnswerClickAndCloseAndReport() {
        AppActivity.tpInterstitialAdShow("p", "n");
        idle();
        assertTrue(printed.has("OpenInstall.reportEffectPoint(ad_insert_show, 1)"));
        assertTrue(printed.has("WhalerGameHelper.adShow(event_insert_video, event_insert_video, event_insert_video, {})"));
        View ad = find(host.getWindow().getDecorView(), "Interstitial ad");
        ad.performClick();
        advance(1000);
        assertNull(ad.getParent());
        assertTrue(printed.has("js: js_native_cb(\"tpInterstitialAdShow\",3)"));
        assertTrue(printed.has("js: js_native_cb(\"tpInterstitialAdShow\",1)"));
        assertTrue(printed.has("OpenInstall.reportEffectPoint(ad_insertvideo, 1)"));
        assertTrue(printed.has("WhalerGameHelper.adShowEnd(event_insert_video, event_insert_video, success, event_insert_video, {})"));

        AppActivity.tpInterstitialImgAdShow("p", "n");
        idle();
        ad = find(host.getWindow().getDecorView(), "Interstitial ad");
        ad.performClick();
        advance(1000);
        assertTrue(printed.has("js: js_native_cb(\"tpInterstitialImgAdShow\",3)"));
        assertTrue(printed.has("OpenInstall.reportEffectPoint(ad_insertimg, 1)"));
        assertTrue(printed.has("js: js_native_cb(\"tpInterstitialImgAdShow\",1)"));
        assertNull(ad.getParent());
    }

    /**
     * The native banner takes 36% of the screen height, truncated, at the bottom: 1920 gives (int)
     * 691.2 = 691 and topMargin 1229. Its X only detaches it, keeping anyThinkNativeAdView, so the
     * next show adds the same view back; hiding drops the reference and detaches it.
     */
    @Test
    public void nativeBannerLaysOverBottomClosesAndIsDestroyed() {
        AppActivity.tPNativeBannerShow("p", "n");
        idle();
        View ad = TopOnAdHelp.anyThinkNativeAdView;
        assertSame(host.mFrameLayout, ad.getParent());
        int height = TopOnAdHelp.getDisplayMetrics().heightPixels;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ad.getLayoutParams();
        assertEquals((int) (height * 0.36), lp.height);
        assertEquals(height - lp.height, lp.topMargin);
        assertEquals("Native ad", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("TopOn stand-in", ((TextView) ad.findViewById(R.id.native_ad_from)).getText().toString());

        find(ad, "X").performClick();
        assertNull(ad.getParent());
        AppActivity.tPNativeBannerShow("p", "n");
        idle();
        assertSame(host.mFrameLayout, ad.getParent());

        AppActivity.tPNativeBannerHind("p", "n");
        idle();
        assertNull(TopOnAdHelp.anyThinkNativeAdView);
        assertNull(ad.getParent());
        assertTrue(printed.has("AppLog.onEventV3(video_play_clicks, {\"video_type\":\"event_stream\",\"count\":1})"));
    }

    /**
     * A plain native ad registers five click views; an express ad registers none, hides the title
     * and puts its own media view in the content image area.
     */
    @Test
    public void nativeRenderExpressAdShowsOnlyItsMediaView() {
        final View media = new View(host);
        CustomNativeAd express = new CustomNativeAd("p") {
            @Override
            public boolean isNativeExpress() {
                return true;
            }

            @Override
            public View getAdMediaView(FrameLayout container, int width) {
                return media;
            }
        };
        NativeDemoRender render = new NativeDemoRender(host);
        render.renderAdView(render.createView(host, 0), new CustomNativeAd("p"));
        assertEquals(5, render.getClickView().size());
        render = new NativeDemoRender(host);
        View view = render.createView(host, 0);
        render.renderAdView(view, express);
        assertTrue(render.getClickView().isEmpty());
        assertEquals(View.GONE, view.findViewById(R.id.native_ad_title).getVisibility());
        assertSame(view.findViewById(R.id.native_ad_content_image_area), media.getParent());
    }
}
