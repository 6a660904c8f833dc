/*
 * Plays a stream whose URL, user agent and optional header come from the launching intent's
 * extras, in a full-screen immersive activity, and shows one interstitial ad picked after a
 * Firebase Remote Config fetch. onCreate reads the extras first, because the admobINT extra and a
 * random roll set external before the fetch starts. The fetch callback then chooses the ad helper
 * and ad ID from external, adPercent and activeAD. The player view comes from playExoplayer and is
 * kept in exoPlayer, which the lifecycle methods resume, pause and destroy. When the intent has no
 * extras, onCreate stops after initialising the ad helpers, so no player or layout is created.
 */
package com.bribefen.android.mmplayer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bribefen.android.library.exoplayer.xExoPlayer;
import com.bribefen.library.android.ads.adListener;
import com.bribefen.library.android.ads.xAdmobAds;
import com.bribefen.library.android.ads.xFBAds;

import java.util.Random;

public class player extends AppCompatActivity {
    /**
     * url and the three header fields stay null unless the matching extra is present, and they
     * reach the player as they are. fbINT and admobINT keep these starting values until an extra
     * or Remote Config replaces them.
     */
    String url=null,userAgent=null,headerKey=null,headerValue=null, fbINT="YOUR_FB_PLACEMENT_ID",admobINT="YOUR_ADMOB_INTERSTITIAL_ID";
    xExoPlayer exoPlayer;
    RelativeLayout rl;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Threshold for rolls of Random.nextInt(100), which run from 0 to 99. The intent's ad ID wins
     * when the roll is greater than adPercent, so at 50 rolls 51 to 99 win, 49 chances in 100. A
     * successful fetch replaces it with the shareRevenue value.
     */
    int adPercent=50;
    /**
     * Only the exact text FBAD routes to xFBAds; any other value, including one read from Remote
     * Config, goes to xAdmobAds.
     */
    String activeAD="ADMOB";
    /**
     * True only when the intent carried an admobINT extra that is neither empty nor no, and the
     * roll in onCreate beat adPercent. At that point adPercent is still its starting 50, because
     * the fetch has not completed.
     */
    Boolean external = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created and initialised before any ad ID is known. The fetch callback
        // below captures these locals, so both must exist before the listener is registered.
        xAdmobAds admobAds = new xAdmobAds(player.this);
        xFBAds fbAds = new xFBAds(player.this);
        admobAds.init();
        fbAds.init();

        // Extras are matched by key in any order, and unknown keys are ignored. playfromURL stores
        // Editable text here, which toString turns into plain strings.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if(key.equals("url")){
                    url=extras.get(key).toString();
                }else if(key.equals("userAgent")){
                    userAgent=extras.get(key).toString();
                }else if(key.equals("headerKey")){
                    headerKey=extras.get(key).toString();
                }else if(key.equals("headerValue")){
                    headerValue=extras.get(key).toString();
                }else if(key.equals("admobINT")){
                    // Any admobINT extra resets activeAD to ADMOB, but the ID itself is taken only
                    // on a winning roll. On a losing roll admobINT keeps its starting value and
                    // external stays false.
                    activeAD = "ADMOB";
                    // The roll runs from 0 to 99 and is compared with the starting adPercent of
                    // 50: a roll of 73 takes the intent's ID, a roll of 50 does not.
                    int r = new Random().nextInt(100);
                    if(r>adPercent){
                        admobINT = extras.get(key).toString();
                        external = true;
                        // An empty or no value sets external back to false after admobINT has
                        // already taken that text. A successful fetch later reloads admobINT from
                        // Remote Config in the non-external branch.
                        if(admobINT.equals("") || admobINT.equals("no"))
                            external = false;
                    }
                }
            }

            // Firebase Remote Config

            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // fetch(1800) accepts cached values up to 1800 seconds, half an hour, old. The
            // listener is tied to this activity, so it is dropped, and no ad is shown, if the
            // activity stops before the task completes. The callback runs after onCreate has
            // returned, so external and the extras' fields are already set.
            mFirebaseRemoteConfig.fetch(1800).addOnCompleteListener(player.this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // Each path through this callback ends in at most one showIntAdPro call. A
                    // fresh roll, external and activeAD decide which helper and which ID.
                    if (task.isSuccessful()) {
                        mFirebaseRemoteConfig.activate();
                        try{

                            fbINT = mFirebaseRemoteConfig.getString("fbINT");
                            // shareRevenue must parse as an integer. A value of 30 means rolls 31
                            // to 99, 69 in 100, keep the intent's ID below. Text that does not
                            // parse throws NumberFormatException, which the catch swallows; fbINT
                            // is already updated, but adPercent and activeAD are not, and no ad is
                            // shown.
                            adPercent = Integer.parseInt(mFirebaseRemoteConfig.getString("shareRevenue"));
                            activeAD = mFirebaseRemoteConfig.getString("activeAD");
                            // This is a second, independent roll, compared with the Remote Config
                            // threshold rather than the 50 used in onCreate.
                            int r = new Random().nextInt(100);

                            // With external set, the two branches together cover every roll, so
                            // exactly one AdMob interstitial is shown. It uses the intent's ID
                            // when the roll beats adPercent, and the Remote Config admobINT
                            // otherwise.
                            if(external) {
                                if (r > adPercent) {
                                    // Every callback in this listener, and in the listeners below,
                                    // is empty, so nothing in the activity reacts to the ad
                                    // loading, failing, opening or closing.
                                    admobAds.showIntAdPro(admobINT, new adListener() {
                                        @Override
                                        public void onAdLoaded() {

                                        }

                                        @Override
                                        public void onAdFailedToLoad(Object errorCode) {

                                        }

                                        @Override
                                        public void onAdOpened() {

                                        }

                                        @Override
                                        public void onAdClicked() {

                                        }

                                        @Override
                                        public void onAdLeftApplication() {

                                        }

                                        @Override
                                        public void onAdClosed() {

                                        }
                                    });
                                } else if (r <= adPercent) {
                                    // On this roll the intent's ID is overwritten by the Remote
                                    // Config one before showing, so admobINT no longer holds the
                                    // intent's value afterwards.
                                    admobINT = mFirebaseRemoteConfig.getString("admobINT");
                                    admobAds.showIntAdPro(admobINT, new adListener() {
                                        @Override
                                        public void onAdLoaded() {

                                        }

                                        @Override
                                        public void onAdFailedToLoad(Object errorCode) {

                                        }

                                        @Override
                                        public void onAdOpened() {

                                        }

                                        @Override
                                        public void onAdClicked() {

                                        }

                                        @Override
                                        public void onAdLeftApplication() {

                                        }

                                        @Override
                                        public void onAdClosed() {

                                        }
                                    });
                                }
                            }else if(!external){
                                // admobINT is reloaded from Remote Config even when the FBAD
                                // branch shows xFBAds, so after this block it holds the remote
                                // value in both cases.
                                admobINT = mFirebaseRemoteConfig.getString("admobINT");
                                // activeAD was just read from Remote Config, so the remote value
                                // alone picks the helper here. The FBAD branch uses fbINT, which
                                // was read above.
                                if(activeAD.equals("FBAD")){
                                    fbAds.showIntAdPro(fbINT, new adListener() {
                                        @Override
                                        public void onAdLoaded() {

                                        }

                                        @Override
                                        public void onAdFailedToLoad(Object errorCode) {

                                        }

                                        @Override
                                        public void onAdOpened() {

                                        }

                                        @Override
                                        public void onAdClicked() {

                                        }

                                        @Override
                                        public void onAdLeftApplication() {

                                        }

                                        @Override
                                        public void onAdClosed() {

                                        }
                                    });
                                }else{
                                    admobAds.showIntAdPro(admobINT, new adListener() {
                                        @Override
                                        public void onAdLoaded() {

                                        }

                                        @Override
                                        public void onAdFailedToLoad(Object errorCode) {

                                        }

                                        @Override
                                        public void onAdOpened() {

                                        }

                                        @Override
                                        public void onAdClicked() {

                                        }

                                        @Override
                                        public void onAdLeftApplication() {

                                        }

                                        @Override
                                        public void onAdClosed() {

                                        }
                                    });
                                }

                            }

                        }catch (Exception e){
                        }

                    }else{
                        // On a failed fetch, adPercent, fbINT and activeAD keep the values they
                        // had before the fetch. adPercent is therefore still 50, the same
                        // threshold used in onCreate.
                        if(external) {
                            int r = new Random().nextInt(100);
                            // Unlike the success path, a losing roll here shows no ad at all,
                            // since there is no Remote Config ID to fall back on. For example, a
                            // roll of 40 against 50 skips the ad.
                            if (r > adPercent) {
                                admobAds.showIntAdPro(admobINT, new adListener() {
                                    @Override
                                    public void onAdLoaded() {

                                    }

                                    @Override
                                    public void onAdFailedToLoad(Object errorCode) {

                                    }

                                    @Override
                                    public void onAdOpened() {

                                    }

                                    @Override
                                    public void onAdClicked() {

                                    }

                                    @Override
                                    public void onAdLeftApplication() {

                                    }

                                    @Override
                                    public void onAdClosed() {

                                    }
                                });
                            }
                        }else if(!external) {
                            // activeAD here is the value set before the fetch: ADMOB, either from
                            // the field or from an admobINT extra.
                            if(activeAD.equals("FBAD")){
                                fbAds.showIntAdPro(fbINT, new adListener() {
                                    @Override
                                    public void onAdLoaded() {

                                    }

                                    @Override
                                    public void onAdFailedToLoad(Object errorCode) {

                                    }

                                    @Override
                                    public void onAdOpened() {

                                    }

                                    @Override
                                    public void onAdClicked() {

                                    }

                                    @Override
                                    public void onAdLeftApplication() {

                                    }

                                    @Override
                                    public void onAdClosed() {

                                    }
                                });
                            }else {
                                admobAds.showIntAdPro(admobINT, new adListener() {
                                    @Override
                                    public void onAdLoaded() {

                                    }

                                    @Override
                                    public void onAdFailedToLoad(Object errorCode) {

                                    }

                                    @Override
                                    public void onAdOpened() {

                                    }

                                    @Override
                                    public void onAdClicked() {

                                    }

                                    @Override
                                    public void onAdLeftApplication() {

                                    }

                                    @Override
                                    public void onAdClosed() {

                                    }
                                });
                            }

                        }
                    }
                }
            });


            // Analytics and all window setup below run only when extras were present.
            xFirebase firebase = new xFirebase(player.this);
            firebase.startAnalytics();
            // Window features must be requested before setContentView below, or the framework
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Load the font
            ResourcesCompat.getFont(getApplicationContext(),R.font.righteous);
            // Immersive sticky mode needs API 19 (KITKAT). Older devices get only the
            // FLAG_FULLSCREEN window flag set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                // Handles the case where the user exits immersive mode.
                final View decorView = getWindow().getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Only the FULLSCREEN bit is tested. When the system clears it because the
                        // user revealed the bars, the full flag set is reapplied; a change that
                        // leaves that bit set is ignored.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            // The system bars became visible; hide them again.
                            decorView.setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    }
                });
            }
            // A plain black RelativeLayout is the whole content view, and the player's returned
            // view is its only child.
            rl = new RelativeLayout(this);
            rl.setBackgroundColor(Color.BLACK);
            //add view layer
            setContentView(rl);

            // The fields are read after the extras loop has finished, so keys that were absent
            // arrive as null.
            rl.addView(playExoplayer(url,userAgent,headerKey,headerValue,player.this));

        }

    }

    /**
     * Builds a new xExoPlayer and stores it in exoPlayer, so the lifecycle methods below act on the
     * most recently created player. The activity parameter is not used; the player is built with
     * this activity.
     */
    public FrameLayout playExoplayer(String url, String userAgent, String headerKey, String headerValue, Activity activity){
        // The container is built from the activity argument, while xExoPlayer is built from this
        // activity. The container and the two flags go to play, and play's result is what the
        // caller adds to the layout.
        FrameLayout fl = new FrameLayout(activity);
        exoPlayer = new xExoPlayer(player.this);
        return exoPlayer.play(url,fl,true,false,userAgent,headerKey,headerValue);
    }

    @Override
    public void onStart(){
        super.onStart();

    }
    @Override
    public void onResume() {
        super.onResume();

        // The try covers the whole block, so a failure in the UI setup also skips
        // exoPlayer.resume.
        try {
            // Load the font
            ResourcesCompat.getFont(getApplicationContext(), R.font.righteous);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                // Handles the case where the user exits immersive mode.
                final View decorView = getWindow().getDecorView();
                // This listener is set again on each resume. setOnSystemUiVisibilityChangeListener
                // holds one listener, so it replaces the one from onCreate rather than adding a
                // second.
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            // The system bars became visible; hide them again.
                            decorView.setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    }
                });
            }
            // exoPlayer is null if onCreate returned without extras. The catch absorbs the resulting
            // exception, as it does in onPause and onDestroy.
            exoPlayer.resume();
        } catch (Exception ignored) {
        }
    }
    @Override
    public void onPause() {
            super.onPause();

        try {
            // Pairs with resume in onResume, so playback stops whenever the activity leaves the
            // foreground.
            exoPlayer.pause();
        }catch (Exception ignored){}
    }
    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        try {
            // The player is released after super.onDestroy. exoPlayer still refers to it
            // afterwards, so it must not be used again.
            exoPlayer.destroy();
        }catch (Exception ignored){
        }
    }

}
