/*
 * Account page opened with a business type and an enforce value as extras; the toolbar title is
 * the gjj_account_titles entry at the business type's index.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * 账户页：绑定账户后打开，标题为业务类型（公积金 0、社保 1）的账户。
 */
public class GjjQueryActivity extends BaseActivity {

    public static final String PARAM_BUSINESS_TYPE = "PARAM_BUSINESS_TYPE";
    public static final String PARAM_ENFORCE_BUSINESS_TYPE = "PARAM_ENFORCE_BUSINESS_TYPE";

    /**
     * Callers start the page with this intent so both int extras are present under the right keys.
     */
    public static Intent getIntent(Context context, int businessType, int enforceBusinessType) {
        Intent intent = new Intent(context, GjjQueryActivity.class);
        intent.putExtra(PARAM_BUSINESS_TYPE, businessType);
        intent.putExtra(PARAM_ENFORCE_BUSINESS_TYPE, enforceBusinessType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The type indexes the titles array directly: a missing extra gives 0 and the first title,
        // while a type past the array's end throws.
        toolbar.setTitle(getResources().getStringArray(R.array.gjj_account_titles)[getIntent().getIntExtra(PARAM_BUSINESS_TYPE, 0)]);
        setSupportActionBar(toolbar);
    }
}
