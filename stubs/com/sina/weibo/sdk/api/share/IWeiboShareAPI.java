// Stand-in for the Weibo SDK (not to be had here): the share API (WeiboShareSDK makes it).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    /** Hands the request to the Weibo app. */
    boolean sendRequest(Activity activity, BaseRequest request);

    /** Shares through Weibo's web page, authorising there when token is empty. */
    boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                        WeiboAuthListener listener);

    /** Reads the result returned in intent and passes it to handler; false when there is none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
