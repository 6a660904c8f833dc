/*
 * Stand-in for Google Mobile Ads (AdMob), which no registry here serves. A load logs the unit id
 * (tag "AdMob") and fills with a blank ad, or fails when no unit id is set; show opens the blank
 * ad full-screen: a tap on it is a click, leaving it closes it.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd {
    private final Context context;
    private String adUnitId = "";
    private AdListener listener = new AdListener() {
    };

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdMob", "interstitial load " + adUnitId);
        // The real class throws without a unit id; this reports a failure.
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        } else {
            listener.onAdLoaded();
        }
    }

    public void show() {
        TextView blank = new TextView(context);
        blank.setText("Ad");
        blank.setGravity(Gravity.CENTER);
        blank.setOnClickListener(v -> listener.onAdClicked());
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(blank);
        dialog.setOnDismissListener(d -> listener.onAdClosed());
        dialog.show();
        listener.onAdOpened();
    }
}
