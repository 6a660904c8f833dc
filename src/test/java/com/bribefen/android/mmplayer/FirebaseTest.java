/*
 * Robolectric tests of the push and analytics paths. A RemoteMessage built from a Bundle goes
 * straight to a newly created xFirebaseMessagingService, and the posted notification is read back
 * from the shadow NotificationManager, with each PendingIntent unwrapped to the Intent it would
 * fire. RecordingAnalytics, installed by the class-level @Config, takes the place of
 * FirebaseAnalytics.logEvent for every test, so logged events land in a static list that the
 * analytics test clears before use. The notificationActions test starts MainActivity with a value
 * extra, as a button tap would, and collects what the callback hands on.
 */
package com.bribefen.android.mmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirebaseTest.RecordingAnalytics.class)
public class FirebaseTest {

    /** Records each event that reaches FirebaseAnalytics.logEvent. */
    @Implements(FirebaseAnalytics.class)
    public static class RecordingAnalytics {
        /**
         * Static, so it outlives each shadow instance and every test; a test that reads it must
         * clear it first.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        public void logEvent(String name, Bundle params) {
            // Bundle.toString prints keys and values, so one string holds both the event name and
            // its parameters, and a test can compare it with an expected Bundle's toString.
            events.add(name + " " + params);
        }
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void push(Bundle message) {
        // Each push goes to a new service instance, built through Robolectric so its onCreate has
        // run before onMessageReceived.
        Robolectric.buildService(xFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
    }

    static Intent target(PendingIntent pendingIntent) {
        // The saved intent is the one the PendingIntent would fire, so component, action, data and
        // extras can be checked without sending it.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void aPushPostsItsNotificationWithAButtonPerButtonKey() {
        Bundle message = new Bundle();
        // With these notification keys set, the message carries a title and body and a
        // notification is posted; the data-only test leaves them out and expects none.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New video");
        message.putString("gcm.n.body", "Tap to watch");
        // Each key of the form #button.name|target should become one action; the expected list
        // shows that a target ending in .class names an activity of this package, a target with a
        // scheme opens a VIEW intent, and an unknown class or a bare word falls back to
        // MainActivity.
        message.putString("#button.watch|player.class", "v1");
        message.putString("#button.site|https://example.com/page", "v2");
        message.putString("#button.lost|Nowhere.class", "v3");
        message.putString("#button.home|elsewhere", "v4");
        push(message);

        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Default", notification.getChannelId());
        assertEquals("New video", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to watch", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = target(notification.contentIntent);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The content intent carries the whole data payload as key=value text, so one key is
        // enough to show that it arrived.
        assertTrue(tap.getStringExtra("notificationData").contains("#button.watch|player.class=v1"));

        // Each entry is the upper-cased button name, its target (short class name, or action and
        // data), then the value extra; the site button's URL gains ?data= followed by its value.
        assertEquals(List.of(
                "HOME .MainActivity v4",
                "LOST .MainActivity v3",
                "SITE android.intent.action.VIEW https://example.com/page?data=v2 v2",
                "WATCH .player v1"), buttons(notification));

        // A second push before the first is tapped: its tap and buttons carry its own data.
        message.putString("#button.watch|player.class", "v5");
        // The same Bundle with only the watch value changed; the checks below pass only if the
        // PendingIntents now carry v5 rather than the extras of the first push.
        push(message);
        notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertTrue(target(notification.contentIntent).getStringExtra("notificationData").contains("#button.watch|player.class=v5"));
        assertTrue(buttons(notification).contains("WATCH .player v5"));
    }

    static List<String> buttons(Notification notification) {
        List<String> buttons = new ArrayList<>();
        for (int i = 0; i < NotificationCompat.getActionCount(notification); i++) {
            Notification.Action action = notification.actions[i];
            Intent intent = target(action.actionIntent);
            // Activity buttons have a component; URL buttons have none and are told apart by
            // action and data instead.
            String where = intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getData();
            buttons.add(action.title + " " + where + " " + intent.getStringExtra("value"));
        }
        // Sorted by natural string order, so the order in which the message yields its keys does
        // not matter.
        buttons.sort(null);
        return buttons;
    }

    @Test
    public void aDataOnlyPushShowsNothing() {
        Bundle message = new Bundle();
        message.putString("#button.watch|player.class", "v1");
        push(message);
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void notificationActionsHandOnTheButtonValue() {
        List<String> received = new ArrayList<>();
        // Valid JSON, no extra at all, and text that is not JSON; only the first may reach the
        // callback, and the other two must be dropped without throwing.
        for (String value : new String[]{"{\"id\":7}", null, "not json"}) {
            Intent intent = new Intent().putExtra("value", value);
            // setup runs MainActivity through create, start and resume, with this intent as the
            // one getIntent returns.
            Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            new xFirebase(activity).notificationActions(data -> received.add(data.toString()));
        }
        assertEquals(List.of("{\"id\":7}"), received);

        // The listener is expected to call back at once, so its entry is in the list before the
        // assertion.
        new xFirebase(Robolectric.buildActivity(MainActivity.class).setup().get()).notificationListener(() -> received.add("received"));
        assertEquals(List.of("{\"id\":7}", "received"), received);
    }

    @Test
    public void logAnalyticsLogsOneSelectContentEventWithEveryKey() throws Exception {
        RecordingAnalytics.events.clear();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two objects and a nested array; the nested array adds nothing, the later n:true replaces
        // the earlier n:1, and every value is logged as a string.
        new xFirebase(activity).logAnalytics(new JSONArray("[{\"screen\":\"player\",\"n\":1},[2],{\"n\":true}]"));
        // All keys go into one logEvent call, not one call per element.
        assertEquals(1, RecordingAnalytics.events.size());
        assertTrue(RecordingAnalytics.events.get(0).startsWith(FirebaseAnalytics.Event.SELECT_CONTENT + " "));
        Bundle expected = new Bundle();
        expected.putString("screen", "player");
        expected.putString("n", "true");
        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT + " " + expected, RecordingAnalytics.events.get(0));
    }
}
