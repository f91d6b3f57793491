package com.lormevio.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Binds JSON to the @JsonObject data classes through their setters. Empty or bad input gives null.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static <T> T decode(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Fastjson reports bad input as a RuntimeException, so a caller gets null for both
            // empty and unreadable JSON and cannot tell which.
            return JSON.parseObject(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> decodeToList(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The document must be a JSON array; anything else is caught the same way and gives
            // null.
            return JSON.parseArray(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
