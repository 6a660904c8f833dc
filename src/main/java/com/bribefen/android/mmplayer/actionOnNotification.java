package com.bribefen.android.mmplayer;

import org.json.JSONObject;

/**
 * Callback of xFirebase.notificationActions: receives the JSON that a notification button sent.
 */
public interface actionOnNotification {
    /**
     * Values that are null or not JSON never reach this method.
     */
    void onData(JSONObject data);
}
