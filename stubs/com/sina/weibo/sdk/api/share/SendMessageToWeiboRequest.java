// Stand-in for the Weibo SDK (not to be had here): shares one message.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;

    @Override public void toBundle(Bundle data) {
        super.toBundle(data);
        message.toBundle(data);
    }
}
