/*
 * Helper bound to one Activity for Firebase Analytics and for data carried in that activity's
 * intent. logAnalytics walks a JSON array with xEach, copies every object's keys into one Bundle
 * and logs it as a SELECT_CONTENT event. notificationActions parses the value extra as JSON and
 * passes it on, and does nothing on any failure. notificationListener just calls received on the
 * caller's listener.
 */
package com.bribefen.android.mmplayer;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class xFirebase {
     Activity activity;
    public xFirebase(Activity activity) {
        this.activity = activity;
    }

    public void notificationListener(notificationListener listener){
        listener.received();

    }

    public void notificationActions(actionOnNotification listener){
        try{
            Bundle extras = activity.getIntent().getExtras();
            JSONObject value = new JSONObject(extras.getString("value"));
            listener.onData(value);

        }catch (Exception ignored){
        }

    }

    public void startAnalytics(){
        // Obtains the shared instance so analytics are initialised.
        FirebaseAnalytics.getInstance(activity);
    }

    /**
     * All objects write into one Bundle, so a key repeated in a later object overwrites the
     * earlier value.
     */
    public void logAnalytics(JSONArray bundles){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle bundle = new Bundle();
        xEach(bundles, new OnEachArray() {
            @Override
            public void getObject(JSONObject object) {
                Iterator<String> keys = object.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    try {
                        String value = object.getString(key);
                        bundle.putString(key,value);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }


                }
            }
            @Override
            public void getArray(JSONArray array) {
            }
        });
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }



    /**
     * Each element is tried first as an object and then as an array, and each failed attempt
     * prints a stack trace. Every element therefore prints one trace for the type it is not:
     * [{a:1}] calls getObject once and prints the getJSONArray failure.
     */
    public void xEach(JSONArray data, OnEachArray listener) {
        for (int num = 0; num < data.length(); num++) {
            try {
                listener.getObject(data.getJSONObject(num));

            } catch (JSONException e) {
                e.printStackTrace();

            }
            try {
                listener.getArray(data.getJSONArray(num));

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

}
