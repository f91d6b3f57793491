package com.lormevio.ui.WebView;

import android.graphics.Bitmap;

/**
 * What the page inside an InvokeWebView sends to the app, delivered on the main thread.
 */
public interface OnInvokeWebViewScriptNotifyListener {
    /** the page called osCallbackJson(func, json) */
    void onJsCallbackJson(String func, String json);

    /** the page sent its captcha image; null when it could not be read */
    void onVerifyCodeCallback(Bitmap bitmap);
}
