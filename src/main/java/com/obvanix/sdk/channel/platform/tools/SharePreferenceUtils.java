package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
    /** The platform's own properties, kept in one SharedPreferences file. */
    public static class PlatformPropertySP {
        private static final String NAME = "platform_property";

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }

        /** Reads the key as the default's type (a Long, else a String). */
        public static Object GetValueFormSP(Context context, String key, Object defaultValue) {
            SharedPreferences sp = prefs(context);
            if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            }
            return sp.getString(key, (String) defaultValue);
        }

        public static boolean HasKeyFormSP(Context context, String key) {
            return prefs(context).contains(key);
        }

        /** Writes the value as its own type (a Long, else a String). */
        public static void SetValueFormSP(Context context, String key, Object value) {
            SharedPreferences.Editor editor = prefs(context).edit();
            if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
            editor.apply();
        }
    }
}
