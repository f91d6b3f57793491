package com.lormevio.third;

import android.content.Context;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 分享：holds the type (0 微信, 2 微博) and callback of the share in progress, and gives the Weibo API.
 */
public class ShareHelper {
    private static ShareHelper sInstance;

    private int mShareType;
    private IShareCallback mCallback;

    public static synchronized ShareHelper getInstance() {
        // Created on first use; getInstance is synchronized so only one instance exists.
        if (sInstance == null) {
            sInstance = new ShareHelper();
        }
        return sInstance;
    }

    /** Called when a share starts: its type and who hears its result. */
    public void setShare(int shareType, IShareCallback callback) {
        // Only one share is tracked: a new call replaces the previous type and callback, and the
        // callback stays referenced until then.
        mShareType = shareType;
        mCallback = callback;
    }

    public int getShareType() {
        return mShareType;
    }

    public IShareCallback getCallback() {
        return mCallback;
    }

    public IWeiboShareAPI getWeiboShareAPI(Context context) {
        // The application context is passed so the API does not hold the calling activity.
        return WeiboShareSDK.createWeiboAPI(context.getApplicationContext(), "YOUR_WEIBO_APP_KEY");
    }

    public interface IShareCallback {
        void onShareOk(int type);

        void onShareCanceled(int type);

        void onShareFailed(int type, String msg, Throwable cause);
    }
}
