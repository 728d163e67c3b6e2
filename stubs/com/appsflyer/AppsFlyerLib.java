/*
 * Stand-in for the AppsFlyer SDK (an ad-attribution service that the registry does not serve): the
 * members that the appsflyer plug-in calls. Nothing leaves the device: trackEvent writes each event
 * with its values to Logcat under the tag "AppsFlyer", so a person can see what would go out.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debug) {
        Log.d(TAG, "debug log " + debug);
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        return this;
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking key=" + devKey + " app=" + application.getPackageName());
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + new TreeMap<>(eventValues));
    }
}
