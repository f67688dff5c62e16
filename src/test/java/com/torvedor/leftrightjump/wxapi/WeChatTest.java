/*
 * Robolectric tests that call the game activity's WeChat entry points for login, page share, image
 * share and pay. They check what the app sends to the WeChat package as an activity start, and
 * what it reports back to the script layer as printed js_native_cb lines. Before each test the
 * server is started and an AppActivity is set up, so the static calls on AppActivity and WXApi
 * have an application behind them. WeChatApp.install makes WeChat look present, sent() takes the
 * outgoing request off the application's started-activity queue, and answer() feeds a WeChat
 * response back through a newly built WXEntryActivity. Each call is followed by idle() so that
 * work queued on the main looper has run before anything is asserted.
 */
package com.torvedor.leftrightjump.wxapi;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Constant;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubs.StandInServer;
import stubs.WeChatApp;
import testutil.Printed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 to J23: WeChat login, shares and pay through the real Open SDK, and WXEntryActivity's answers. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * Collects the printed output that the tests search with has() and text(), including the
     * js_native_cb lines.
     */
    @Rule
    public Printed printed = new Printed();
    /**
     * Gives the image tests a fresh directory for each test, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Used both to read the queue of started activities and as the context handed to WeChatApp.
     */
    private Application app;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        // setup() runs the activity's full create, start and resume, so the static WeChat calls
        // made later in each test have a live AppActivity behind them.
        Robolectric.buildActivity(AppActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the fake clock, so delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app sent to the WeChat app (an activity start in package com.tencent.mm). */
    private Intent sent() {
        // Each getNextStartedActivity call removes one intent, so starts aimed at other packages
        // are dropped and a later call only sees newer starts; null when nothing went to WeChat,
        // which the "sends nothing" tests rely on.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(WeChatApp.PACKAGE)) {
                return i;
            }
        }
        return null;
    }

    /** WeChat answering: its response delivered to WXEntryActivity through the SDK's message channel. */
    private WXEntryActivity answer(BaseResp resp) {
        // The response is wrapped in an intent addressed with the app id, and building
        // WXEntryActivity from that intent makes the activity handle it during its own create.
        Intent intent = WeChatApp.answer(app, Constant.wx_Appid, resp);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // Lets the callbacks the entry activity posts reach the printed output before the caller
        // asserts.
        idle();
        return entry;
    }

    private static void closes(WXEntryActivity entry) {
        // Moves the fake clock 400 ms, the delay after which the entry screen should finish;
        // idle() alone would not run a delayed task.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginAnswersMinusSevenWithoutWeChatElseHandsTheCode() throws Exception {
        // With WeChat not installed, login answers at once with -7 and nothing is sent.
        AppActivity.wechatAuthorize("x");
        idle();
        assertTrue(printed.has("js: js_native_cb(\"wechatAuthorize\",-7)"));

        WeChatApp.install(app);
        AppActivity.wechatAuthorize("x");
        idle();
        Intent req = sent();
        // Once WeChat is installed, the same call starts a WeChat activity that carries the auth
        // scope snsapi_userinfo.
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));

        SendAuth.Resp resp = new SendAuth.Resp();
        // The quote in the code checks escaping: c'1 reaches the script as 'c\'1'.
        resp.code = "c'1";
        WXEntryActivity entry = answer(resp);
        assertTrue(printed.has("js: js_native_cb(\"wechatAuthorize\",'c\\'1')"));
        // An answer within 500 ms (wall clock) of a login request closes the screen 400 ms later.
        closes(entry);
    }

    @Test
    public void pageShareNeedsWeChatThenSendsTitleUrlAndThumbAndHandsTheResult() throws Exception {
        // Without WeChat only a toast appears and no request is sent.
        AppActivity.wechatShare("http://h5.example/s", "Title", "Text", 1, "pkg");
        idle();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        WeChatApp.install(app);
        AppActivity.wechatShare("http://h5.example/s", "Title", "Text", 1, "pkg");
        idle();
        Bundle extras = sent().getExtras();
        assertEquals("Title", extras.getString("_wxobject_title"));
        assertEquals("http://h5.example/s", extras.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("Text", extras.getString("_wxobject_description"));
        assertEquals(1, extras.getInt("_wxapi_sendmessagetowx_req_scene"));
        // The thumbnail has to fit in 32768 bytes whatever picture is used.
        assertTrue(extras.getByteArray("_wxobject_thumbdata").length <= 32768);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // ERR_OK (0) comes back to the script as 1, the first pair in shareResultCodes.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        closes(answer(resp));
        assertTrue(printed.has("js: js_native_cb(\"wechatShare\",1)"));
    }

    @Test
    public void imageShareSendsTheImageWithASmallThumb() throws Exception {
        File png = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 1000x800 PNG is written so that shareWXImage has a file it can read and
            // shrink.
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WeChatApp.install(app);
        AppActivity.shareWXImage(png.getPath(), 0, "");
        idle();
        Bundle extras = sent().getExtras();
        assertTrue(extras.getByteArray("_wximageobject_imageData").length > 0);
        assertTrue(extras.getByteArray("_wxobject_thumbdata").length <= 32768);
        // Scene 0 is passed through as given, while the full image and the bounded thumbnail
        // travel as separate byte arrays.
        assertEquals(0, extras.getInt("_wxapi_sendmessagetowx_req_scene"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageShareOfAFileThatDoesNotDecodeSendsNothing() throws Exception {
        WeChatApp.install(app);
        AppActivity.shareWXImage(new File(folder.getRoot(), "none.png").getPath(), 0, "");
        idle();
        assertNull(sent());
    }

    @Test
    public void paySendsTheRequestAndABadOrderSendsNothing() throws Exception {
        WeChatApp.install(app);
        // An order with only partnerId starts no pay request.
        WXApi.handlePay("{\"partnerId\":\"p1\"}");
        idle();
        assertNull(sent());

        // The pay app id is read from the JSON key named by Constant.wx_Appid, which is why
        // WXPayConstants.WXPAYAPPID ends up as wxpay1.
        WXApi.handlePay("{\"" + Constant.wx_Appid + "\":\"wxpay1\",\"partnerId\":\"p1\",\"prepayId\":\"pp1\","
                + "\"nonceStr\":\"n1\",\"timeStamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}");
        idle();
        Intent pay = sent();
        // The pay request goes to WeChat's pay stub activity and carries the prepay id pp1.
        assertEquals(WeChatApp.PACKAGE + ".plugin.base.stub.WXPayEntryActivity", pay.getComponent().getClassName());
        assertEquals("pp1", pay.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("wxpay1", WXPayConstants.WXPAYAPPID);
    }

    @Test
    public void shareResultCodes() {
        // Built without an intent, so onResp is called directly for each response.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // Each pair is {errCode, value passed to the wechatShare callback}: 0 gives 1, -2 gives 2,
        // and both -4 and -3 give 3.
        int[][] codes = {{0, 1}, {-2, 2}, {-4, 3}, {-3, 3}};
        for (int[] c : codes) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = c[0];
            String answer = "js: js_native_cb(\"wechatShare\"," + c[1] + ")";
            // Splitting with limit -1 keeps trailing empty pieces, so the piece count is the
            // number of matches plus one even when the answer ends the text; Pattern.quote stops
            // the parentheses from acting as regex groups.
            int before = printed.text().split(java.util.regex.Pattern.quote(answer), -1).length;
            entry.onResp(resp);
            idle();
            // Each response adds exactly one matching answer.
            assertEquals(before + 1, printed.text().split(java.util.regex.Pattern.quote(answer), -1).length);
        }
    }

    @Test
    public void bmpToByteArrayKeepsUnderTheBound() {
        Bitmap big = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream full = new ByteArrayOutputStream();
        big.compress(Bitmap.CompressFormat.JPEG, 100, full);
        // A precondition: this bitmap at JPEG quality 100 is larger than the 5000-byte bound used
        // next.
        assertTrue(full.size() > 5000);
        // The result is non-empty and within the bound.
        byte[] small = WXApi.bmpToByteArray(big, 5000);
        assertTrue(small.length > 0 && small.length <= 5000);
        // When the bound equals the full-quality size, the result is exactly that size, so quality
        // is not lowered when the image already fits.
        assertEquals(full.size(), WXApi.bmpToByteArray(big, full.size()).length);
    }

    @Test
    public void bmpToByteArrayWithQualityLowersItUntilUnderTheBoundOrZero() throws Exception {
        Bitmap noisy = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A seeded random gives the same pixels on every run; OR-ing in 0xff000000 makes each
        // pixel opaque, and the noise keeps the JPEG from compressing small.
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < 200 * 200; i++) {
            noisy.setPixel(i % 200, i / 200, random.nextInt() | 0xff000000);
        }
        // On a thread of its own, so a loop that never ends fails the test instead of hanging it.
        FutureTask<Boolean> lowered = new FutureTask<>(() ->
                WXApi.bmpToByteArray(noisy.copy(Bitmap.Config.ARGB_8888, false), 10000, 100).length <= 10000
                        // No quality gets a JPEG under 100 bytes: the last one is returned.
                        && WXApi.bmpToByteArray(noisy, 100, 100).length > 100);
        Thread worker = new Thread(lowered);
        // A daemon thread does not keep the JVM alive if the loop never ends.
        worker.setDaemon(true);
        worker.start();
        // get throws TimeoutException after 20 s, which fails the test; a false result fails
        // assertTrue.
        assertTrue(lowered.get(20, TimeUnit.SECONDS));
    }
}
