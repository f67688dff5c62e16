// Stand-in for TopOn's native ad loader: a request answers at once on the main looper and puts one ad
// in the placement's cache, which getNativeAd takes out (null while it is empty).
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

public class ATNative {
    private static final Map<String, NativeAd> cache = new HashMap<>();
    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void makeAdRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    listener.onNativeAdLoadFail(new AdError("empty placement id"));
                    return;
                }
                cache.put(placementId, new NativeAd(context, placementId));
                listener.onNativeAdLoaded();
            }
        });
    }

    public NativeAd getNativeAd() {
        return cache.remove(placementId);
    }
}
