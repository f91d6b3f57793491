/*
 * Transparent activity that relays a Weibo share request. The caller puts the request fields in a
 * bundle and the request class name in the intent. The activity rebuilds the typed request and
 * sends it through the share API from ShareHelper. When a result arrives, through onNewIntent or a
 * synthetic cancel in onResume, onResponse reports it to the ShareHelper callback with platform id
 * 2, shows a toast and finishes.
 */
package com.lormevio.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.lormevio.utils.Utility;
import com.gjj.dg.R;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博分享
 */
public class WBShareBaseActivity extends Activity implements IWeiboHandler.Response {
    /**
     * Intent extra key for the Bundle holding the serialized request and its message fields.
     */
    public static final String PARAM_REQUEST = "PARAM_REQUEST";
    /**
     * Intent extra key for the fully qualified name of the request class, which handleIntent
     * compares by class identity.
     */
    public static final String PARAM_REQUEST_CLASS = "PARAM_REQUEST_CLASS";
    /**
     * True until the first onResume after creation. Every later resume is treated as the user
     * returning without a share result.
     */
    private boolean isFirstIn = true;

    @Override protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        // A saved state means the activity was recreated, so the current intent is only checked
        // for a Weibo response. A fresh start must carry a request, or the activity finishes at
        // once.
        if (savedInstanceState != null) {
            IWeiboShareAPI weiboShareAPI = ShareHelper.getInstance().getWeiboShareAPI(this);
            // 重建时处理微博客户端返回的分享结果
            weiboShareAPI.handleWeiboResponse(getIntent(), this);
        } else if (!handleIntent(getIntent()))
            finish();
    }

    @Override protected void onResume() {
        super.onResume();

        if (isFirstIn) {
            isFirstIn = false;
        } else {
            // A resume that no response preceded is reported as ERR_CANCEL with a draft-cancelled
            // message, so the activity finishes instead of staying open.
            BaseResponse br = new SendMessageToWeiboResponse();
            br.errCode = WBConstants.ErrorCode.ERR_CANCEL;
            br.errMsg = "保存草稿取消";
            onResponse(br);
        }
    }

    /**
     * Returns true whenever the request bundle is present, even if rebuilding failed. A missing or
     * unknown class name throws, either from Class.forName or from the explicit RuntimeException;
     * the catch then finishes the activity.
     */
    private boolean handleIntent(Intent it) {
        Intent intent = new Intent(it);
        boolean processed = false;
        Bundle req = intent.getBundleExtra(PARAM_REQUEST);
        if (req != null) {
            String cName = intent.getStringExtra(PARAM_REQUEST_CLASS);

            try {
                Class clasz = Class.forName(cName);
                BaseRequest br;
                if (clasz == SendMultiMessageToWeiboRequest.class) {
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    // The message is filled from the same bundle as the request fields, then
                    // attached to the request, so both come from one source.
                    weiboMessage.toObject(req);
                    request.fromBundle(req);
                    request.multiMessage = weiboMessage;
                    br = request;
                } else if (clasz == SendMessageToWeiboRequest.class) {
                    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                    WeiboMessage weiboMessage = new WeiboMessage();
                    weiboMessage.toObject(req);
                    request.fromBundle(req);
                    request.message = weiboMessage;
                    br = request;
                } else {
                    throw new RuntimeException("未知类型，请实现此处方法！");
                }
                sendRequest(br);
            } catch (Exception e) {
                finish();
            }
            processed = true;
        }
        return processed;
    }

    /**
     * When the Weibo client is installed, the request goes straight to it. Otherwise the SDK is
     * given the app auth info with the web redirect URL and the stored access token. The listener
     * saves any new token on completion and ignores errors and cancellation.
     */
    private void sendRequest(BaseRequest request) {
        IWeiboShareAPI weiboShareAPI = ShareHelper.getInstance().getWeiboShareAPI(this);
        if (weiboShareAPI.isWeiboAppInstalled()) {
            weiboShareAPI.sendRequest(this, request);
        } else {
            Context context = getApplicationContext();
            AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
                    "https://api.weibo.com/oauth2/default.html", "");
            String token = Utility.getSpData(getApplicationContext(), "SINA_WEIBO_ACCESS_TOKEN");
            WeiboAuthListener listener = new WeiboAuthListener() {
                @Override public void onWeiboException(WeiboException arg0) {
                }

                @Override public void onComplete(Bundle bundle) {
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    Utility.setSpData(context, "SINA_WEIBO_ACCESS_TOKEN", newToken.getToken());
                }

                @Override public void onCancel() {
                }
            };
            weiboShareAPI.sendRequest(this, request, authInfo, token, listener);
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent. It is then treated both as a
        // possible new share request and as a possible Weibo response.
        setIntent(intent);
        handleIntent(intent);
        IWeiboShareAPI weiboShareAPI = ShareHelper.getInstance().getWeiboShareAPI(this);
        weiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            // For any share type other than 2, the response is dropped without a callback or toast
            // and the activity just finishes.
            if (ShareHelper.getInstance().getShareType() != 2) {
                finish();
                return;
            }

            ShareHelper.IShareCallback callback = ShareHelper.getInstance().getCallback();
            // Error codes other than OK, cancel and fail get no callback and no toast, but still
            // reach the final finish.
            switch (baseResp.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    if (callback != null) {
                        callback.onShareOk(2);
                    }
                    Toast.makeText(getApplicationContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    if (callback != null) {
                        callback.onShareCanceled(2);
                    }
                    Toast.makeText(getApplicationContext(), "分享取消！", Toast.LENGTH_SHORT).show();
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    if (callback != null) {
                        callback.onShareFailed(2, baseResp.errMsg, null);
                    }
                    Toast.makeText(getApplicationContext(), "分享出错！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        finish();
    }
}
