/*
 * Opens a loan product's web page in a WebActivity subclass, passing the title and URL under
 * WebActivity's extra keys.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 贷款产品的网页：a WebActivity started with WebActivity's extras.
 */
public class LoanWebActivity extends WebActivity {

    public static void startWebActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, LoanWebActivity.class);
        intent.putExtra(WEBPAGE_TITLE, title);
        intent.putExtra(WEBPAGE_URL, url);
        // Starting from a context that isn't an activity, such as the application, needs a new
        // task, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
