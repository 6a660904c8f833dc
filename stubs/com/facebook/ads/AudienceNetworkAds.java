/*
 * Stand-in for Meta Audience Network, which no registry here serves. It reaches no ad server;
 * see InterstitialAd and AdView.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Empty here; the real call starts the SDK.
     */
    public static void initialize(Context context) {
    }
}
