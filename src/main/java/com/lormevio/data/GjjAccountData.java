package com.lormevio.data;

import org.json.JSONObject;

/**
 * The reply to a successful account login. fromJson reads "code", "desc" and the "results"
 * object of the whole reply; a missing "results" is kept as null.
 */
public class GjjAccountData {

    private int code;
    private String desc;
    private JSONObject results;

    /**
     * json is the whole reply, not its results. A missing code reads 0 and a missing desc reads
     * "".
     */
    public void fromJson(JSONObject json) {
        code = json.optInt("code");
        desc = json.optString("desc");
        results = json.optJSONObject("results");
    }

    @Override
    public String toString() {
        return "GjjAccountData{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                ", results=" + results +
                '}';
    }
}
