/*
 * Reads and writes single values in private SharedPreferences files, by default a file named
 * "ioc_preferences". Writes pick the typed put from the value's runtime type and commit with
 * apply. Reads return whatever object is stored for the key.
 */
package com.android.pc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values by key, in a named preferences file or the library's default one.
 */
public class Handler_SharedPreferences {

    private static final String DEFAULT_FILE = "ioc_preferences";

    public static Object getValueByName(Context context, String key, Object defValue) {
        return getValueByName(context, DEFAULT_FILE, key, defValue);
    }

    /** The stored value, of the type it was written with, or defValue when the key is absent. */
    public static Object getValueByName(Context context, String file, String key, Object defValue) {
        // getAll returns values with their stored types, so an Integer stored under the key comes
        // back as an Integer even when defValue is a String.
        Object value = prefs(context, file).getAll().get(key);
        return value != null ? value : defValue;
    }

    public static void WriteSharedPreferences(Context context, String key, Object value) {
        WriteSharedPreferences(context, DEFAULT_FILE, key, value);
    }

    public static void WriteSharedPreferences(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        // Boolean, Integer, Long and Float keep their type; anything else is stored as its
        // toString, so a Double 1.5 is read back as the String "1.5".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // putString with null removes the key, so writing null deletes the entry.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    public static void removeSharedPreferences(Context context, String key) {
        // Only the default file; other files are not touched.
        prefs(context, DEFAULT_FILE).edit().remove(key).apply();
    }

    public static void ClearSharedPreferences(Context context, String file) {
        prefs(context, file).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
