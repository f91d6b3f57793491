/*
 * Reads and writes booleans and strings in the preferences Utility.getSp opens, so keys here and
 * in Utility's getSpData/setSpData are the same entries.
 */
package com.lormevio.utils;

import android.content.Context;

/**
 * Typed preferences beside Utility's strings, in the same file.
 */
public final class SPUtil {

    private SPUtil() {
    }

    /**
     * An absent key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return Utility.getSp(context).getBoolean(key, false);
    }

    /**
     * apply() writes to disk in the background, but a read right after already sees the new value.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        Utility.getSp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return Utility.getSp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        Utility.getSp(context).edit().putString(key, value).apply();
    }
}
