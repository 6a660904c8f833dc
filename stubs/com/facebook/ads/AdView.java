/*
 * Stand-in for Meta Audience Network, which no registry here serves: a blank banner, as wide as
 * its parent and as high as its AdSize. A load logs the placement id (tag "AudienceNetwork").
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.DKGRAY);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(adSize.height * context.getResources().getDisplayMetrics().density)));
    }

    public void loadAd() {
        // Only logs; the real one requests an ad.
        Log.i("AudienceNetwork", "banner load " + placementId + ": loaded");
    }
}
