// Stand-in for the GDT ad SDK's splash (com.qq.e.ads.splash.SplashAD): fetchAdOnly answers at once; the
// show puts a placeholder in the container (present, exposure, dismissed).
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import stubs.ads.AdStandIn;

public class SplashAD {
    private final String posId;
    private final SplashADListener listener;

    /**
     * The activity and fetchDelay are ignored here; in the GDT SDK, fetchDelay is the time allowed
     * for fetching the ad.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        AdStandIn.post(() -> {
            if (AdStandIn.readable(posId)) {
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
            } else {
                listener.onNoAD(new AdError(4001, "invalid posId " + posId));
            }
        });
    }

    public void showAd(ViewGroup container) {
        container.addView(AdStandIn.placeholder(container.getContext(), 0xFF1E6FFF, "gdt splash"),
                new ViewGroup.LayoutParams(-1, -1));
        AdStandIn.post(() -> {
            AdStandIn.shown("gdt splash " + posId);
            listener.onADPresent();
            listener.onADExposure();
            listener.onADDismissed();
        });
    }
}
