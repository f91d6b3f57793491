/*
 * Tracks the state of each page load for the completed listener. onPageStarted clears the error
 * flag, the error and the title. onReceivedError records main-frame errors only. onPageFinished
 * reports the result, but not for the blank page used to clear the view. The title comes from the
 * chrome client, not from WebView's own getter. The bridge methods hand their results to mHandler
 * and read the script listener only when the posted work runs.
 */
package com.lormevio.ui.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView whose page talks to the app. The app runs script in the page with invokeScript; the
 * page calls the "osApp" object: osApp.osCallbackJson(func, json) for its answers and
 * osApp.osCallbackVerifyCode(image) with its captcha (base64, or a data: URL). Both reach the
 * script listener on the main thread. loadUrl(null) clears the page.
 */
public class InvokeWebView extends WebView {

    /**
     * The name page script uses to reach the bridge object.
     */
    public static final String JS_INTERFACE_NAME = "osApp";
    private static final String BLANK_PAGE = "about:blank";

    /**
     * Bound to the main looper, so work posted from the bridge runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnInvokeWebViewScriptNotifyListener mScriptListener;
    private OnInvokeWebViewCompletedListener mCompletedListener;
    /**
     * Set only by main-frame errors, so a failed image or script does not mark the page as failed.
     */
    private boolean mHasError;
    private WebResourceError mError;
    private String mTitle;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public InvokeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsBridge(), JS_INTERFACE_NAME);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitle = title;
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Clears the previous page's state, so the next onPageFinished reports only this
                // load.
                mHasError = false;
                mError = null;
                mTitle = null;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Subresource failures are ignored.
                if (request.isForMainFrame()) {
                    mHasError = true;
                    mError = error;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Loads of the blank page (from loadUrl(null)) are not reported.
                if (mCompletedListener != null && !BLANK_PAGE.equals(url)) {
                    mCompletedListener.onPageFinished(view, url, mHasError, mError);
                }
            }
        });
    }

    public void setOnInvokeWebViewScriptNotifyListener(OnInvokeWebViewScriptNotifyListener listener) {
        mScriptListener = listener;
    }

    public void setOnInvokeWebViewCompletedListener(OnInvokeWebViewCompletedListener listener) {
        mCompletedListener = listener;
    }

    /** Runs script in the current page. */
    public void invokeScript(String script) {
        // No result callback is given, so the script's return value is discarded; any answer has
        // to come back through the bridge.
        evaluateJavascript(script, null);
    }

    /** A null url clears the page. */
    @Override
    public void loadUrl(String url) {
        if (url == null) {
            // Halts the load in progress before the blank page is loaded.
            stopLoading();
            super.loadUrl(BLANK_PAGE);
        } else {
            super.loadUrl(url);
        }
    }

    /** The title the current page gave. */
    @Override
    public String getTitle() {
        // Null until the current page's title arrives, because onPageStarted clears it.
        return mTitle;
    }

    /** The object the page calls; the page calls it on a background thread. */
    public class JsBridge {

        @JavascriptInterface
        public void osCallbackJson(final String func, final String json) {
            // func and json are final, so the posted Runnable can use them.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScriptListener != null) {
                        mScriptListener.onJsCallbackJson(func, json);
                    }
                }
            });
        }

        @JavascriptInterface
        public void osCallbackVerifyCode(String image) {
            Bitmap bitmap = null;
            if (image != null) {
                try {
                    // Keeps only the text after the first comma, which drops a data: URL header;
                    // with no comma, indexOf gives -1 and the whole string is decoded.
                    byte[] bytes = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
                    // decodeByteArray gives null when the bytes are not an image.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IllegalArgumentException e) {
                    bitmap = null;
                }
            }
            // The decoding happens on the bridge thread; only the finished bitmap is posted to the
            // main thread.
            final Bitmap result = bitmap;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScriptListener != null) {
                        mScriptListener.onVerifyCodeCallback(result);
                    }
                }
            });
        }
    }
}
