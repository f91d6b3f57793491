/*
 * One step of the loan application. The static starter puts the apply id in the APPLY_ID extra,
 * and onCreate shows the shared loan-step layout with the bank card title.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * 绑定银行卡：贷款申请的一步，以调用方给的 applyId 启动。
 */
public class LoanBankCardActivity extends BaseActivity {

    public static final String APPLY_ID = "APPLY_ID";

    /**
     * The id travels as a String extra; the auth and detail steps use a key of the same name.
     */
    public static void startLoanBankCardActivity(Context context, String applyId) {
        Intent intent = new Intent(context, LoanBankCardActivity.class);
        intent.putExtra(APPLY_ID, applyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_step);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.loan_bank_card_title);
        setSupportActionBar(toolbar);
    }
}
