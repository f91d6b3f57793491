/*
 * Builds each endpoint URL by adding a fixed path to getBaseUrl(). getBaseUrl reads the system
 * property on every call, so a change takes effect for the next URL built. A Config object holds
 * no state; getInstanceConfig lazily creates one shared instance under the class lock and does not
 * use its Context.
 */
package com.lormevio.utils;

import android.content.Context;

/**
 * 服务器接口地址。All paths stand on one base URL, the system property "funds.server"
 * (e.g. -Dfunds.server=http://127.0.0.1:8080/), else the production base.
 */
public final class Config {

    public static final String SERVER_PROPERTY = "funds.server";
    private static final String DEFAULT_BASE_URL = "https://api.funds.example/";

    /**
     * Created by the first getInstanceConfig call and never reset.
     */
    private static Config sInstance;

    private Config() {
    }

    /**
     * synchronized, so concurrent first calls still create a single instance; the context is not
     * used.
     */
    public static synchronized Config getInstanceConfig(Context context) {
        if (sInstance == null) {
            sInstance = new Config();
        }
        return sInstance;
    }

    /** The base URL, always ending in "/". */
    public static String getBaseUrl() {
        String base = System.getProperty(SERVER_PROPERTY, DEFAULT_BASE_URL);
        // A missing trailing slash is added, so a base ending in a port number still gets a
        // separator before a path such as "start".
        return base.endsWith("/") ? base : base + "/";
    }

    public String getURL_START() {
        return getBaseUrl() + "start";
    }

    public String getURL_HOME_NEW() {
        return getBaseUrl() + "home_new";
    }

    public String getURL_POLICY_NEWS() {
        return getBaseUrl() + "policy_news";
    }

    public String getURL_SUPPORT_CITIES_LIST() {
        return getBaseUrl() + "support_cities";
    }

    public String getURL_LOGIN() {
        return getBaseUrl() + "login";
    }

    public String getURL_LOAN_ORGS_CONFIG() {
        return getBaseUrl() + "loan_orgs_config";
    }

    public String getURL_LOAN_COUNT_ADD() {
        return getBaseUrl() + "loan_count_add";
    }

    /**
     * Not named getURL_ like the others, but it builds its URL the same way.
     */
    public String queryPreviousOrderstate() {
        return getBaseUrl() + "loan_previous_orderstate";
    }

    public String getURL_USER_INFO() {
        return getBaseUrl() + "user_info";
    }

    public String getURL_UPLOAD_ICON() {
        return getBaseUrl() + "upload_icon";
    }

    public String getURL_LOGIN_CONFIG() {
        return getBaseUrl() + "gjj_login_config";
    }

    public String getURL_GJJ_ACOUNT_LOGIN() {
        return getBaseUrl() + "gjj_account_login";
    }

    public String getURL_GJJ_ACOUNT_PRELOGIN() {
        return getBaseUrl() + "gjj_account_prelogin";
    }

    /** the captcha image; the caller appends the city code, then "&..." parameters */
    public String getURL_YZM() {
        return getBaseUrl() + "gjj_yzm?city=";
    }

    public String getURL_SET_NOTIFY() {
        return getBaseUrl() + "gjj_set_notify";
    }
}
