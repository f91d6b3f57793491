package com.lormevio.utils;

import android.content.Context;

import java.util.List;

public final class ExtendUtil {

    private ExtendUtil() {
    }

    public static boolean isListNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** A drawable's entry name, which Resources.getIdentifier turns back into its id. */
    public static String getResourceName(Context context, int resId) {
        // Throws Resources.NotFoundException for an id that has no resource.
        return context.getResources().getResourceEntryName(resId);
    }
}
