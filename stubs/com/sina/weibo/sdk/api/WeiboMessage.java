// Stand-in for the Weibo SDK (not to be had here): the content of a share (its text).
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMessage {
    public static final String KEY_TEXT = "_weibo_message_text";

    public String text;

    public WeiboMessage toObject(Bundle data) {
        text = data.getString(KEY_TEXT);
        return this;
    }

    public Bundle toBundle(Bundle data) {
        data.putString(KEY_TEXT, text);
        return data;
    }
}
