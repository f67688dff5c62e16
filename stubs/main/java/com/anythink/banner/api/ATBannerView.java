// Stand-in for TopOn's banner view: loading answers at once on the main looper and draws a placeholder
// (an orange "Banner ad" strip; a tap on it is a click, its "X" corner is the close button).
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import stubs.ads.AdStandIn;

public class ATBannerView extends FrameLayout {
    private String unitId;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only a null or empty unit id fails in this stub and every other id loads,
                // whereas the real SDK requests an ad from its servers and can fail for other
                // reasons.
                if (unitId == null || unitId.isEmpty()) {
                    listener.onBannerFailed(new AdError("empty placement id"));
                    return;
                }
                final ATAdInfo info = new ATAdInfo(unitId);
                View ad = AdStandIn.placeholder(getContext(), Color.rgb(255, 152, 0), "Banner ad");
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBannerClicked(info);
                    }
                });
                TextView close = new TextView(getContext());
                close.setText("X");
                close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBannerClose(info);
                    }
                });
                removeAllViews();
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
                listener.onBannerLoaded();
                listener.onBannerShow(info);
            }
        });
    }
}
