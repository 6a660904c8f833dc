/*
 * Robolectric tests of player. A local HTTP server serves a short silent WAV and records each
 * request's headers, so tests check both that ExoPlayer reaches READY or ENDED and that the user
 * agent and header from playfromURL were sent. Ad choices are read from log lines under the AdMob
 * and AudienceNetwork tags, cut down to tag and unit id. Remote Config answers come from a
 * properties file named by the remoteconfig.file system property; @Before writes ADMOB settings
 * and tests rewrite the file before opening player.
 */
package com.bribefen.android.mmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** player as playfromURL opens it: playback of a URL, and the interstitial that Remote Config picks. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Bound to loopback on port 0, so the system picks a free port, which url reads back.
     */
    HttpServer server;
    /**
     * Headers of each request in arrival order; tests read the first, the one the player's first
     * fetch sent.
     */
    final List<Headers> requests = new ArrayList<>();

    @Before
    public void serveWav() throws Exception {
        byte[] wav = wav();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tone.wav", exchange -> {
            requests.add(exchange.getRequestHeaders());
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            // The length is known, so the response goes out with a fixed Content-Length rather
            // than chunked.
            exchange.sendResponseHeaders(200, wav.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(wav);
            }
        });
        server.start();
        // activeAD=ADMOB makes AdMob the default network; shareRevenue=50 is the value other tests
        // change.
        remoteConfig("fbINT=fb-unit", "admobINT=admob-unit", "shareRevenue=50", "activeAD=ADMOB");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A 1.5 s, 8 kHz, 16-bit mono PCM WAV of silence. */
    static byte[] wav() {
        // 8000 samples a second times 2 bytes per sample times 1.5 seconds gives 24000 bytes.
        int data = 8000 * 2 * 3 / 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte RIFF header: RIFF size is 36 plus data, then a 16-byte format chunk for PCM,
        // 1 channel, 8000 Hz, 16000 bytes a second, 2-byte blocks, 16 bits, then the data chunk
        // size; the data bytes stay zero, which is silence.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        return b.array();
    }

    /** Points the Remote Config replacement at a new properties file holding these lines. */
    static void remoteConfig(String... lines) throws Exception {
        File file = File.createTempFile("remoteconfig", ".properties");
        file.deleteOnExit();
        // Each call points the property at a fresh file, so earlier files are left alone until
        // they are deleted at JVM exit.
        Files.write(file.toPath(), List.of(lines));
        System.setProperty("remoteconfig.file", file.getPath());
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tone.wav";
    }

    /** The intent that playfromURL's PLAY sends for this URL and these Developer Options. */
    static Intent playIntent(String url, String headerKey, String headerValue) {
        // Reuses PlayFromUrlTest's steps so the intent is the one the screen builds, not one made
        // by hand.
        PlayFromUrlTest screen = new PlayFromUrlTest();
        screen.open();
        screen.fill(url, headerKey, headerValue);
        screen.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(screen.screen).getNextStartedActivity();
    }

    static void idle() {
        // Runs the main looper over 500 ms of clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static Player playerOf(player activity) {
        // The PlayerView is the first child of rl's first child; its player is the one xExoPlayer
        // built.
        return ((PlayerView) ((ViewGroup) activity.rl.getChildAt(0)).getChildAt(0)).getPlayer();
    }

    /** Idles the main looper until playback is ready or ended, for at most 20 s. */
    static int awaitPlayback(Player exo) throws InterruptedException {
        // Each round runs the looper for ExoPlayer's main-thread messages and sleeps so its
        // playback thread and the HTTP fetch can progress; 200 rounds bound the wait.
        for (int i = 0; i < 200 && exo.getPlaybackState() != Player.STATE_READY && exo.getPlaybackState() != Player.STATE_ENDED; i++) {
            idle();
            Thread.sleep(100);
        }
        return exo.getPlaybackState();
    }

    static List<String> adRequests() {
        List<String> units = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("AdMob") || item.tag.equals("AudienceNetwork")) {
                // Keeps the tag and the message's last word, the unit id in a load line:
                // interstitial load fb-unit becomes AudienceNetwork fb-unit.
                units.add(item.tag + " " + item.msg.substring(item.msg.lastIndexOf(' ') + 1));
            }
        }
        return units;
    }

    /** Opens player with these extras, lets Remote Config answer, and returns the ad units asked for. */
    static List<String> adsFor(Intent intent) {
        ShadowLog.clear();
        // setup runs create, start and resume, by which point player is expected to have asked
        // Remote Config and requested an interstitial.
        ActivityController<player> controller = Robolectric.buildActivity(player.class, intent).setup();
        idle();
        // The activity is torn down before the logs are read, so its player is released before the
        // next open.
        controller.pause().stop().destroy();
        return adRequests();
    }

    @Test
    public void playsTheUrlWithUserAgentAndHeaderThenPausesAndReleases() throws Exception {
        ActivityController<player> controller = Robolectric.buildActivity(player.class, playIntent(url(), "X-Token", "abc")).setup();
        Player exo = playerOf(controller.get());
        int state = awaitPlayback(exo);
        assertTrue(state == Player.STATE_READY || state == Player.STATE_ENDED);
        // The first request is ExoPlayer's own; it must carry the user agent and the typed header.
        assertEquals("mmplayer", requests.get(0).getFirst("User-Agent"));
        assertEquals("abc", requests.get(0).getFirst("X-Token"));

        controller.pause();
        // Pausing the activity clears play-when-ready; after stop and destroy the player is back
        // in STATE_IDLE.
        assertFalse(exo.getPlayWhenReady());
        controller.stop().destroy();
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
    }

    @Test
    public void playsWithoutAHeaderWhenDeveloperOptionsAreBlank() throws Exception {
        Player exo = playerOf(Robolectric.buildActivity(player.class, playIntent(url(), "", "")).setup().get());
        int state = awaitPlayback(exo);
        assertTrue(state == Player.STATE_READY || state == Player.STATE_ENDED);
        // A blank key leaves out the extra header, yet the user agent is still sent.
        assertEquals("mmplayer", requests.get(0).getFirst("User-Agent"));
    }

    @Test
    public void remoteConfigPicksTheNetworkByActiveAD() throws Exception {
        Intent intent = new Intent().putExtra("userAgent", "mmplayer");
        // With activeAD=ADMOB and no admobINT extra, exactly one request goes out, for the
        // configured AdMob unit; FBAD moves it to the Audience Network unit.
        assertEquals(List.of("AdMob admob-unit"), adsFor(intent));
        remoteConfig("fbINT=fb-unit", "admobINT=admob-unit", "shareRevenue=50", "activeAD=FBAD");
        assertEquals(List.of("AudienceNetwork fb-unit"), adsFor(intent));
    }

    /** Opens player until it asks for wanted, 40 times at most; each other ask is for other. */
    static void openUntilAskedFor(Intent intent, String wanted, String other) {
        List<String> seen = new ArrayList<>();
        // Keeps opening until the wanted unit appears, since which network wins is drawn; seen
        // gathers every request across the tries.
        for (int i = 0; i < 40 && !seen.contains(wanted); i++) {
            seen.addAll(adsFor(intent));
        }
        assertTrue(seen.contains(wanted));
        // Every other request must be for the other unit; anything else fails the test.
        seen.removeAll(List.of(wanted, other));
        assertEquals(List.of(), seen);
    }

    @Test
    public void anAdmobExtraThatWinsItsDrawIsShownOrReplacedByShareRevenue() throws Exception {
        Intent intent = new Intent().putExtra("admobINT", "intent-unit");
        // The first draw, against 50, is the code's own: a lost draw leaves activeAD's network.
        remoteConfig("fbINT=fb-unit", "admobINT=admob-unit", "shareRevenue=-1", "activeAD=FBAD");
        // With shareRevenue at -1, a won first draw keeps the extra's unit; a lost one leaves the
        // Audience Network unit.
        openUntilAskedFor(intent, "AdMob intent-unit", "AudienceNetwork fb-unit");
        remoteConfig("fbINT=fb-unit", "admobINT=admob-unit", "shareRevenue=100", "activeAD=FBAD");
        // At 100 the shareRevenue draw replaces the extra's unit with admobINT from Remote Config,
        // so intent-unit must never be seen.
        openUntilAskedFor(intent, "AdMob admob-unit", "AudienceNetwork fb-unit");

        remoteConfig("fbINT=fb-unit", "admobINT=admob-unit", "shareRevenue=-1", "activeAD=FBAD");
        // An empty or no admobINT extra takes no draw: eight opens each must ask only for
        // activeAD's unit.
        for (String off : new String[]{"", "no"}) {
            for (int i = 0; i < 8; i++) {
                assertEquals(List.of("AudienceNetwork fb-unit"), adsFor(new Intent().putExtra("admobINT", off)));
            }
        }
    }

    @Test
    public void aFailedFetchFallsBackToTheUnitsPlayerHolds() {
        // The property names a file that does not exist, so the fetch fails and player is left
        // with the units it holds itself.
        System.setProperty("remoteconfig.file", new File("target/no-such-config.properties").getPath());
        assertEquals(List.of("AdMob YOUR_ADMOB_INTERSTITIAL_ID"), adsFor(new Intent().putExtra("userAgent", "mmplayer")));
    }

    @Test
    public void aNonNumericShareRevenueShowsNoAdAndStillPlays() throws Exception {
        // A shareRevenue that is not a number: no ad request is expected, while playback still
        // reaches READY or ENDED.
        remoteConfig("fbINT=fb-unit", "admobINT=admob-unit", "shareRevenue=half", "activeAD=ADMOB");
        ShadowLog.clear();
        Player exo = playerOf(Robolectric.buildActivity(player.class, playIntent(url(), "", "")).setup().get());
        int state = awaitPlayback(exo);
        assertTrue(state == Player.STATE_READY || state == Player.STATE_ENDED);
        assertEquals(List.of(), adRequests());
    }
}
