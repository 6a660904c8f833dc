/*
 * Tests of xFBAds and xAdmobAds under Robolectric. A shared adListener appends each event as a
 * word to a list, so one assertion checks both order and content. An interstitial that shows
 * appears as the latest Dialog; tapAndClose clicks its content and dismisses it, which should
 * produce the opened, clicked and closed events. Ad loads are read back from log lines under the
 * AudienceNetwork and AdMob tags.
 */
package com.bribefen.library.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The two ad helpers over the ad networks' stand-ins: what reaches the callback and the layout. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * A plain Activity run through setup; JUnit makes a new test instance per test, so each test
     * gets its own activity and event list.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> events = new ArrayList<>();

    /**
     * The error is an Object so both networks fit: the Audience Network test expects message text,
     * AdMob an int code.
     */
    final adListener recorder = new adListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailedToLoad(Object errorCode) { events.add("failed " + errorCode); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdLeftApplication() { events.add("left"); }
        public void onAdClosed() { events.add("closed"); }
    };

    /** Taps the interstitial that shows, then leaves it. */
    static void tapAndClose() {
        Dialog ad = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing; the first child of its content view is then clicked,
        // which counts as a tap on the ad.
        assertTrue(ad.isShowing());
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.dismiss();
        // Runs the posted dismiss work so onAdClosed has fired before events are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> loads(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void fbInterstitialShowsOnceLoaded() {
        xFBAds ads = new xFBAds(activity);
        ads.init();
        ads.showIntAd("fb-unit");
        // One load for the unit, and the interstitial shows with no callback passed in.
        assertEquals(List.of("interstitial load fb-unit"), loads("AudienceNetwork"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fbInterstitialHandsEveryEventToTheCallback() {
        xFBAds ads = new xFBAds(activity);
        ads.init();
        ads.showIntAdPro("fb-unit", recorder);
        tapAndClose();
        // An empty unit id fails to load, and that failure reaches the same callback after the
        // first ad's events.
        ads.showIntAdPro("", recorder);
        assertEquals(List.of("loaded", "opened", "clicked", "closed", "failed No placement id"), events);
    }

    @Test
    public void fbBannerIsOne50dpViewInTheLayoutFromOneRequest() {
        FrameLayout layout = new FrameLayout(activity);
        new xFBAds(activity).showBanner(layout, "banner-unit");
        assertEquals(1, layout.getChildCount());
        // The banner's height is 50 dp converted at the activity's density and rounded.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density),
                layout.getChildAt(0).getLayoutParams().height);
        assertEquals(List.of("banner load banner-unit: loaded"), loads("AudienceNetwork"));
    }

    @Test
    public void admobInterstitialHandsEveryEventToTheCallback() {
        xAdmobAds ads = new xAdmobAds(activity);
        ads.init();
        ads.showIntAdPro("admob-unit", recorder);
        tapAndClose();
        ads.showIntAdPro("", recorder);
        assertEquals(List.of("interstitial load admob-unit", "interstitial load "), loads("AdMob"));
        // onAdLeftApplication is not expected from the tap; the empty unit's failure reaches the
        // callback as code 1.
        assertEquals(List.of("loaded", "opened", "clicked", "closed", "failed 1"), events);
    }
}
