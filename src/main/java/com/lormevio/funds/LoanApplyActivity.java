/*
 * One step of the loan application. The static starter puts the loan product in the LOAN_PRODUCT
 * extra, and onCreate shows the shared loan-step layout with the apply title.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.data.LoanOrgsData;

/**
 * 申请贷款：贷款申请的一步，以调用方给的 loanProduct 启动。
 */
public class LoanApplyActivity extends BaseActivity {

    public static final String LOAN_PRODUCT = "LOAN_PRODUCT";

    /**
     * The product travels inside the intent, so LoanOrgsData must be one of the types putExtra
     * accepts, Serializable or Parcelable.
     */
    public static void startLoanApplyActivity(Context context, LoanOrgsData loanProduct) {
        Intent intent = new Intent(context, LoanApplyActivity.class);
        intent.putExtra(LOAN_PRODUCT, loanProduct);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_step);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.loan_apply_title);
        setSupportActionBar(toolbar);
    }
}
