package com.bribefen.android.mmplayer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's start, and where notification taps land: it opens the Play-from-URL screen and
 * closes itself.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing right after the start keeps this activity off the back stack, so Back from
        // playfromURL never returns here.
        startActivity(new Intent(MainActivity.this, playfromURL.class));
        finish();
    }
}
