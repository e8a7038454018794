/*
 * Stores the SDK's flags in a private preferences file named NAME, opened from the SDK's
 * application context on each call.
 */
package app.device.prefs;

import app.device.SdkContext;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences.
 */
public class SharedPrefs {
    public static final String NAME = "sdk_prefs";

    public static SharedPreferences get() {
        return SdkContext.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply updates memory at once and writes to disk in the background.
     */
    public static void putBoolean(String key, boolean value) {
        get().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return get().getBoolean(key, defValue);
    }
}
