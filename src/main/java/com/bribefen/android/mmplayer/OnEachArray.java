package com.bribefen.android.mmplayer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback of xEach: receives each element of a JSON array that is an object or an array.
 */
public interface OnEachArray {
    /**
     * Called once per object element; getArray is called once per array element.
     */
    void getObject(JSONObject object);

    void getArray(JSONArray array);
}
