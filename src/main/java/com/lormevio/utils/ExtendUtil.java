package com.lormevio.utils;

import android.content.Context;

import java.util.List;

public final class ExtendUtil {

    private ExtendUtil() {
    }

    public static boolean isListNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** A drawable as "res://name", the form Utility.fillUrl turns into the image loader's URI. */
    public static String getResourceName(Context context, int resId) {
        return "res://" + context.getResources().getResourceEntryName(resId);
    }
}
