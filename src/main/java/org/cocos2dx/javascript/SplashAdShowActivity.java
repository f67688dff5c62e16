/*
 * Shows a splash ad in a title-less full-screen activity and closes the activity when the ad ends.
 * onCreate inflates the layout, finds the container and builds an ATSplashAd whose listener
 * finishes the activity on a no-ad error, dismiss, skip or time-over, and only logs the other
 * events. onDestroy releases the ad held in mSplashAd, and every touch goes to the applog Tracker
 * before normal dispatch.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.FrameLayout;

import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.bytedance.applog.tracker.Tracker;
import com.torvedor.leftrightjump.R;

import java.util.HashMap;
import java.util.Map;

public class SplashAdShowActivity extends Activity {

    ATSplashAd mSplashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_native_splash);

        final FrameLayout splashContainer = findViewById(R.id.native_splash_view);

        Map<String, Object> settings = new HashMap<>();
        //build param
        settings.put("tt_image_width", getResources().getDisplayMetrics().widthPixels);
        settings.put("tt_image_height", getResources().getDisplayMetrics().heightPixels);

        // The ad is placed into splashContainer under the placement id in Constant.tPNativeKp.
        mSplashAd = new ATSplashAd(this, splashContainer, Constant.tPNativeKp,null,new ATSplashAdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("SplashActivity", "Develop callback loaded");
            }

            @Override
            public void onNoAdError(com.anythink.core.api.AdError adError) {
                Log.i("NativeSplashActivity", "Develop callback onNoAdError :" + adError);
                // Finishing here keeps the user from being left on an empty container when no ad
                // can be shown.
                finish();
            }

            @Override
            public void onAdShow(com.anythink.core.api.ATAdInfo atAdInfo) {
                Log.i("NativeSplashActivity", "Develop callback onAdShow:" + atAdInfo.toString());
            }

            @Override
            public void onAdClick(com.anythink.core.api.ATAdInfo atAdInfo) {
                Log.i("NativeSplashActivity", "Develop callback onAdClick:" + atAdInfo.toString());
            }

            @Override
            public void onAdDismiss(com.anythink.core.api.ATAdInfo atAdInfo) {
                Log.i("NativeSplashActivity", "Develop callback onAdDismiss"+ atAdInfo.toString());
                // Dismiss, skip and time-over all end the activity the same way.
                finish();
            }

            public void onAdSkip() {
                Log.i("NativeSplashActivity", "Develop callback onAdSkip");
                finish();
            }

            public void onAdTimeOver() {
                Log.i("NativeSplashActivity", "Develop callback onAdTimeOver");
                finish();
            }

            @Override
            public void onAdTick(long millisUntilFinished) {
                Log.i("NativeSplashActivity", "Develop callback onAdTick:"+millisUntilFinished);
            }
        });
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the ad whichever callback ended the activity.
        if (mSplashAd != null) {
            mSplashAd.onDestory();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The Tracker sees every event first, while the return value still comes from the normal
        // dispatch.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
