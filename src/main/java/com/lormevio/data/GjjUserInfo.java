package com.lormevio.data;

import org.json.JSONObject;

/**
 * The user-info "results" object. fromJson reads the keys CICON (head photo URL), CMOBILENO,
 * CREALNAME and userNickName; a missing key reads as "".
 */
public class GjjUserInfo {

    private String CICON;
    private String CMOBILENO;
    private String CREALNAME;
    private String userNickName;

    /**
     * Field names equal the JSON keys, capitals included. A missing key gives "", not null.
     */
    public void fromJson(JSONObject json) {
        CICON = json.optString("CICON");
        CMOBILENO = json.optString("CMOBILENO");
        CREALNAME = json.optString("CREALNAME");
        userNickName = json.optString("userNickName");
    }

    public String getCICON() {
        return CICON;
    }

    public String getCMOBILENO() {
        return CMOBILENO;
    }

    public String getCREALNAME() {
        return CREALNAME;
    }

    public String getUserNickName() {
        return userNickName;
    }
}
