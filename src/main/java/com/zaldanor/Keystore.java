/*
 * Each getInstance call wraps the same private preferences file, named Keystore, in a new object.
 * Writers use apply, which updates the in-memory values at once and saves to disk in the
 * background, so a read right after a put already sees the new value.
 */
package com.zaldanor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key/value settings. get gives null and getInt gives 0 for a key never written.
 */
public class Keystore {

    private final SharedPreferences preferences;

    private Keystore(Context context) {
        preferences = context.getSharedPreferences("Keystore", Context.MODE_PRIVATE);
    }

    public static Keystore getInstance(Context context) {
        return new Keystore(context);
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
