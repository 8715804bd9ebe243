/*
 * Wraps one private SharedPreferences file, picking the typed accessor that matches the runtime
 * type of the value being stored or the default being read.
 */
package com.pingan.ai.auth.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

    private SharedPreferences preferences;
    /**
     * One editor is reused for every put, and each put commits synchronously before returning.
     */
    private SharedPreferences.Editor editor;

    public SharedPreferencesHelper(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Types other than String, Integer, Boolean, Float and Long are stored as their toString text;
     * a null value reaches value.toString() and throws NullPointerException.
     */
    public void put(String key, Object value) {
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    /**
     * The default's type picks the getter, so get(k, 0) calls getInt. A default of any other type,
     * or null, reads a string with a null default. Reading a key stored under a different type
     * throws ClassCastException from the platform.
     */
    public Object get(String key, Object obj) {
        if (obj instanceof String) {
            return preferences.getString(key, (String) obj);
        } else if (obj instanceof Integer) {
            return preferences.getInt(key, ((Integer) obj).intValue());
        } else if (obj instanceof Boolean) {
            return preferences.getBoolean(key, ((Boolean) obj).booleanValue());
        } else if (obj instanceof Float) {
            return preferences.getFloat(key, ((Float) obj).floatValue());
        } else if (obj instanceof Long) {
            return preferences.getLong(key, ((Long) obj).longValue());
        } else {
            return preferences.getString(key, null);
        }
    }

}
