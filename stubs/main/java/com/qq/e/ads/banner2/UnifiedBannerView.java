// Stand-in for the GDT ad SDK's banner (com.qq.e.ads.banner2.UnifiedBannerView): a view that, once loaded,
// shows a placeholder (receive, exposure).
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import stubs.ads.AdStandIn;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdStandIn.post(() -> {
            if (!AdStandIn.readable(posId)) {
                listener.onNoAD(new AdError(4001, "invalid posId " + posId));
                return;
            }
            addView(AdStandIn.placeholder(getContext(), 0xFF1E6FFF, "gdt banner"), new LayoutParams(-1, -1));
            AdStandIn.shown("gdt banner " + posId);
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
