/*
 * Both methods open the same private preferences file by name. getString returns defValue when the
 * key is absent.
 */
package com.valnenix.wx_education.utils;

import android.content.Context;

/**
 * Reads and writes the app's settings in one preferences file.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "wx_education";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        // apply saves in the background, so the value is readable in memory at once but reaches
        // disk later.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
