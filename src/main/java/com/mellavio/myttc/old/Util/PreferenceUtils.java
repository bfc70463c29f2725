/*
 * Reads and writes string settings in the default shared preferences, each stored under its
 * PrefKey constant's name, so renaming a constant loses the value saved under the old name.
 */
package com.mellavio.myttc.old.Util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class PreferenceUtils {
    public enum PrefKey {
        LAST_LATITUDE, LAST_LONGITUDE, ALARM_TONE
    }

    public static String getString(Context context, PrefKey key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key.name(), defaultValue);
    }

    /**
     * The alarm tone falls back to the device's alarm sound; other keys to null.
     */
    public static String getString(Context context, PrefKey key) {
        return getString(context, key, key == PrefKey.ALARM_TONE ? Settings.System.DEFAULT_ALARM_ALERT_URI.toString() : null);
    }

    public static void putString(Context context, PrefKey key, String value) {
        // apply writes in the background; a later read in this process already sees the value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key.name(), value).apply();
    }
}
