/*
 * Wraps one server reply. parse reads code and desc from the JSON text and keeps both the parsed
 * object and the raw text. error builds a failed reply with code -1, an empty object and an empty
 * text.
 */
package com.lormevio.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器的应答：code、desc 与整个 JSON。请求失败或应答无法解析时 code 为 -1。
 */
public class RequestMsg {

    private final int code;
    private final String desc;
    private final JSONObject result;
    private final String resultStr;

    private RequestMsg(int code, String desc, JSONObject result, String resultStr) {
        this.code = code;
        this.desc = desc;
        this.result = result;
        this.resultStr = resultStr;
    }

    public static RequestMsg parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // A reply with no code field also gets -1, so code alone cannot tell it from a failed
            // parse.
            return new RequestMsg(json.optInt("code", -1), json.optString("desc"), json, text);
        } catch (JSONException | NullPointerException e) {
            return error("数据解析失败");
        }
    }

    public static RequestMsg error(String desc) {
        return new RequestMsg(-1, desc, new JSONObject(), "");
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public JSONObject getResult() {
        return result;
    }

    public String getResultStr() {
        return resultStr;
    }
}
