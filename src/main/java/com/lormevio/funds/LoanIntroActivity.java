/*
 * Shows a loan product's detail page; the product arrives as a serializable extra set by
 * startLoanIntroActivity. Confirming asks the server whether an earlier application is still open.
 * Code 0 opens a new application and closes this page. Code 1 decodes the open order and asks the
 * user whether to resume or start over. Resuming opens a different screen depending on the order's
 * state.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lormevio.data.LoanIncompleteOrderInfo;
import com.lormevio.data.LoanOrgsData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.NumberUtil;

import org.json.JSONObject;

public class LoanIntroActivity extends BaseActivity {

    /**
     * Read from the LOAN_PRODUCT extra and passed unchanged to the apply screen.
     */
    private LoanOrgsData mLoanProduct;
    /**
     * Holds the activity itself so the anonymous callbacks can start other activities with it.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_intro);
        mContext = this;

        initToolbar();
        initView();
    }

    @Override
    protected void getIntentData(Intent intent) {
        super.getIntentData(intent);
        // This key must match the one written in startLoanIntroActivity.
        mLoanProduct = (LoanOrgsData) intent.getSerializableExtra("LOAN_PRODUCT");
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.yellow_ffbc2f);
        toolbar.setNavigationIcon(R.drawable.arrow_left_white);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(getString(R.string.detail));
    }

    private void initView() {

        TextView lookMoreTv = (TextView) findViewById(R.id.tv_look_more);
        lookMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "http://loan.example/loanweb/product/text.html";

                WebActivity.startWebActivity(LoanIntroActivity.this, "更多介绍", url);
            }
        });

        TextView confirmTv = (TextView) findViewById(R.id.tv_confirm);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestIncompleteLoanOrder();
            }
        });
    }

    private void requestIncompleteLoanOrder() {
        // The progress dialog is dismissed first in the callback, whatever the result code.
        showDialog();
        String url = Config.getInstanceConfig(this).queryPreviousOrderstate();
        // A null form builder is passed, so no parameters go with this request.
        OkhttpUtils.postRequest(this, url, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();

                // Code 1 means an unfinished order exists. A missing "results" object or a failed
                // decode lands in the catch block and shows the generic toast instead of the
                // dialog.
                if (result.getCode() == 1) {
                    try {
                        JSONObject results = result.getResult().getJSONObject("results");
                        LoanIncompleteOrderInfo loanIncompleteOrder = JsonUtil.decode(results.toString(), LoanIncompleteOrderInfo.class);

                        showOldOrderHintDialog(loanIncompleteOrder);
                    } catch (Exception e) {
                        showToast(R.string.gjj_friendly_error_toast);
                    }
                } else if (result.getCode() == 0) {
                    // Finishing after the start means back from the apply screen does not return
                    // to this page.
                    LoanApplyActivity.startLoanApplyActivity(mContext, mLoanProduct);
                    finish();
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * The negative button starts a fresh application and the positive button resumes the old one.
     * Both then finish this activity. Touches outside the dialog do not close it.
     */
    private void showOldOrderHintDialog(final LoanIncompleteOrderInfo loanIncompleteOrder) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("您有一个未完成的贷款申请，是否继续完善资料？")
                .setNegativeButton("重新申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoanApplyActivity.startLoanApplyActivity(mContext, mLoanProduct);
                        finish();
                    }
                }).setPositiveButton("完善资料", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jumpToWhichLoanPage(loanIncompleteOrder);
                        finish();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * The order state is parsed with -1 as the fallback. For example, state "3" opens the
     * detail-info screen, state 4 opens nothing, and an unparseable value shows the error toast.
     * The caller finishes this activity in every case.
     */
    private void jumpToWhichLoanPage(final LoanIncompleteOrderInfo loanIncompleteOrder) {
        if (loanIncompleteOrder != null) {
            int orderStatus = NumberUtil.getInt(loanIncompleteOrder.istate, -1);
            switch (orderStatus) {
                case 0:
                    LoanAuthActivity.startLoanAuthActivity(mContext, loanIncompleteOrder.capplyId);
                    break;
                case 1:
                    LoanBankCardActivity.startLoanBankCardActivity(mContext, loanIncompleteOrder.capplyId);
                    break;
                case 2:
                case 3:
                    LoanFillDetailInfoActivity.startLoanFillDetailInfoActivity(mContext, loanIncompleteOrder.capplyId);
                    break;
                case 4:
                    break;
                default:
                    showToast(R.string.gjj_friendly_error_toast);
                    break;
            }
        }
    }

    /**
     * Stores the product under the key that getIntentData reads back.
     */
    public static void startLoanIntroActivity(Context context, LoanOrgsData loanProduct) {
        Intent intent = new Intent(context, LoanIntroActivity.class);
        intent.putExtra("LOAN_PRODUCT", loanProduct);
        context.startActivity(intent);
    }
}
