/*
 * Static helpers shared across the app. They keep a string store in the "lormevio_funds"
 * preferences, which SPUtil also uses, and treat a stored appId as a login. They also complete
 * server and drawable URLs, convert dp to pixels, open the web page and the soft keyboard, build
 * the customer-service user map, and make a tap-to-open notification.
 */
package com.lormevio.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.WebActivity;

import java.util.HashMap;

public final class Utility {

    public static final String SP_NAME = "lormevio_funds";
    public static final String PARAMS_USER_CITY = "PARAMS_USER_CITY";
    public static final String PARAMS_USER_CITYCODE = "PARAMS_USER_CITYCODE";

    private Utility() {
    }

    /**
     * Package-private so SPUtil reads the same file. MODE_PRIVATE keeps it to this app.
     */
    static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** 读取存储的字符串，未设置时为 "" */
    public static String getSpData(Context context, String key) {
        return getSpData(context, key, "");
    }

    /**
     * defValue is returned only when the key is absent; a stored empty string comes back as "".
     */
    public static String getSpData(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setSpData(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getCity(Context context) {
        return getSpData(context, PARAMS_USER_CITY);
    }

    /**
     * Being logged in means only that appId is non-empty; accessToken is not looked at.
     */
    public static boolean isLogined(Context context) {
        return !TextUtils.isEmpty(getSpData(context, "appId"));
    }

    /**
     * A server path is made absolute on the server's base, "res://name" becomes the image loader's
     * "res://package/id", and an absolute URL is left as it is.
     */
    public static String fillUrl(String url) {
        // Empty input and URLs that are already absolute (http, https, file) come back unchanged;
        // a null comes back as null.
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("file://")) {
            return url;
        }
        if (url.startsWith("res://")) {
            Context context = LormevioFund.getInstance();
            String name = url.substring("res://".length());
            if (context == null || name.contains("/")) {
                return url;
            }
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            return "res://" + context.getPackageName() + "/" + id;
        }
        // One leading slash is dropped first, so /api/x and api/x both become the base URL
        // followed by api/x.
        return Config.getBaseUrl() + (url.startsWith("/") ? url.substring(1) : url);
    }

    /** The same as fillUrl; a null stays empty. */
    public static String fillUrlEx(String url) {
        return url == null ? "" : fillUrl(url);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
        // 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void gotoWeb(Context context, String title, String url) {
        WebActivity.startWebActivity(context, title, url);
    }

    public static void showInputMethod(Context context, View view) {
        // Focus comes first because showSoftInput acts on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** 在线客服的顾客信息：the stored user's fields (keys as UserInfoActivity stores them). */
    public static HashMap<String, String> getUserInfo(Context context) {
        // Each value is "" when its key was never stored, so the map always holds all four keys.
        HashMap<String, String> info = new HashMap<>();
        info.put("name", getSpData(context, "LOCAL_USER_NICKNAME"));
        info.put("realName", getSpData(context, "LOCAL_USER_INFO_ACTNAME_KEY"));
        info.put("tel", getSpData(context, "LOCAL_USER_INFO_MOBILENO_KEY"));
        info.put("avatar", getSpData(context, "LOCAL_USER_INFO_PHOTO_KEY"));
        return info;
    }

    /** A notification showing title and content that opens intent when tapped. */
    public static Notification getNotification(Context context, PendingIntent intent,
                                                           String title, String content) {
        // Auto-cancel removes the notification once it is tapped; the ticker repeats the content
        // text.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title)
                .setContentText(content).setTicker(content).setContentIntent(intent).setAutoCancel(true).build();
    }
}
