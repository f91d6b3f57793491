/*
 * isNullOrEmpty also counts whitespace-only text as empty, unlike TextUtils.isEmpty.
 */
package com.lormevio.utils;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isArrayEmpty(String[] values) {
        return values == null || values.length == 0;
    }
}
