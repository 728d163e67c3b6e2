/*
 * Writes platform messages to logcat under one tag, at debug or error level.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.util.Log;

public class PlatformLog {
    private static final String TAG = "Platform";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
