/*
 * Stand-in for Meta Audience Network, which no registry here serves. A load logs the placement id
 * (tag "AudienceNetwork") and fills with a blank ad, or fails when the id is empty; show opens
 * the blank ad full-screen: a tap on it is a click, leaving it dismisses it. destroy drops the
 * listener.
 */
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        Log.i("AudienceNetwork", "interstitial load " + placementId);
        // Answers synchronously, unlike the real SDK; withAdListener must come first.
        if (placementId == null || placementId.isEmpty()) {
            listener.onError(this, new AdError("No placement id"));
        } else {
            listener.onAdLoaded(this);
        }
    }

    public boolean show() {
        TextView blank = new TextView(context);
        blank.setText("Ad");
        blank.setGravity(Gravity.CENTER);
        blank.setOnClickListener(v -> listener.onAdClicked(this));
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(blank);
        dialog.setOnDismissListener(d -> listener.onInterstitialDismissed(this));
        dialog.show();
        // onLoggingImpression is never called here, unlike the real SDK.
        listener.onInterstitialDisplayed(this);
        return true;
    }

    public void destroy() {
        listener = null;
    }

    public class LoadConfigBuilder {
        public LoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            listener = adListener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig();
        }
    }

    public static class LoadConfig {
    }
}
