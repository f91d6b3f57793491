/*
 * Opens one web page in a WebView, with the toolbar title and the address taken from intent
 * extras. JavaScript is on, and links open inside the same view.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends BaseActivity {

    public static final String WEBPAGE_TITLE = "WEBPAGE_TITLE";
    public static final String WEBPAGE_URL = "WEBPAGE_URL";

    protected WebView mWebView;

    public static void startWebActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WEBPAGE_TITLE, title);
        intent.putExtra(WEBPAGE_URL, url);
        // A context that is not an Activity has no task of its own, so the activity is started in
        // a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra(WEBPAGE_TITLE));
        setSupportActionBar(toolbar);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links in this WebView instead of passing them to a
        // browser app.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(WEBPAGE_URL);
        // Without a URL the screen shows its title over an empty page.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }
}
