/*
 * Seeds local key-value storage, through Utility.getSpData and setSpData, with default home-screen
 * entry, banner, advertising and loan lists, and runs a startup request whose reply updates stored
 * upgrade fields, a "mqgid" value and a joined contact list. initEntryInfo picks the default JSON
 * lists from LormevioFund.getHomeFragmentType() and writes each group only while its "true" flag
 * key is unset. doStartTask posts that same type as the "skin" form field to the start URL, parses
 * the "results" object into an UpgradInfo, stores parts of it, then passes it to the caller's
 * StartCallBack. Both methods share state only through the stored keys named by the constants.
 */
package com.lormevio.nets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.common.log.Logger;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpgradInfo;
import com.lormevio.funds.LormevioFund;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppStart
{
    /**
     * Keys under which doStartTask stores the upgrade fields; values already saved stay under the
     * exact spelling, so renaming a string orphans them.
     */
    public static final String UPGREADE_URL = "UPGREADE_URL";
    public static final String UPGREADE_TYPE = "UPGREADE_TYPE";
    public static final String UPGRADE_VERSION = "UPGRADE_VERSION";
    public static final String UPGRADE_CONTENT = "UPGRADE_CONTENT";
    public static final String ONLINE_SERVICE_TYPE = "ONLINE_SERVICE_TYPE";
    public static final String SP_CONTACT_QQ = "SP_CONTACT_QQ";

    public static final String CHECK_UPDATE_TIME = "CHECK_UPDATE_TIME";

    /**
     * The numeric suffixes on the flag keys are part of the stored key, so changing one makes
     * initEntryInfo treat that group as never seeded and write its defaults again.
     */
    public static final String BANNER_VERSION = "BANNER_VERSION";
    public static final String BANNER_LIST = "BANNER_LIST";
    public static final String IS_FIRST_BANNER_CACHED = "IS_FIRST_BANNER_CACHED";
    public static final String IS_FIRST_BANNER_CACHED_TYPE1 = "IS_FIRST_BANNER_CACHED_TYPE1_2";
    public static final String IS_FIRST_BANNER_CACHED_TYPE2 = "IS_FIRST_BANNER_CACHED_TYPE2_1";
    public static final String ENTRY_VERSION = "ENTRY_VERSION";
    public static final String ENTRY_LIST = "ENTRY_LIST";
    public static final String IS_FIRST_ENTRY_CACHED = "IS_FIRST_ENTRY_CACHED_4";
    public static final String IS_FIRST_ENTRY_CACHED_TYPE1 = "IS_FIRST_ENTRY_CACHED_TYPE1_3";
    public static final String IS_FIRST_ENTRY_CACHED_TYPE2 = "IS_FIRST_ENTRY_CACHED_TYPE2_2";
    public static final String IS_FIRST_LOAN_CACHED = "IS_FIRST_LOAN_CACHED_1";
    public static final String ADVERTISING_DISPLAY = "ADVERTISING_DISPLAY";
    public static final String IS_FIRST_ADVERTISING_DISPLAY_CACHED = "IS_FIRST_ADVERTISING_DISPLAY_CACHED_";
    public static final String ADVERTISING_VERSION = "ADVERTISING_VERSION";
    public static final String ADVERTISING_LIST = "ADVERTISING_LIST";
    public static final String IS_FIRST_ADVERTISING_CACHED = "IS_FIRST_ADVERTISING_CACHED_4";

    private static final String TAG = "AppStart";

    /**
     * Receives the UpgradInfo built from the startup reply; it is invoked only when parsing
     * reaches the end without a NullPointerException.
     */
    public interface StartCallBack {
        void upgradeCallBack(UpgradInfo info);
    }

    /**
     * Type 0, 1 and 2 each have their own entry and banner flags but write into the shared
     * ENTRY_LIST and BANNER_LIST keys. Switching to a type whose flag is unset overwrites the
     * lists left by another type; switching back to an already flagged type keeps whatever is
     * stored. Any other type value seeds only the advertising and loan defaults below.
     */
    public static void initEntryInfo(Context context) {
        int type = LormevioFund.getHomeFragmentType();
        // Seed default entry and banner lists once per home page type
        if (type == 0) {
            // The literal-first equals keeps this test from throwing even if the stored value
            // comes back null.
            if (!"true".equals(Utility.getSpData(context, IS_FIRST_ENTRY_CACHED))) {
                String tmpEntry = "[{\"type\":1,\"logincheck\":1,\"title\":\"查社保\",\"img\":\"res://gjj_ss_inquiry\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=1;end\",\"android_param\":\"actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查征信\",\"img\":\"res://gjj_credit_inquiry\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.CreditInquiryActivity;end\",\"android_param\":\"actiontype=jumpcreditinquirylogin\"},{\"type\":0,\"logincheck\":0,\"title\":\"找新房\",\"img\":\"res://gjj_estate_inquiry\",\"target\":\"http://m.estate.example?refereeID=REFEREE_ID\"},{\"type\":1,\"logincheck\":0,\"title\":\"缴存指南\",\"img\":\"res://gjj_payment_inquiry\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.PaymentGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"贷款指南\",\"img\":\"res://gjj_loan_guide\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"提取指南\",\"img\":\"res://gjj_extract\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ExtractGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"房贷计算器\",\"img\":\"res://gjj_calculator\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanCalculatorActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"全部服务\",\"img\":\"res://gjj_externs\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ServiceCenterActivity;end\"}]";
                Utility.setSpData(context, ENTRY_VERSION, "11");
                Utility.setSpData(context, ENTRY_LIST, tmpEntry);
                // The flag is written after the version and list, so if the process stops partway,
                // the next call rewrites all three.
                Utility.setSpData(context, IS_FIRST_ENTRY_CACHED, "true");
            }
            if (!"true".equals(Utility.getSpData(context, IS_FIRST_BANNER_CACHED))) {
                String tmpBanner = "[{\"type\":0,\"logincheck\":0,\"title\":\"公积金专享贷款\",\"img\":\"res://gjj_banner_loan\",\"target\":\"https://openapi.lender.example/h5tuiguang/aff?ref=REF_ID&sid=gjj01\"},{\"type\":0,\"logincheck\":0,\"title\":\"交行信用卡申请\",\"img\":\"http://fund.example/image/home/banner_jhxykshengqing.png\",\"target\":\"http://www.cards.example/5/card/bank.html?ichannelid=101\"}]";
                Utility.setSpData(context, BANNER_VERSION, "11");
                Utility.setSpData(context, BANNER_LIST, tmpBanner);
                Utility.setSpData(context, IS_FIRST_BANNER_CACHED, "true");
            }
        } else if (type == 1) {
            if (!"true".equals(Utility.getSpData(context, IS_FIRST_ENTRY_CACHED_TYPE1))) {
                String tmpEntry = "[{\"type\":1,\"logincheck\":1,\"title\":\"查公积金\",\"img\":\"res://gjj_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=0;end\",\"android_param\":\"actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查社保\",\"img\":\"res://gjj_ss_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=1;end\",\"android_param\":\"actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查征信\",\"img\":\"res://gjj_credit_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.CreditInquiryActivity;end\",\"android_param\":\"actiontype=jumpcreditinquirylogin\"},{\"type\":0,\"logincheck\":0,\"title\":\"找新房\",\"img\":\"res://gjj_estate_inquiry_2\",\"target\":\"http://m.estate.example?refereeID=REFEREE_ID\"},{\"type\":1,\"logincheck\":0,\"title\":\"缴存指南\",\"img\":\"res://gjj_payment_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.PaymentGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"贷款指南\",\"img\":\"res://gjj_loan_guide_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"提取指南\",\"img\":\"res://gjj_extract_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ExtractGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"全部服务\",\"img\":\"res://gjj_externs_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ServiceCenterActivity;end\"}]";
                Utility.setSpData(context, ENTRY_VERSION, "11");
                Utility.setSpData(context, ENTRY_LIST, tmpEntry);
                Utility.setSpData(context, IS_FIRST_ENTRY_CACHED_TYPE1, "true");
            }
            // Type 1 seeds a single-item banner, unlike types 0 and 2, which seed two.
            if (!"true".equals(Utility.getSpData(context, IS_FIRST_BANNER_CACHED_TYPE1))) {
                String tmpBanner = "[{\"type\":0,\"logincheck\":0,\"title\":\"公积金专享贷款\",\"img\":\"res://gjj_banner_loan_3\",\"target\":\"https://openapi.lender.example/h5tuiguang/aff?ref=REF_ID&sid=gjj01\"}]";
                Utility.setSpData(context, BANNER_VERSION, "11");
                Utility.setSpData(context, BANNER_LIST, tmpBanner);
                Utility.setSpData(context, IS_FIRST_BANNER_CACHED_TYPE1, "true");
            }
        } else if (type == 2) {
            if (!"true".equals(Utility.getSpData(context, IS_FIRST_ENTRY_CACHED_TYPE2))) {
                String tmpEntry = "[{\"type\":1,\"logincheck\":1,\"title\":\"查社保\",\"img\":\"res://gjj_ss_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=1;end\",\"android_param\":\"actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查征信\",\"img\":\"res://gjj_credit_inquriy_3\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.CreditInquiryActivity;end\",\"android_param\":\"actiontype=jumpcreditinquirylogin\"},{\"type\":0,\"logincheck\":0,\"title\":\"找新房\",\"img\":\"res://gjj_estate_inquiry_2\",\"target\":\"http://m.estate.example?refereeID=REFEREE_ID\"},{\"type\":1,\"logincheck\":0,\"title\":\"缴存指南\",\"img\":\"res://gjj_payment_inquiry_3\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.PaymentGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"贷款指南\",\"img\":\"res://gjj_loan_guide_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"提取指南\",\"img\":\"res://gjj_extract_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ExtractGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"房贷计算器\",\"img\":\"res://gjj_calculator_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanCalculatorActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"全部服务\",\"img\":\"res://gjj_externs_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ServiceCenterActivity;end\"}]";
                Utility.setSpData(context, ENTRY_VERSION, "11");
                Utility.setSpData(context, ENTRY_LIST, tmpEntry);
                Utility.setSpData(context, IS_FIRST_ENTRY_CACHED_TYPE2, "true");
            }
            if (!"true".equals(Utility.getSpData(context, IS_FIRST_BANNER_CACHED_TYPE2))) {
                String tmpBanner = "[{\"type\":0,\"logincheck\":0,\"title\":\"公积金专享贷款\",\"img\":\"res://gjj_banner_loan_2\",\"target\":\"https://openapi.lender.example/h5tuiguang/aff?ref=REF_ID&sid=gjj01\"},{\"type\":0,\"logincheck\":0,\"title\":\"交行信用卡申请\",\"img\":\"res://gjj_banner_credit_2\",\"target\":\"http://www.cards.example/5/card/bank.html?ichannelid=101\"}]";
                Utility.setSpData(context, BANNER_VERSION, "11");
                Utility.setSpData(context, BANNER_LIST, tmpBanner);
                Utility.setSpData(context, IS_FIRST_BANNER_CACHED_TYPE2, "true");
            }

        }

        // Advertising and loan defaults are seeded whatever the home type is, each guarded by its
        // own flag.
        if (!"true".equals(Utility.getSpData(context, IS_FIRST_ADVERTISING_CACHED))) {
            String tmpAdvertising = "[{\"img\":\"res://gjj_home_ad\",\"type\":\"0\",\"iosTarget\":\"\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanWebActivity;S.WEBPAGE_TITLE=;S.WEBPAGE_URL=http://fund.example/down/loan/hdsq.html?cloanproid=xiaoying001;end\",\"android_param\":\"1\",\"logincheck\":\"1\"}]";
            Utility.setSpData(context, ADVERTISING_VERSION, "1");
            // ADVERTISING_DISPLAY is set to "1" together with the list, only on the first seeding.
            Utility.setSpData(context, ADVERTISING_DISPLAY, "1");
            Utility.setSpData(context, ADVERTISING_LIST, tmpAdvertising);
            Utility.setSpData(context, IS_FIRST_ADVERTISING_CACHED, "true");
        }
        if (!"true".equals(Utility.getSpData(context, IS_FIRST_LOAN_CACHED))) {
            String tmpLoan = "[{\"img\":\"http://fund.example/image/home/loan_banner.png\",\"type\":\"1\",\"iosTarget\":\"\",\"target\":\"\"}]";
            // The loan keys are inline literals rather than constants, so anything reading them
            // must repeat the same spelling.
            Utility.setSpData(context, "LOAN_BANNER_VERSION", "1");
            Utility.setSpData(context, "LOAN_BANNER_LIST", tmpLoan);
            Utility.setSpData(context, IS_FIRST_LOAN_CACHED, "true");
        }
    }

    /**
     * Issues a single POST; all handling of the reply happens in postResult, and the callback is
     * not called from anywhere else.
     */
    public static void doStartTask(final Context context, final StartCallBack callBack) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // The home type is sent as its decimal string, for example 2 becomes "2".
        builder.add("skin", String.valueOf(LormevioFund.getHomeFragmentType()));
        // The request gets the application context, while the storage calls in the reply still use
        // the context that was passed in.
        OkhttpUtils.postRequest(context.getApplicationContext(), Config.getInstanceConfig(context).getURL_START(), builder, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg response) {
                try {
                    // optJSONObject returns null when "results" is absent; the call on the next
                    // line then throws and is caught below, so nothing is stored and the callback
                    // is skipped.
                    JSONObject jObj = response.getResult().optJSONObject("results");
                    UpgradInfo upgradInfo = new UpgradInfo();
                    upgradInfo.fromJson(jObj.optJSONObject("app"));
                    // These four writes happen before "config" is read, so a reply without
                    // "config" still updates the upgrade keys, then fails at jConfig.optString,
                    // leaving the callback uncalled.
                    Utility.setSpData(context, UPGRADE_CONTENT, upgradInfo.getmContent());
                    Utility.setSpData(context, UPGRADE_VERSION, upgradInfo.getmAppVersion());
                    // The type is turned into a string by concatenation, for example 1 becomes
                    // "1".
                    Utility.setSpData(context, UPGREADE_TYPE, upgradInfo.getmType() + "");
                    Utility.setSpData(context, UPGREADE_URL, upgradInfo.getmUpgradeUrl());

                    JSONObject jConfig = jObj.optJSONObject("config");
                    upgradInfo.fromConfigJson(jConfig);
                    // optString yields an empty string when "mqgid" is missing, and that empty
                    // value is still stored.
                    String mqgid = jConfig.optString("mqgid");
                    Logger.i("mqgid:" + mqgid);
                    Utility.setSpData(context, "mqgid", mqgid);
                    JSONObject jAd = jObj.optJSONObject("activityConfig");
                    // A missing "activityConfig" is handed to fromAdvertisingJson as null; what
                    // that does depends on UpgradInfo.
                    upgradInfo.fromAdvertisingJson(jAd);

                    // Non-empty cqqnum values are joined with a trailing comma, for example "123"
                    // and "456" give "123,456,". Empty numbers are skipped.
                    JSONArray jQQ = jObj.optJSONArray("qqlist");
                    if (null != jQQ && jQQ.length() > 0) {
                        String tmpQQList = "";
                        for (int i = 0; i < jQQ.length(); i++) {
                            JSONObject qqItem = (JSONObject) jQQ.opt(i);
                            String cqqnum = qqItem.optString("cqqnum");
                            if (!TextUtils.isEmpty(cqqnum)) {
                                tmpQQList += cqqnum + ",";
                            }
                        }
                        // The stored list is replaced only when at least one number was found, so
                        // an empty or all-blank qqlist keeps the previous value.
                        if (!TextUtils.isEmpty(tmpQQList)) {
                            Utility.setSpData(context, SP_CONTACT_QQ, tmpQQList);
                        }
                    }

                    // Reached only after every step above succeeded, so the callback always sees a
                    // fully populated UpgradInfo.
                    callBack.upgradeCallBack(upgradInfo);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }

            }
        });
    }

}
