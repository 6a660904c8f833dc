/*
 * Stand-in for Google Mobile Ads (AdMob), which no registry here serves: only what xAdmobAds
 * calls. It reaches no ad server; see InterstitialAd.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty here; the real call starts the SDK.
     */
    public static void initialize(Context context) {
    }
}
