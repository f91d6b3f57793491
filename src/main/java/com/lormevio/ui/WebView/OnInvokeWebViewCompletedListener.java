package com.lormevio.ui.WebView;

import android.webkit.WebResourceError;
import android.webkit.WebView;

/**
 * A page load of an InvokeWebView ended; hasError and error tell whether the main page failed.
 */
public interface OnInvokeWebViewCompletedListener {
    /**
     * Not called for about:blank. error is null whenever hasError is false.
     */
    void onPageFinished(WebView view, String url, boolean hasError, WebResourceError error);
}
