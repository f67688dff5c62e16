/*
 * Builds AppActivity as the manifest launches it and checks the start: the flash image, the
 * phone-state permission request and what its answer sets off, then the splash activity; and the
 * config fetch, which completes off the main thread and so is waited on, with failures steered by
 * the standin.config system property.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import testutil.Printed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 the start, J4 the app config, through the app as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public Printed printed = new Printed();

    @Test
    public void startShowsFlashThenSplashAndAsksPhoneState() {
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(View.VISIBLE, app.flashimg.getVisibility());
        assertNotNull(app.wxapi);

        ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // A denied answer still goes on to the tracking set-up.
        app.onRequestPermissionsResult(1001, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(printed.has("Tracking.initWithKeyAndChannelId"));

        // Moves the looper clock 1.5 s so the delayed step runs, hiding the flash image and
        // starting the splash with the native splash placement.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, app.flashimg.getVisibility());
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashAdShowActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Constant.tPNativeKp, splash.getStringExtra("unitId"));
    }

    @Test
    public void configIsFetchedJoinedAndDecoded() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.getconfig();
        // Polls jsonresult up to 100 times at 50 ms, about 5 s, since getconfig fills it from
        // another thread.
        for (int i = 0; i < 100 && AppActivity.jsonresult == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("wx0123456789abcdef", AppActivity.jsonresult.getString("WX_Appid"));
        AppActivity.getAppConfig("x");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printed.text(), printed.has("js: js_native_cb(\"getAppConfig\",{\"appid\":\"a5f0c3b2d1e4f\""));
    }

    @Test
    public void aNonZeroCodeKeepsTheOldConfigAndNoJsonToasts() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // jsonresult is static and can hold an earlier test's config, so it is cleared to see
        // whether the failing fetch sets it.
        AppActivity.jsonresult = null;
        try {
            System.setProperty("standin.config", "error");
            AppActivity.getconfig();
            Thread.sleep(1000);
            assertEquals(null, AppActivity.jsonresult);
            System.setProperty("standin.config", "broken");
            AppActivity.getconfig();
            Thread.sleep(1000);
            // The toast for a reply that is not JSON is posted to the main looper, so it shows
            // only after idle().
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("网络数据异常", ShadowToast.getTextOfLatestToast());
        } finally {
            // Cleared in finally so later tests fetch the normal config.
            System.clearProperty("standin.config");
        }
    }
}
