/*
 * Writes SDK debug messages to Android's logcat under one shared tag.
 */
package com.dorbetor.intecom.vtc.common;

import android.util.Log;

public class Common {
    private static final String TAG = "VtcSDK";

    public static void showLog(String message) {
        Log.d(TAG, message);
    }
}
