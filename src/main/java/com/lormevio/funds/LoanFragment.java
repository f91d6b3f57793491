/*
 * Shows two tiers of loan products, a premium list and a normal list, under a banner child
 * fragment, with pull-to-refresh around both. On view creation the banner fragment is attached,
 * the lists are drawn from JSON cached in shared preferences, and a refresh is started at once. A
 * refresh runs the banner fragment's async-token action on a worker thread and ends by completing
 * the refresh spinner on the main thread. The lists are rebuilt only when a LoanDataUpdateEvent
 * that is not a banner update arrives. Tapping a product row either sends the user to login or
 * reports the tap to a counter URL and opens an intro or web page.
 */
package com.lormevio.funds;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.busevents.LoanDataUpdateEvent;
import com.lormevio.data.LoanOrgsData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.AsyncTokenActionCancelException;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.IAsyncTokenAction;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.ui.PullRefreshLayout.IPullZoomContentClient;
import com.lormevio.ui.PullRefreshLayout.PullZoomRefreshLayout;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a focus-change listener so the page can retry loading each time it regains focus, until
 * one load has succeeded.
 */
public class LoanFragment extends BaseFragment implements OnFragmentFocusChangedListener, View.OnClickListener {

    private static final String TAG = "LoanFragment";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
    public static final String LOAN_BANNER_VERSION = "LOAN_BANNER_VERSION";
    public static final String LOAN_BANNER_LIST = "LOAN_BANNER_LIST";
    /**
     * Shared-preference keys for the cached JSON of each tier, read in initView so rows appear
     * before any network data.
     */
    public static final String LOCAL_LOAN_PRO_LIST = "LOCAL_LOAN_PRO_LIST";
    public static final String LOCAL_LOAN_NORMAL_LIST = "LOCAL_LOAN_NORMAL_LIST";

    /**
     * Main-looper handler: the worker thread and bus callbacks post their view work through it,
     * because views may only be changed on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private PullZoomRefreshLayout mRefreshLayout;
    private BaseFragment mTopFragment;
    private LinearLayout mLoanProLayout;
    private LinearLayout mLoanNormalLayout;
    private ImageView mEmptyDataView;
    private LormevioSwitchTitle mSwitchTitle;

    /**
     * Set to true on the worker thread once a load returns result 0 or 1, and never reset here, so
     * onFocusChanged stops auto-refreshing after the first success.
     */
    private boolean isLoadedSuccess = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan,container,false);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        mTopFragment = new LoanBannerFragment();
        mTopFragment.setArguments(LoanBannerFragment.getStartArgs(true));
        transaction.replace(R.id.top_fragment_containor,mTopFragment);
        transaction.commit();
        // Runs the commit immediately, so the banner fragment is attached before initView hands it
        // to the refresh layout and before autoRefresh below asks it to load.
        manager.executePendingTransactions();
        initView(view);
        // Starts a refresh straight away; the cached lists drawn in initView stay on screen until
        // fresh data replaces them.
        mRefreshLayout.autoRefresh();

        return view;
    }

    /**
     * Decodes both JSON strings, rebuilds both containers, then decides what the tab control
     * shows. For example, a premium list with 3 rows and an empty normal list hides the tabs and
     * selects position 0; a null premium list with 2 normal rows hides the tabs and selects
     * position 1.
     */
    private void initLoanOrgsList(String loanProStr, String loanNormalStr) {

        List<LoanOrgsData> loanProList = JsonUtil.decodeToList(loanProStr, LoanOrgsData.class);
        List<LoanOrgsData> loanNormalList = JsonUtil.decodeToList(loanNormalStr, LoanOrgsData.class);

        updateLoanOrgsLayout(mLoanProLayout, loanProList);
        updateLoanOrgsLayout(mLoanNormalLayout, loanNormalList);

        // The empty image depends on both decodes returning null, not on the list sizes.
        if (loanProList == null && loanNormalList == null) {
            //显示空界面
            mSwitchTitle.setVisibility(View.GONE);
            mSwitchTitle.refreshPos(0);
            mEmptyDataView.setVisibility(View.VISIBLE);
        } else if (loanProList != null && loanProList.size() > 0 && loanNormalList != null && loanNormalList.size() > 0) {
            //显示切换按钮
            mSwitchTitle.setVisibility(View.VISIBLE);
            // Both tiers have rows, so the tabs are shown and start on the premium tier at
            // position 0.
            mSwitchTitle.refreshPos(0);
            mEmptyDataView.setVisibility(View.GONE);
        } else { //如果只有其中一个层级的产品
            //隐藏切换按钮
            mSwitchTitle.setVisibility(View.GONE);
            //显示不为空的数据
            if (loanProList != null && loanProList.size() > 0) {
                // Position 0 is the premium tier and position 1 is the normal tier, matching the
                // title order set in initView.
                mSwitchTitle.refreshPos(0);
            } else if (loanNormalList != null && loanNormalList.size() > 0) {
                mSwitchTitle.refreshPos(1);
            }
            mEmptyDataView.setVisibility(View.GONE);
        }

    }

    /**
     * Clears the container and inflates one row per product. A null or empty list leaves the
     * container with no children.
     */
    private void updateLoanOrgsLayout(LinearLayout loanLayout, List<LoanOrgsData> loanList) {
        loanLayout.removeAllViews();

        if (loanList != null && loanList.size() > 0) {
            for (int i = 0; i < loanList.size(); i++) {
                final LoanOrgsData data = loanList.get(i);
                // Inflating with a null parent drops the layout attributes of the XML root, so
                // addView below applies the container's default layout params.
                final View convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_loan_orgs_item, null);
                SimpleDraweeView orgsLogo = (SimpleDraweeView) convertView.findViewById(R.id.loan_orgs_logo);
                TextView orgsName = (TextView) convertView.findViewById(R.id.loan_orgs_name);
                TextView orgsUserCount = (TextView) convertView.findViewById(R.id.loan_orgs_user_count);
                TextView orgsUserCountTip = (TextView) convertView.findViewById(R.id.loan_orgs_user_count_tip);
                TextView orgsHighAmount = (TextView) convertView.findViewById(R.id.loan_orgs_high_amount);
                TextView orgsHighAmountUnit = (TextView) convertView.findViewById(R.id.loan_orgs_high_amount_unit);
                TextView orgsLowRate = (TextView) convertView.findViewById(R.id.loan_orgs_high_amount_tip);
                RelativeLayout orgsMonthAmountLayout = (RelativeLayout) convertView.findViewById(R.id.loan_orgs_month_amount_layout);
                TextView orgsMonthAmount = (TextView) convertView.findViewById(R.id.loan_orgs_month_amount);
                LinearLayout orgsTagLayout = (LinearLayout) convertView.findViewById(R.id.loan_orgs_tag_layout);

                try {
                    // An exception while building the logo URI leaves the logo unset, and the rest
                    // of the row is still filled in.
                    orgsLogo.setImageURI(Uri.parse(Utility.fillUrl(data.getClogo())));
                } catch (Exception e) {
                    //可能是url的问题，忽略。
                }
                orgsName.setText(data.getCloanProName());
                // Concatenating with an empty string turns the count into text. A plain int passed
                // to setText would be read as a string resource id.
                orgsUserCount.setText(data.getIapplyNum() + "");

                String moneyRange = data.getCmoneyRange();
                String moneyRangeVal = moneyRange;
                String moneyRangeUnit = "";

                // The range is "value;unit", for example "20;万" shows "20" and unit "万". Without
                // ";", or with nothing after it, the unit is blank.
                if (!TextUtils.isEmpty(moneyRange) && moneyRange.contains(";")) {
                    // A limit of -1 keeps trailing empty strings, so "20;" still yields two parts
                    // and index 1 exists. Any parts after the second are ignored.
                    String[] moneyRangeParts = moneyRange.split(";", -1);
                    moneyRangeVal = moneyRangeParts[0];
                    moneyRangeUnit = moneyRangeParts[1];
                }
                orgsHighAmount.setText(moneyRangeVal);
                orgsHighAmountUnit.setText(moneyRangeUnit);

                // With a rate present, the rate replaces the tip text, the monthly-amount block is
                // hidden, and the user count is 15dp and vertically centred. Without a rate, the
                // monthly amount is shown, the tip gets a fixed label, and the count is 12dp and
                // pinned to the top.
                if (!TextUtils.isEmpty(data.getCrate())) {
                    orgsLowRate.setText(data.getCrate());
                    orgsMonthAmountLayout.setVisibility(View.GONE);
                    // dip2px has already turned dp into pixels (at density 2.0, 15dp is about
                    // 30px), so the size is set in raw pixels to avoid scaling twice.
                    orgsUserCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.dip2px(getContext(), 15));
                    ((RelativeLayout.LayoutParams) orgsUserCount.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
                    ((RelativeLayout.LayoutParams) orgsUserCountTip.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    orgsMonthAmount.setText(data.getImonthMoney());
                    orgsLowRate.setText("贷款额度");
                    orgsMonthAmountLayout.setVisibility(View.VISIBLE);
                    orgsUserCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.dip2px(getContext(), 12));
                    ((RelativeLayout.LayoutParams) orgsUserCount.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ((RelativeLayout.LayoutParams) orgsUserCountTip.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

                orgsTagLayout.removeAllViews();
                String[] tagList = null;
                if (!TextUtils.isEmpty(data.getCtag())) {
                    // String.split drops trailing empty strings, so "A;B;" produces two tags, A
                    // and B.
                    tagList = data.getCtag().split(";");
                }
                if (tagList != null && tagList.length > 0) {
                    orgsTagLayout.setVisibility(View.VISIBLE);
                    for (int k = 0; k < tagList.length; k++) {
                        // The index is passed along so the first tag gets a smaller left margin
                        // than the tags after it.
                        orgsTagLayout.addView(createOrgsTagView(k, tagList[k]));
                    }
                } else {
                    orgsTagLayout.setVisibility(View.GONE);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Products whose isLogin flag is anything other than "0" need a stored
                        // appId. Without one, the user gets a toast and the login box, and nothing
                        // is opened.
                        if( !"0".equals(data.getIsLogin()) && TextUtils.isEmpty(Utility.getSpData(getContext(), "appId"))){
                            showToast(getString(R.string.gjj_oprate_afterlogin));
                            LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                        } else{
                            // The count request runs before navigation and does not hold it up; a
                            // failed request only shows a toast.
                            requestPlusLoanNumber(data);
                            // Only the combination iservice 0 and itargetType 1 opens the native
                            // intro screen. Every other combination opens the product's href in a
                            // web page.
                            if (data.getIservice() == 0 && data.itargetType == 1) {
                                LoanIntroActivity.startLoanIntroActivity(getContext(), data);
                            } else {
                                LoanWebActivity.startWebActivity(getContext(), data.getCloanProName(), data.getChref());
                            }
                        }

                    }
                });

                loanLayout.addView(convertView);
            }
        }

    }

    /**
     * Posts the product id to the loan-count URL. A result code other than 1 counts as a failure
     * and shows the server's description, or a generic message when that is empty. Success shows
     * nothing.
     */
    private void requestPlusLoanNumber(LoanOrgsData data) {
        String url = Config.getInstanceConfig(getContext()).getURL_LOAN_COUNT_ADD();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("loanProductId", data.getCloanProId());
        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg result) {
                if (result.getCode() != 1) {
                    String errMsg = result.getDesc();
                    if (!TextUtils.isEmpty(errMsg)) {
                        showToast(errMsg);
                    } else {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    }
                }
            }
        });
    }

    /**
     * Builds one tag label with a fixed height of 15.5dp and 8dp of horizontal padding. The first
     * tag gets a 9dp left margin and later ones 15dp. setTextSize(9) uses the default sp unit.
     */
    private TextView createOrgsTagView(int index, String text) {
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utility.dip2px(getContext(), 15.5f));
        if (index == 0) {
            layoutParams.setMargins(Utility.dip2px(getContext(), 9), 0, 0, 0);
        } else {
            layoutParams.setMargins(Utility.dip2px(getContext(), 15), 0, 0, 0);
        }
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.gjj_loan_orgs_corners_rectangle);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(Utility.dip2px(getContext(), 8), 0, Utility.dip2px(getContext(), 8), 0);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_amount_blue));
        textView.setTextSize(9);
        return textView;
    }

    /**
     * Order matters here: the tab control and both containers must be found before
     * initLoanOrgsList uses them. The refresh layout is looked up afterwards because that method
     * does not touch it.
     */
    private void initView(View view) {

        //初始化滑动标题
        List<String> titles = new ArrayList<>();
        titles.add("专享贷款");
        titles.add("普通贷款");
        mSwitchTitle = (LormevioSwitchTitle) view.findViewById(R.id.loan_switch_title);
        // The tab callback shows exactly one container: position 0 shows the premium list, and any
        // other position shows the normal list.
        mSwitchTitle.setParams(titles, new LormevioSwitchTitle.OnClickCallback() {
            @Override
            public void onTitleClick(int pos) {
                if (pos == 0) {
                    mLoanProLayout.setVisibility(View.VISIBLE);
                    mLoanNormalLayout.setVisibility(View.GONE);
                } else {
                    mLoanProLayout.setVisibility(View.GONE);
                    mLoanNormalLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mLoanProLayout = (LinearLayout) view.findViewById(R.id.loan_orgs_pro_layout);
        mLoanNormalLayout = (LinearLayout) view.findViewById(R.id.loan_orgs_normal_layout);

        mEmptyDataView = (ImageView) view.findViewById(R.id.loan_orgs_empty_view);

        // Cached JSON from shared preferences, drawn before any network data arrives.
        String loanProStr = Utility.getSpData(getContext(), LOCAL_LOAN_PRO_LIST);
        String loanNormalStr = Utility.getSpData(getContext(), LOCAL_LOAN_NORMAL_LIST);
        initLoanOrgsList(loanProStr, loanNormalStr);

        mRefreshLayout = (PullZoomRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 需要判断topfragment
                doLoadDataAction();
            }
        });

        // When the banner fragment implements IPullZoomContentClient, it becomes the refresh
        // layout's pull-zoom content client.
        if (mTopFragment != null && (mTopFragment instanceof IPullZoomContentClient)) {
            mRefreshLayout.setPullZoomContentClient((IPullZoomContentClient) mTopFragment);
        }

        NestedScrollView loanScrollViewLayout = (NestedScrollView) view.findViewById(R.id.loan_scrollview_layout);
        // Enables pull-to-refresh only while the scroll view is at its top (scrollY <= 0), so a
        // downward drag in the middle of the list scrolls instead of refreshing.
        loanScrollViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        int scrollY = v.getScrollY();// 滑动的距离
                        if (scrollY <= 0) {
                            // 滑到顶部
                            mRefreshLayout.setEnabled(true);
                        } else {
                            // 离开顶部
                            mRefreshLayout.setEnabled(false);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // normally.
                return false;
            }
        });


    }

    @Subscribe
    public void onLoanDataUpdateEvent(final LoanDataUpdateEvent event) {
        // Banner-only updates are ignored here. Otto delivers on the posting thread, so the
        // rebuild is posted to the main handler.
        if (event != null && !event.isUpdateBanner()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initLoanOrgsList(event.getLoanProStr(), event.getLoanNormalStr());
                }
            });
        }
    }


    /**
     * When the banner fragment supports async tokens, this clears its old token, shows the
     * spinner, creates a new token and runs doAction on a new thread. Each outcome of doAction
     * ends in doInterruptedLoadDataAction. Without such a fragment, the refresh is simply
     * completed.
     */
    private void doLoadDataAction() {
        if (mTopFragment != null && (mTopFragment instanceof IAsyncTokenAction)) {
            ((IAsyncTokenAction) mTopFragment).clearAsyncToken();
            if (mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(true);
            }
            final AsyncToken<Integer> token = ((IAsyncTokenAction) mTopFragment).contructAsyncToken();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (token != null) {
                        try {
                            ((IAsyncTokenAction) mTopFragment).doAction(token, false);
                        } catch (AsyncTokenActionCancelException e) {
                            // On cancellation the refresh is ended and the result check is
                            // skipped, so isLoadedSuccess stays unchanged.
                            doInterruptedLoadDataAction(token);
                            return;
                        }
                        // Results 1 and 0 both count as a successful load; any other value just
                        // ends the refresh, so later focus changes retry.
                        if (token.getResult() == 1
                                || token.getResult() == 0) {
                            isLoadedSuccess = true;
                            doInterruptedLoadDataAction(token);

                        } else {
                            doInterruptedLoadDataAction(token);
                        }

                    }
                }
            });
            thread.start();

        } else {
            doInterruptedLoadDataAction(null);
        }
    }

    /**
     * Cancels the token without throwing and finishes the refresh on the main thread, since it is
     * usually called from the worker thread. A null token only completes the refresh.
     */
    private void doInterruptedLoadDataAction(AsyncToken<Integer> token) {
        if (token != null) {
            token.cancelNoException();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout != null) {
                    mRefreshLayout.refreshComplete(null);
                }
            }
        });

    }

    @Override
    public void onFocusChanged(int position) {
        // Reloads only when the fragment is attached, the network is up, and no earlier load has
        // succeeded.
        if (isAdded() && isNetConneted() && !isLoadedSuccess) {
            if(mRefreshLayout != null){
                mRefreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

}
