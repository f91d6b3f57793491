// Stand-in for the WeChat SDK (not to be had here): the API reads the response WeChat puts in the
// intent that starts the app's wxapi activity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
    public static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
    public static final String KEY_ERRSTR = "_wxapi_baseresp_errstr";

    /**
     * appId and checkSignature are ignored here; the real SDK verifies WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                final int type = intent.getIntExtra(KEY_COMMAND_TYPE, 0);
                if (type == 0) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    @Override public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(KEY_ERRCODE, 0);
                resp.errStr = intent.getStringExtra(KEY_ERRSTR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
