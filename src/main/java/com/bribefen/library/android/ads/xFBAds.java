/*
 * Wraps Audience Network ad calls around one activity. init starts the SDK. showIntAd and
 * showIntAdPro each build a fresh interstitial that shows itself once loaded and is destroyed
 * after closing or failing; the Pro variant also relays these events to a caller's callback.
 * showBanner adds a 50-high banner view to a given layout.
 */
package com.bribefen.library.android.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class xFBAds {

    /**
     * Used as the context for every interstitial and banner built here.
     */
    Activity activity;

    public xFBAds(Activity activity){
        this.activity = activity;
    }

    public void init(){
        // The show methods do not call this themselves.
        AudienceNetworkAds.initialize(activity);
    }

    public void showIntAd(String id) {
        // A new interstitial is built per call and shown as soon as it loads. Load errors are
        // ignored silently; a dismissed or failed interstitial is destroyed.
        final InterstitialAd interstitialAd = new InterstitialAd(activity, id);
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.destroy();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                interstitialAd.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(listener)
                        .build());
    }

    /**
     * Follows the same flow as showIntAd but relays events to callback. onAdLoaded fires just
     * before show and onAdOpened fires when the ad is displayed. onAdClosed or onAdFailedToLoad
     * fires before the ad is destroyed, and onAdClicked fires on a click. Impressions are not
     * relayed.
     */
    public void showIntAdPro(String id, final adListener callback) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity, id);
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                callback.onAdOpened();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                callback.onAdClosed();
                interstitialAd.destroy();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Only the error's message text reaches the callback.
                callback.onAdFailedToLoad(adError.getErrorMessage());
                interstitialAd.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                callback.onAdLoaded();
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                callback.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(listener)
                        .build());
    }

    public void showBanner(FrameLayout fl, String id) {
        // A new banner view is built on each call, so calling this twice on the same layout adds
        // two banners.
        AdView ad = new AdView(activity, id, AdSize.BANNER_HEIGHT_50);

        // Load the ad and add it to the frame layout
        ad.loadAd();
        // The view is attached right after the load starts, with no listener, so it sits in the
        // layout whether or not an ad fills it.
        fl.addView(ad);
    }
}
