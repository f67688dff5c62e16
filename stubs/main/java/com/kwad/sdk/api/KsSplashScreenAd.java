// Stand-in for a Kuaishou splash ad (com.kwad.sdk.api.KsSplashScreenAd): as a view or a support Fragment,
// a placeholder that, once shown, runs show start and show end.
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import stubs.ads.AdStandIn;

public class KsSplashScreenAd {
    private final long posId;

    KsSplashScreenAd(long posId) {
        this.posId = posId;
    }

    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        play(posId, listener);
        return AdStandIn.placeholder(context, 0xFFFF5000, "ks splash");
    }

    public Fragment getFragment(SplashScreenAdInteractionListener listener) {
        SplashFragment fragment = new SplashFragment();
        fragment.posId = posId;
        fragment.listener = listener;
        return fragment;
    }

    static void play(final long posId, final SplashScreenAdInteractionListener listener) {
        AdStandIn.post(() -> {
            AdStandIn.shown("ks splash " + posId);
            listener.onAdShowStart();
            listener.onAdShowEnd();
        });
    }

    /** The splash as a Fragment: its view is the placeholder, shown when the fragment creates it. */
    public static class SplashFragment extends Fragment {
        long posId;
        SplashScreenAdInteractionListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            play(posId, listener);
            return AdStandIn.placeholder(inflater.getContext(), 0xFFFF5000, "ks splash");
        }
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String msg);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();
    }
}
