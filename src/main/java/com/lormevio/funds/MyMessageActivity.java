/*
 * Message list page: onCreate shows the shared list layout under the message title, and the list
 * shows its empty view while it has no rows.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

/**
 * 我的消息。
 */
public class MyMessageActivity extends BaseActivity {

    /**
     * Starts the page from any context the caller passes, with no extras, since the page reads no
     * launch parameters.
     */
    public static void startMessagePage(Context context) {
        context.startActivity(new Intent(context, MyMessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gjj_my_message_title);
        setSupportActionBar(toolbar);
        ((ListView) findViewById(R.id.list_view)).setEmptyView(findViewById(R.id.list_empty));
    }
}
