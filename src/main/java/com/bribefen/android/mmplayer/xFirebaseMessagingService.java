/*
 * Turns incoming push messages that carry a notification part into a system notification that
 * opens MainActivity and passes along the message's data as text. The data map is split into
 * one-entry JSON objects. xEach walks these objects, and each "#button." key adds an action button
 * whose target is an app class, a web address or MainActivity. The notification is posted to the
 * "Default" channel, which is created on Android O and later, under the fixed id 0.
 */
package com.bribefen.android.mmplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class xFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification part and are dropped here, since showNoti reads
        // the title and body from that part.
        if (remoteMessage.getNotification() != null) {
            showNoti(remoteMessage);
        }
    }

    public void showNoti(RemoteMessage remoteMessage){

        Intent intent = new Intent(this, MainActivity.class);
        // The extra holds the map's text form, such as "{a=1, b=2}", not JSON.
        intent.putExtra("notificationData", String.valueOf(remoteMessage.getData()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the tap intent can be sent only once.
        // FLAG_UPDATE_CURRENT gives a later message's data to a tap intent not yet sent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
        big.bigText(remoteMessage.getNotification().getBody());
        big.setBigContentTitle(remoteMessage.getNotification().getTitle());
        big.setSummaryText(remoteMessage.getNotification().getTitle());
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Default")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(0)
                .setStyle(big);

        JSONArray jsonArray = new JSONArray();

        // Each data entry becomes its own one-key object, so {a=1, b=2} yields
        // [{"a":"1"},{"b":"2"}], in the map's iteration order.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Keys of the form "#button.<label>|<target>" become notification action buttons
        xEach(jsonArray, new OnEachArray() {
            @Override
            public void getObject(JSONObject object) {
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        if (key.startsWith("#button.")) {
                            Intent buttonIntent = new Intent();
                            // For example, the key "#button.Play|Player.class" splits into
                            // "#button.Play" and "Player.class". The last part picks the target,
                            // here the class com.bribefen.android.mmplayer.Player, and
                            // MainActivity is used if no such class exists.
                            String parts[] = key.split("\\|");
                            if (key.toUpperCase().contains(".CLASS")) {
                                try {
                                    buttonIntent = new Intent(xFirebaseMessagingService.this, Class.forName("com.bribefen.android.mmplayer." + parts[parts.length - 1].replace(".class", "")));
                                } catch (ClassNotFoundException e) {
                                    buttonIntent = new Intent(xFirebaseMessagingService.this, MainActivity.class);
                                }
                            } else if (key.toUpperCase().contains("HTTP")) {
                                try {
                                    // The entry's value is appended, URL-encoded, as the "data"
                                    // query parameter of the target.
                                    buttonIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(parts[parts.length - 1] + "?data=" + Uri.encode(object.getString(key))));
                                } catch (Exception e) {
                                    buttonIntent = new Intent(xFirebaseMessagingService.this, MainActivity.class);
                                }
                            } else {
                                buttonIntent = new Intent(xFirebaseMessagingService.this, MainActivity.class);
                            }
                            // Every target, whatever its kind, also gets the raw entry value as
                            // the "value" extra.
                            buttonIntent.putExtra("value", object.getString(key));
                            String name = "Open";
                            try {
                                // The label is the segment after the first dot of the part before
                                // "|", so "#button.Play" gives "Play". With no such segment, the
                                // label stays "Open".
                                String labelParts[] = parts[0].split("\\.");
                                name = labelParts[1];
                            }catch (Exception e){}
                            // Each button's request code comes from its key, so buttons with the
                            // same target keep their own values, and a later message's value
                            // replaces an unsent one. Its label is shown upper-cased.
                            notificationBuilder.addAction(android.R.drawable.ic_menu_more,name.toUpperCase(), PendingIntent.getActivity(xFirebaseMessagingService.this, key.hashCode(), buttonIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void getArray(JSONArray array) {

            }
        });

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later, the channel matching the builder's "Default" id has to exist
        // before notify, so it is created on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    //Helpers for array

    public void xEach(JSONArray array, OnEachArray result) {
        // Each element is read first as an object and then as an array. The read that does not
        // match the element's type throws, is caught and logged, so only the matching callback
        // runs. With the array built in showNoti every element is an object, so only getObject
        // does any work.
        for (int i = 0; i < array.length(); i++) {
            try {
                result.getObject(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                result.getArray(array.getJSONArray(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
