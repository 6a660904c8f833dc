package com.bribefen.android.library.exoplayer;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's wrapper over ExoPlayer: one player for one activity, shown in a PlayerView.
 */
public class xExoPlayer {

    Activity activity;
    SimpleExoPlayer player;

    public xExoPlayer(Activity activity){
        this.activity = activity;
    }

    /**
     * Puts a PlayerView into fl and loads url into it, HLS and progressive media alike. Every
     * HTTP request carries userAgent and, when headerKey is not empty, headerKey: headerValue.
     * A null url leaves the player empty.
     */
    public FrameLayout play(String url, FrameLayout fl, boolean playWhenReady, boolean repeat, String userAgent, String headerKey, String headerValue){
        // The headers are set on the HTTP factory, so every request the player makes carries them.
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
        // A null or empty key sends no extra header, and headerValue is then ignored.
        if (headerKey != null && !headerKey.isEmpty()) {
            Map<String, String> headers = new HashMap<>();
            headers.put(headerKey, headerValue);
            httpFactory.setDefaultRequestProperties(headers);
        }
        // Each call replaces the player field, so resume, pause and destroy act only on the player
        // from the latest call.
        player = new SimpleExoPlayer.Builder(activity)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSourceFactory(activity, httpFactory)))
                .build();
        PlayerView playerView = new PlayerView(activity);
        playerView.setPlayer(player);
        fl.addView(playerView);
        // This is set before prepare, so with playWhenReady true playback starts as soon as the
        // media is ready.
        player.setPlayWhenReady(playWhenReady);
        player.setRepeatMode(repeat ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
        if (url != null) {
            player.setMediaItem(MediaItem.fromUri(url));
            player.prepare();
        }
        return fl;
    }

    /**
     * resume, pause and destroy need play to have run first, because player is null until then.
     */
    public void resume(){
        player.play();
    }

    public void pause(){
        player.pause();
    }

    public void destroy(){
        player.release();
    }
}
