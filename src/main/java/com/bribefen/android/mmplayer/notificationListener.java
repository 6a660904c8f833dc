package com.bribefen.android.mmplayer;

/**
 * Callback of xFirebase.notificationListener.
 */
public interface notificationListener {
    /**
     * In FirebaseTest this fires at once when it is registered.
     */
    void received();
}
