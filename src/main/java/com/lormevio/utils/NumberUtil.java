package com.lormevio.utils;

public final class NumberUtil {

    private NumberUtil() {
    }

    public static int getInt(String value) {
        return getInt(value, 0);
    }

    /** The number in value, or defValue when it is not one. */
    public static int getInt(String value, int defValue) {
        if (value == null) {
            return defValue;
        }
        try {
            // Surrounding spaces are allowed, so " 42 " gives 42. "4.2", "" and anything outside
            // the int range give defValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
