// Stand-in for the Weibo SDK (not to be had here): the share API, handing on to Android (the
// package manager, starting the Weibo app's activity or the SDK's web share screen).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.component.WeiboSdkBrowser;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_WEIBO_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String KEY_APP_PACKAGE = "_weibo_appPackage";
    public static final String KEY_APP_KEY = "_weibo_appKey";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override public boolean sendRequest(Activity activity, BaseRequest request) {
                Bundle data = new Bundle();
                request.toBundle(data);
                activity.startActivity(new Intent(ACTION_WEIBO_ACTIVITY).setPackage(WEIBO_PACKAGE)
                        .putExtras(data).putExtra(KEY_APP_PACKAGE, activity.getPackageName())
                        .putExtra(KEY_APP_KEY, appKey));
                return true;
            }

            @Override public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo,
                                                 String token, WeiboAuthListener listener) {
                Bundle data = new Bundle();
                request.toBundle(data);
                WeiboSdkBrowser.startShare(activity, authInfo, token, data, listener);
                return true;
            }

            @Override public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(WBConstants.Response.ERRCODE)) {
                    return false;
                }
                SendMessageToWeiboResponse response = new SendMessageToWeiboResponse();
                response.errCode = intent.getIntExtra(WBConstants.Response.ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
                response.errMsg = intent.getStringExtra(WBConstants.Response.ERRMSG);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
