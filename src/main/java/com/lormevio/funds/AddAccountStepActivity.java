/*
 * Shows the next login step. getIntent packs the step config, a for-result flag and a business
 * type into extras. onCreate reads the config back and adds one labelled input row for each entry
 * of its input list to the page content.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.data.GjjLoginConfig;
import com.lormevio.data.GjjLoginStepConfig;

/**
 * 登录的下一步：显示服务器在 -4 应答里给出的输入项（同一登录方式 lparam）。
 */
public class AddAccountStepActivity extends BaseActivity {

    public static final String PARAM_STEP_CONFIG = "PARAM_STEP_CONFIG";
    public static final String PARAM_FOR_RESULT = "PARAM_FOR_RESULT";
    public static final String PARAM_ENFORCE_BUSINESS_TYPE = "PARAM_ENFORCE_BUSINESS_TYPE";

    public static Intent getIntent(Context context, GjjLoginStepConfig config, boolean isForResult, int enforceBusinessType) {
        Intent intent = new Intent(context, AddAccountStepActivity.class);
        intent.putExtra(PARAM_STEP_CONFIG, config);
        intent.putExtra(PARAM_FOR_RESULT, isForResult);
        intent.putExtra(PARAM_ENFORCE_BUSINESS_TYPE, enforceBusinessType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gjj_add_account_step_title);
        setSupportActionBar(toolbar);
        // Started without PARAM_STEP_CONFIG, config is null and the check below throws
        // NullPointerException, so the start Intent should come from getIntent.
        GjjLoginStepConfig config = (GjjLoginStepConfig) getIntent().getSerializableExtra(PARAM_STEP_CONFIG);
        LinearLayout inputs = (LinearLayout) findViewById(R.id.account_page_content);
        // Both results and its input list may be absent, leaving the page with no input rows.
        if (config.getResults() != null && config.getResults().getInput() != null) {
            for (GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity entity : config.getResults().getInput()) {
                // Inflated against inputs with attachToRoot false, so the row takes the
                // container's layout params and is added explicitly below. The rows keep the order
                // of the input list.
                View input = LayoutInflater.from(this).inflate(R.layout.login_input_item, inputs, false);
                ((TextView) input.findViewById(R.id.input_name)).setText(entity.getParamname());
                ((EditText) input.findViewById(R.id.input_edittxt)).setHint(entity.getHint());
                inputs.addView(input);
            }
        }
    }
}
