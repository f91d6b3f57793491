package com.lormevio.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One policy news row. fromJson reads the keys ntitle (required: a row without it throws
 * JSONException), ndate, img (path relative to the CMS host) and arcUrl (same); the optional
 * ones read as "" when missing.
 */
public class PolicyNewsData {

    private String ntitle;
    private String ndate;
    private String img;
    private String arcUrl;

    public void fromJson(JSONObject json) throws JSONException {
        // getString rather than optString, so a row without ntitle throws here before the optional
        // keys are read.
        ntitle = json.getString("ntitle");
        ndate = json.optString("ndate");
        // img and arcUrl are relative to the CMS host, which must be prefixed before use.
        img = json.optString("img");
        arcUrl = json.optString("arcUrl");
    }

    public String getNtitle() {
        return ntitle;
    }

    public String getNdate() {
        return ndate;
    }

    public String getImg() {
        return img;
    }

    public String getArcUrl() {
        return arcUrl;
    }
}
