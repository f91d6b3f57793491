// Stand-in for the Weibo SDK (not to be had here): its web share screen, used when the Weibo app
// is not installed. A WebView opens Weibo's share page (which asks the user to log in when there is
// no token); when the page closes it with "sinaweibo://browser/close?code=..", a new access token
// in that address goes to the auth listener and the result goes back to the screen that shared.
package com.sina.weibo.sdk.component;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboSdkBrowser extends Activity {
    private static final String SHARE_URL = "https://service.weibo.com/share/mobilesdk.php";
    private static final String CLOSE_URL = "sinaweibo://browser/close";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_CALLER = "caller";
    private static WeiboAuthListener sListener;

    public static void startShare(Activity caller, AuthInfo authInfo, String token, Bundle data,
                                  WeiboAuthListener listener) {
        sListener = listener;
        Uri url = Uri.parse(SHARE_URL).buildUpon().appendQueryParameter("source", authInfo.getAppKey())
                .appendQueryParameter("access_token", token)
                .appendQueryParameter("title", data.getString(WeiboMessage.KEY_TEXT, "")).build();
        caller.startActivity(new Intent(caller, WeiboSdkBrowser.class)
                .putExtra(EXTRA_URL, url.toString()).putExtra(EXTRA_CALLER, caller.getComponentName()));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(CLOSE_URL)) {
                    return false;
                }
                onClosed(Uri.parse(url));
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    private void onClosed(Uri uri) {
        Bundle values = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            values.putString(name, uri.getQueryParameter(name));
        }
        if (values.containsKey("access_token") && sListener != null) {
            sListener.onComplete(values);
        }
        sListener = null;
        boolean ok = "0".equals(values.getString("code"));
        ComponentName caller = getIntent().getParcelableExtra(EXTRA_CALLER);
        startActivity(new Intent().setComponent(caller)
                .putExtra(WBConstants.Response.ERRCODE, ok ? WBConstants.ErrorCode.ERR_OK : WBConstants.ErrorCode.ERR_FAIL)
                .putExtra(WBConstants.Response.ERRMSG, values.getString("msg")));
        finish();
    }
}
