/*
 * Shows a black full-screen activity behind a non-cancelable dialog that collects a stream URL, an
 * optional header key and value, and a choice among three engines, then starts player with those
 * values. The engine list and the header panel start hidden and slide in or out when the Player
 * Options and Developer Options boxes are toggled. After a short delay the URL field gets focus,
 * the keyboard is shown, and any plain text on the clipboard is copied into the field. PLAY checks
 * the text with Patterns.WEB_URL and either launches player or marks the field with an error,
 * leaving the dialog open either way; Back finishes the activity.
 */
package com.bribefen.android.mmplayer;

import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.snackbar.Snackbar;

public class playfromURL extends AppCompatActivity {
    private String m_Text="";
    /**
     * Root view behind the dialog, also used as the anchor for the engine-selection Snackbar.
     */
    RelativeLayout rl;
    /**
     * Holds the position of the checked radio button, from 1: Google, Android, Web.
     */
    int playerID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView below, because window features must be requested first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Load the font
        ResourcesCompat.getFont(getApplicationContext(),R.font.righteous);
        // Same immersive setup as in player; IMMERSIVE_STICKY needs API 19.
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
                    // Only the FULLSCREEN bit is checked, and the whole flag set is reapplied when
                    // the system clears it.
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
        rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.BLACK);
        //add view layer
        setContentView(rl);

        // Vertical container that becomes the dialog's custom view. It holds, in order, the URL
        // field, the Player Options box, the radio group, the Developer Options box and the header
        // panel.
        LinearLayout customLayout = new LinearLayout(this);
        customLayout.setOrientation(LinearLayout.VERTICAL);
        customLayout.setGravity(Gravity.CENTER);
        final EditText urlField = new EditText(this);
        urlField.setTextColor(Color.DKGRAY);
        urlField.setHint("paste URL .. ");
        urlField.setTextSize(13);
        LinearLayout.LayoutParams fieldLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // fieldLayout is shared by the URL field, the Developer Options box and the three rows of
        // the header panel, so all of them get its side margins. setMargins takes pixels, not dp.
        fieldLayout.setMargins(30,0,30,0);
        LinearLayout.LayoutParams radioLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Radio buttons get a left margin only.
        radioLayout.setMargins(30,0,0,0);
        LinearLayout.LayoutParams optionsLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Adds a 30-pixel gap above the Player Options box.
        optionsLayout.setMargins(30,30,30,0);
        customLayout.addView(urlField,fieldLayout);
        // Created here but added after the radio group, so it appears below the engine list.
        MaterialCheckBox devOptions = new MaterialCheckBox(playfromURL.this);
        devOptions.setTextColor(Color.BLACK);
        // Custom Player
        MaterialRadioButton googleRadio = new MaterialRadioButton(playfromURL.this);
        googleRadio.setChecked(false);
        googleRadio.setTextSize(13);
        googleRadio.setTextColor(Color.LTGRAY);
        googleRadio.setText("Google Engine (Default)");
        // Buttons are added in the order Google, Android, Web. The listener maps position to
        // playerID, so reordering these calls changes which engine each number stands for.
        RadioGroup radioGroup = new RadioGroup(playfromURL.this);
        final MaterialRadioButton androidRadio = new MaterialRadioButton(playfromURL.this);
        androidRadio.setChecked(false);
        androidRadio.setTextColor(Color.LTGRAY);
        androidRadio.setTextSize(13);
        androidRadio.setText("Android Engine (Lite)");
        final MaterialRadioButton webRadio = new MaterialRadioButton(playfromURL.this);
        webRadio.setChecked(false);
        webRadio.setTextColor(Color.LTGRAY);
        webRadio.setText("Web Engine (Standard)");
        webRadio.setTextSize(13);
        radioGroup.addView(googleRadio,radioLayout);
        radioGroup.addView(androidRadio,radioLayout);
        radioGroup.addView(webRadio,radioLayout);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked id into a 1-based position. RadioGroup gives generated ids to
                // children added without one, so findViewById finds the button; checking webRadio,
                // the third child at index 2, gives 3. A cleared check passes -1, findViewById
                // returns null, indexOfChild gives -1, and playerID becomes 0, which falls to the
                // Google branch.
                playerID = group.indexOfChild(group.findViewById(checkedId)) + 1;

                String msg ="";
                // The chosen button turns GRAY and the other two LTGRAY, so the darker text marks
                // the selection.
                if(playerID == 2){
                    msg = "Android Engine Player";
                    androidRadio.setTextColor(Color.GRAY);
                    googleRadio.setTextColor(Color.LTGRAY);
                    webRadio.setTextColor(Color.LTGRAY);
                }else if(playerID == 3){
                    msg = "Web Engine Player";
                    webRadio.setTextColor(Color.GRAY);
                    googleRadio.setTextColor(Color.LTGRAY);
                    androidRadio.setTextColor(Color.LTGRAY);
                }else{
                    msg = "Google Engine Player";
                    googleRadio.setTextColor(Color.GRAY);
                    androidRadio.setTextColor(Color.LTGRAY);
                    webRadio.setTextColor(Color.LTGRAY);
                }
                // This also fires for the startup check of googleRadio, so a Google message
                // appears shortly after the dialog opens.
                Snackbar snackbar = Snackbar
                        .make(rl, "Selected : "+msg, Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });

        MaterialCheckBox playerOptions = new MaterialCheckBox(playfromURL.this);
        playerOptions.setTextColor(Color.GRAY);
        playerOptions.setText("Player Options");

        // Adding the views
        customLayout.addView(playerOptions,optionsLayout);
        customLayout.addView(radioGroup);
        devOptions.setTextColor(Color.GRAY);
        devOptions.setText("Developer Options");
        customLayout.addView(devOptions,fieldLayout);
        final LinearLayout headerView = new LinearLayout(this);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.LEFT);
        // A weightSum of 2 with two children of weight 1 splits the row evenly between the Header
        // and Value fields.
        headerView.setWeightSum(2);
        LinearLayout.LayoutParams headerLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        headerLayout.weight=1;
        final LinearLayout uaView = new LinearLayout(this);
        uaView.setOrientation(LinearLayout.HORIZONTAL);
        uaView.setGravity(Gravity.LEFT);
        uaView.setWeightSum(2);
        LinearLayout.LayoutParams uaLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        uaLayout.weight=1;
        final LinearLayout uaValue = new LinearLayout(this);
        uaValue.setOrientation(LinearLayout.HORIZONTAL);
        uaValue.setGravity(Gravity.LEFT);
        uaValue.setWeightSum(2);
        LinearLayout.LayoutParams uaValueLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        uaValueLayout.weight=1;
        final EditText headerkey = new EditText(this);
        final EditText headervalue = new EditText(this);
        headerkey.setTextSize(13);
        headervalue.setTextSize(13);
        headerkey.setHint("Header");
        headervalue.setHint("Value");
        headerView.addView(headerkey,headerLayout);
        headerView.addView(headervalue,headerLayout);
        // header stacks the key/value row with uaView and uaValue. Its visibility and translation
        // are what Developer Options toggles.
        final LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.LEFT);
        header.addView(headerView,fieldLayout);
        header.addView(uaView,fieldLayout);
        header.addView(uaValue,fieldLayout);
        headerkey.setTextColor(Color.DKGRAY);
        headervalue.setTextColor(Color.DKGRAY);

        customLayout.addView(header);
        // Posted 100 ms later so the panels have been laid out and getHeight returns their real
        // size. Both panels start GONE and shifted down by their height, so the show animations
        // slide them up to 0. Checking googleRadio here fires the group listener and sets playerID
        // to 1.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                new Runnable() {
                    public void run() {
                        header.setVisibility(View.GONE);
                        header.animate().translationY(header.getHeight());
                        radioGroup.setVisibility(View.GONE);
                        radioGroup.animate().translationY(radioGroup.getHeight());
                        googleRadio.setChecked(true);
                    }
                },
                100);

        // Showing makes the panel visible before animating, so the slide can be seen. Hiding
        // animates first and sets GONE 300 ms later, matching the animator's default duration, so
        // the slide finishes before the panel leaves the layout.
        devOptions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    header.setVisibility(View.VISIBLE);
                    header.animate().translationY(0);
                }else{
                    header.animate().translationY(header.getHeight());
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(
                            new Runnable() {
                                public void run() {
                                    header.setVisibility(View.GONE);
                                }
                            },
                            300); // Delay in milliseconds
                }

            }
        });

        // Same show and hide sequence as the header panel, applied to the engine list.
        playerOptions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    radioGroup.setVisibility(View.VISIBLE);
                    radioGroup.animate().translationY(0);
                }else{
                    radioGroup.animate().translationY(header.getHeight());
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(
                            new Runnable() {
                                public void run() {
                                    radioGroup.setVisibility(View.GONE);
                                }
                            },
                            300); // Delay in milliseconds
                }

            }
        });


        // The PLAY listener given to the builder is empty; it only makes the button exist, and the
        // real handler is set on the button after show. setCancelable(false) blocks back presses
        // and outside taps, leaving Back as the only way out.
        final AlertDialog dialog = new MaterialAlertDialogBuilder(this,R.style.AlertDialogMaterialTheme)
                .setTitle("Play from URL")
                .setIcon(R.drawable.ic_baseline_public_24)
                .setView(customLayout)
                .setPositiveButton("PLAY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).setNeutralButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Back closes the whole activity, not only the dialog.
                        playfromURL.this.finish();
                    }

                })
                .setCancelable(false)
                .show();

        // Focus is requested now, but the keyboard waits 200 ms, by which time the dialog window
        // is showing.
        urlField.requestFocus();
        urlField.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(urlField, 0);
                // Any failure here is swallowed and the field stays empty, for example an empty
                // clipboard where getPrimaryClipDescription returns null, or a first item with no
                // text. Only the first clip item is used, and it replaces whatever the field held.
                try{
                    ClipboardManager clipboard = (ClipboardManager)  getSystemService(CLIPBOARD_SERVICE);
                    if (!(clipboard == null) &&
                            clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        String pasteData = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                        urlField.setText(pasteData);
                    }
                }catch (Exception ignored){
                }

            }
        },200);

            // Asks the activity window to keep the keyboard visible when the field accepts focus.
            if(urlField.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        // getButton returns the buttons only after show, which is why these lines follow the
        // builder chain.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#C9CCCB"));

        // A View.OnClickListener set directly on the button replaces the dialog's own click
        // handling, which would dismiss it. The dialog closes only when wantToCloseDialog is true,
        // and nothing here sets it, so the dialog is still showing when the user returns from
        // player.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Boolean wantToCloseDialog = false;
                    //check URL
                    if(Patterns.WEB_URL.matcher(urlField.getText()).matches()){
                        Intent playerIntent = new Intent(playfromURL.this, player.class);
                        // Editable values are stored as CharSequence extras, and player reads
                        // every extra with toString. Empty header fields still send empty extras,
                        // and the user agent is always mmplayer.
                        playerIntent.putExtra("url",urlField.getText());
                        playerIntent.putExtra("userAgent","mmplayer");
                        playerIntent.putExtra("headerKey",headerkey.getText());
                        playerIntent.putExtra("headerValue",headervalue.getText());
                        startActivity(playerIntent);
                    }else{
                        // invalid URL
                        Drawable errorDrawable = getResources().getDrawable( R.drawable.error );
                        // setError with an icon needs the drawable's bounds set first; here they
                        // are its intrinsic size.
                        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
                        urlField.setError("Invalid URL ",errorDrawable);
                    }
                    if(wantToCloseDialog)
                        dialog.dismiss();
                }
            });

    }

}
