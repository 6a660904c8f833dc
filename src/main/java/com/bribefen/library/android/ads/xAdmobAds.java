package com.bribefen.library.android.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * Thin wrapper over AdMob ads, bound to one activity, the twin of xFBAds.
 */
public class xAdmobAds {

    Activity activity;

    public xAdmobAds(Activity activity){
        this.activity = activity;
    }

    public void init(){
        // Must run before any ad is requested through this class.
        MobileAds.initialize(activity);
    }

    /**
     * Loads an interstitial for the unit id and shows it once loaded. Every event is forwarded
     * to the callback, which must not be null.
     */
    public void showIntAdPro(String id, final adListener callback) {
        // Each call creates a new InterstitialAd, so every call requests and shows its own ad.
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(id);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onAdLoaded();
                // The callback hears onAdLoaded before show, so it runs ahead of onAdOpened.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The int code reaches adListener boxed as an Integer; a failed load is never
                // shown.
                callback.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                callback.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                callback.onAdClicked();
            }

            @Override
            public void onAdLeftApplication() {
                callback.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                callback.onAdClosed();
            }
        });
        // The listener is set before loading, so even an immediate result reaches the callback.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
