// Stand-in for the Weibo SDK (not to be had here): shares a multi-part message.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;

    @Override public void toBundle(Bundle data) {
        super.toBundle(data);
        multiMessage.toBundle(data);
    }
}
