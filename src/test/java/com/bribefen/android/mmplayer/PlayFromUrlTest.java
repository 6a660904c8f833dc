/*
 * Robolectric tests of the Play-from-URL dialog, reached the way the app reaches it: open builds
 * MainActivity, takes the intent it started, builds playfromURL from that intent and idles a
 * second so the dialog and its first Snackbar appear. The form is read by child position inside
 * the dialog's custom view, so field and part depend on layout order. Tests click views and dialog
 * buttons directly and read results from the started-activity queue, EditText errors, radio text
 * colours and the newest Snackbar in the content view.
 */
package com.bribefen.android.mmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayFromUrlTest {
    /**
     * Set by open; every test calls open before using these three.
     */
    playfromURL screen;
    AlertDialog dialog;
    LinearLayout form;

    /** Starts the app at MainActivity and opens the screen it starts, as Android would. */
    void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts the screen and finishes in onCreate, so after setup it is already
        // finishing and the started intent waits on its shadow.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(playfromURL.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(playfromURL.class, next).setup().get();
        // Idling lets whatever the screen posted to the main looper run before the dialog is
        // looked up.
        idle(1);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // AppCompat places a custom view inside the frame with id custom; its first child is the
        // form's LinearLayout.
        form = (LinearLayout) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    static void idle(long seconds) {
        // Advances Robolectric's paused main looper by this much clock time, running any delayed
        // posts that fall due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    EditText field(int index) {
        return (EditText) form.getChildAt(index);
    }

    /** The URL field, the Player Options box, the engines, the Developer Options box, the header block. */
    View part(int index) {
        return form.getChildAt(index);
    }

    /** Types the URL, and the header under Developer Options. */
    void fill(String url, String headerKey, String headerValue) {
        field(0).setText(url);
        // Clicking the Developer Options toggle opens the header block first, as a user would
        // before typing in it.
        part(3).performClick();
        // The header block's first child holds the key field, then the value field.
        LinearLayout headerFields = (LinearLayout) ((ViewGroup) part(4)).getChildAt(0);
        ((EditText) headerFields.getChildAt(0)).setText(headerKey);
        ((EditText) headerFields.getChildAt(1)).setText(headerValue);
    }

    String snackbarText() {
        ViewGroup root = screen.findViewById(android.R.id.content);
        // Reads the last child of the content view, which is where the newest Snackbar sits while
        // it shows.
        Snackbar.SnackbarLayout bar = (Snackbar.SnackbarLayout) root.getChildAt(root.getChildCount() - 1);
        return ((TextView) bar.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void opensDialogWithClipboardTextPasted() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Set before open, since the dialog is expected to paste the clipboard into the URL field
        // when it appears.
        clipboard.setPrimaryClip(ClipData.newPlainText("url", "https://example.com/live.m3u8"));
        open();
        assertTrue(dialog.isShowing());
        assertEquals("Play from URL", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("https://example.com/live.m3u8", field(0).getText().toString());
    }

    @Test
    public void playerOptionsShowEnginesAndPickingOneRecoloursAndReports() {
        open();
        RadioGroup engines = (RadioGroup) part(2);
        assertEquals(View.GONE, engines.getVisibility());
        // Before any click, the first engine is checked and a Snackbar already names it.
        assertTrue(((RadioButton) engines.getChildAt(0)).isChecked());
        assertEquals("Selected : Google Engine Player", snackbarText());

        part(1).performClick();
        assertEquals(View.VISIBLE, engines.getVisibility());
        String[] names = {"Google Engine Player", "Android Engine Player", "Web Engine Player"};
        // Picks from last to first so each pick changes the checked button; the picked one turns
        // gray, the others light gray, and a Snackbar names it.
        for (int picked = 2; picked >= 0; picked--) {
            engines.getChildAt(picked).performClick();
            idle(1);
            assertEquals("Selected : " + names[picked], snackbarText());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == picked ? Color.GRAY : Color.LTGRAY, ((RadioButton) engines.getChildAt(i)).getCurrentTextColor());
            }
        }

        part(1).performClick();
        // Idled before the check, so a delayed hide has run; the show above was checked at once.
        idle(1);
        assertEquals(View.GONE, engines.getVisibility());
    }

    @Test
    public void developerOptionsShowAndHideHeaderFields() {
        open();
        View header = part(4);
        assertEquals(View.GONE, header.getVisibility());
        part(3).performClick();
        assertEquals(View.VISIBLE, header.getVisibility());
        part(3).performClick();
        idle(1);
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void playMarksAnInvalidUrlAndOpensNothing() {
        open();
        for (String text : new String[]{"", "not a url"}) {
            field(0).setText(text);
            // Clears the previous round's error, so the assertion sees only what this click set.
            field(0).setError(null);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Both empty text and text that is not a URL are rejected with the same message, which
            // ends in a space.
            assertEquals("Invalid URL ", field(0).getError().toString());
            // Null means the click started no activity.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void playOpensPlayerWithUrlAndHeaderAndKeepsDialog() {
        open();
        // Header key and value are typed under Developer Options so they travel as extras.
        fill("https://example.com/live.m3u8", "X-Token", "abc");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(player.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/live.m3u8", started.getExtras().get("url").toString());
        // The user agent is not typed by the user; the screen supplies mmplayer itself.
        assertEquals("mmplayer", started.getExtras().get("userAgent").toString());
        assertEquals("X-Token", started.getExtras().get("headerKey").toString());
        assertEquals("abc", started.getExtras().get("headerValue").toString());
        assertNull(field(0).getError());
        // After PLAY the dialog stays showing and the URL field keeps no error.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backClosesTheScreen() {
        open();
        // The neutral button is Back; after idling, the screen is finishing and the dialog gone.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(1);
        assertTrue(screen.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
