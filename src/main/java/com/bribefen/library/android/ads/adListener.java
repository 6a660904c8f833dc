package com.bribefen.library.android.ads;

/**
 * The events of one interstitial, handed on by xFBAds and xAdmobAds.
 */
public interface adListener {
    void onAdLoaded();

    /**
     * This is an Object because AdMob passes an int code and xFBAds passes a message.
     */
    void onAdFailedToLoad(Object errorCode);

    void onAdOpened();

    void onAdClicked();

    void onAdLeftApplication();

    void onAdClosed();
}
