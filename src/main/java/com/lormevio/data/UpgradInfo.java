package com.lormevio.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Update and home-config info from the start reply ("results"). Keys read, each named after its
 * getter without the 'm' prefix:
 * - fromJson(results.app): content (";" separates lines), appVersion, type (1 = forced upgrade),
 *   upgradeUrl.
 * - fromConfigJson(results.config): chatUrl, msgControl (online service type, 0 or 1),
 *   entryVersion, entryList, bannerVersion, bannerList.
 * - fromAdvertisingJson(results.activityConfig): advertisingVersion, advertisingDisplay (1 = pop
 *   the dialog), advertisingList.
 * The lists are JSON arrays (a string holding one is taken as is) and are kept as their JSON
 * text. A missing version or msgControl reads as -1, so nothing is replaced or stored for it.
 * fromJson and fromConfigJson need their object (null throws NullPointerException);
 * fromAdvertisingJson accepts null and leaves the advertising fields unset.
 */
public class UpgradInfo implements Serializable {

    private String mContent;
    private String mAppVersion;
    private int mType;
    private String mUpgradeUrl;
    /**
     * Public with no accessors, so it is read as a field.
     */
    public String mChatUrl;
    /**
     * -1 until read, so a missing msgControl or version never passes as a real value.
     */
    private int mMsgControl = -1;
    private int mEntryVersion = -1;
    private String mEntryList;
    private int mBannerVersion = -1;
    private String mBannerList;
    private int mAdvertisingVersion = -1;
    /**
     * 0 when missing, so the dialog pops only on an explicit 1.
     */
    private int mAdvertisingDisplay;
    private String mAdvertisingList;

    public void fromJson(JSONObject app) {
        // ';' separates lines: "a;b" shows as two lines.
        mContent = app.optString("content");
        mAppVersion = app.optString("appVersion");
        // 1 means a forced upgrade. A missing type reads 0, which is not forced.
        mType = app.optInt("type");
        mUpgradeUrl = app.optString("upgradeUrl");
    }

    public void fromConfigJson(JSONObject config) {
        mChatUrl = config.optString("chatUrl");
        // 0 or 1 from the server. -1 marks it missing, so nothing is stored for it.
        mMsgControl = config.optInt("msgControl", -1);
        mEntryVersion = config.optInt("entryVersion", -1);
        mEntryList = optList(config, "entryList");
        mBannerVersion = config.optInt("bannerVersion", -1);
        mBannerList = optList(config, "bannerList");
    }

    public void fromAdvertisingJson(JSONObject activityConfig) {
        // The reply may lack activityConfig. The advertising fields then keep -1, 0 and null.
        if (activityConfig == null) {
            return;
        }
        mAdvertisingVersion = activityConfig.optInt("advertisingVersion", -1);
        mAdvertisingDisplay = activityConfig.optInt("advertisingDisplay");
        mAdvertisingList = optList(activityConfig, "advertisingList");
    }

    private static String optList(JSONObject json, String key) {
        // A real array is turned into its JSON text. A string holding an array is kept as is. A
        // missing key gives "".
        JSONArray array = json.optJSONArray(key);
        return array != null ? array.toString() : json.optString(key);
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getmAppVersion() {
        return mAppVersion;
    }

    public void setmAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmUpgradeUrl() {
        return mUpgradeUrl;
    }

    public void setmUpgradeUrl(String mUpgradeUrl) {
        this.mUpgradeUrl = mUpgradeUrl;
    }

    public int getmMsgControl() {
        return mMsgControl;
    }

    public int getmEntryVersion() {
        return mEntryVersion;
    }

    public String getmEntryList() {
        return mEntryList;
    }

    public int getmBannerVersion() {
        return mBannerVersion;
    }

    public String getmBannerList() {
        return mBannerList;
    }

    public int getmAdvertisingVersion() {
        return mAdvertisingVersion;
    }

    public int getmAdvertisingDisplay() {
        return mAdvertisingDisplay;
    }

    public String getmAdvertisingList() {
        return mAdvertisingList;
    }
}
