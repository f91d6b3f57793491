/*
 * Abstract base for the WeChat callback entry activity. It creates an IWXAPI on first use and
 * passes the launching intent, and any later one, to it, so the SDK calls back onReq or onResp.
 * Responses to a send-message request are reported to the ShareHelper callback with platform id 0
 * and shown as a toast. Every response finishes the activity, and requests are ignored.
 */
package com.lormevio.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.LoadingDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.gjj.dg.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 处理微信回调
 */
public abstract class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created lazily in onCreate or onNewIntent and reused for every later intent to this
     * instance.
     */
    IWXAPI api;

    @Override protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        View v = findViewById(R.id.loading);
        // Shows a loading animation on the layout's loading view while the SDK result is being
        // dispatched.
        v.setBackgroundDrawable(new LoadingDrawable(this, v));
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        }
        api.handleIntent(getIntent(), this);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        }
        // Updates the stored intent before handling, so getIntent matches the response being
        // processed.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override public void onReq(BaseReq req) {
    }

    @Override public void onResp(BaseResp resp) {
        // Only send-message responses are reported. Any other response type just closes the
        // activity.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                ShareHelper.IShareCallback callback = ShareHelper.getInstance().getCallback();
                // ERR_BAN and ERR_SENT_FAILED both count as failure and pass the SDK's error
                // string on. Codes not listed here get no callback or toast, but the activity
                // still finishes.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_BAN:// 签名错误
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                        if (callback != null) {
                            callback.onShareFailed(0, resp.errStr, null);
                        }
                        Toast.makeText(getApplicationContext(), "分享失败！", Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        if (callback != null) {
                            callback.onShareCanceled(0);
                        }
                        Toast.makeText(getApplicationContext(), "分享取消！", Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        if (callback != null) {
                            callback.onShareOk(0);
                        }
                        Toast.makeText(getApplicationContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                        break;
                }
                finish();
                break;
            }
            default:
                finish();
                break;
        }
    }
}
