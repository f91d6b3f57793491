/*
 * Builds and drives a login form for one city and business type, whose fields come from a config
 * fetched from the server. A refresh clears the config and reloads it through loadConfig.
 * refreshLoginView then shows either a maintenance view or the tabs, help entries and input rows
 * made by addLinearContent. Submitting takes one of two paths: doAccountLogin posts the fields
 * directly, while configs with an invokeurl drive a hidden InvokeWebView from a worker thread that
 * waits on an AsyncToken for two script replies and then posts the encrypted details. Both paths
 * report success through the event bus and a local broadcast, and the binding dialog's
 * delayed-dismiss callback then closes the activity.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.OrgsChangeEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.common.TextWatcherAdapter;
import com.lormevio.data.GjjAccountData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.GjjLoginConfig;
import com.lormevio.data.GjjLoginStepConfig;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.JsonObject;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.utils.LormevioEncrypt;
import com.lormevio.ui.BorderTextVeiw;
import com.lormevio.ui.GjjAccountLoginHelpNewDialog;
import com.lormevio.ui.ListPicker.IListPickerItem;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.ui.LoginGuideDialog;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.WebView.InvokeWebView;
import com.lormevio.ui.WebView.OnInvokeWebViewCompletedListener;
import com.lormevio.ui.WebView.OnInvokeWebViewScriptNotifyListener;
import com.lormevio.ui.dialog.AccountBindingProgressDialog;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.NumberUtil;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the add-account pager. The host activity calls updateCityCode and
 * switchToRefreshAccount through IAddAccountFragment, and the page compares its own pager position
 * with the selected index to decide whether to load anything.
 */
public class GjjAddAccountFragment extends BaseFragment implements View.OnClickListener, AddAccountActivity.IAddAccountFragment {

    /**
     * Action of the local broadcast sent one second after a successful bind, by both the direct
     * and the web-view login paths.
     */
    public static final String ACTION_GJJ_LOGIN_SUCCESS = "ACTION_GJJ_LOGIN_SUCCESS";
    private static final String TAG = "GjjAddAccountFragment";

    /**
     * Hidden page used only for configs that carry an invokeurl. initSpecialCityView creates it on
     * first use and keeps it across reloads, and onDestroyView destroys it and clears the field.
     */
    private InvokeWebView mInnerWebView;
    /**
     * Token of the inner login now in progress. Each submit replaces it, and a refresh, a script
     * error or onDestroyView cancels and clears it, which wakes the worker thread waiting on it.
     */
    private AsyncToken<String> mAsyncToken;
    private View mRootView;
    private ImageView mYzmView2;
    /**
     * Set through updateCityCode and sent as the city or addressCode value in every request this
     * page makes.
     */
    private String mCityCode;
    private RotateAnimation mYzmView2Animation;
    /**
     * Load state of the second yzm view. The click handler reads it, so a tap while the state is
     * ING does not start another load.
     */
    private YzmLoadState mYzmView2State;

    /**
     * Packs the arguments that onCreateView reads back under the same keys. An enforceBusinessType
     * of -1 means no type is enforced, which is also the default when the key is missing.
     */
    public static Bundle getStartArgs(int pos, int type, boolean isForResult, int enforceBusinessType) {
        Bundle args = new Bundle();
        args.putInt("VIEWPAGER_POS", pos);
        args.putInt("ADDACCOUNT_TYPE", type);
        args.putBoolean("PARAM_ADD_ACCOUNT_FOR_RESULT", isForResult);
        args.putInt("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", enforceBusinessType);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read each time the view is created, so a recreated view gets the same
        // position, type and flags.
        mPos = getArguments().getInt("VIEWPAGER_POS");
        mBusinessType = getArguments().getInt("ADDACCOUNT_TYPE");
        mIsForResult = getArguments().getBoolean("PARAM_ADD_ACCOUNT_FOR_RESULT", false);
        mEnforceBusinessType = getArguments().getInt("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", -1);
        // Inflated with a null parent, so the container plays no part here and the caller attaches
        // the returned view.
        View view = inflater.inflate(R.layout.fragment_gjj_add_account, null);
        initView(view);
        return view;
    }

    @Override
    public void updateCityCode(String cityCode, boolean isRefresh, int selectedIndex) {
        mCityCode = cityCode;
        mCurrSelIndex = selectedIndex;
        if (isRefresh) {
            if ((mPos == selectedIndex) && (mRefreshLayout != null))
                mRefreshLayout.setRefreshing(true);
            // With no config, refreshLoginView takes its empty branch and removes all tabs, inputs
            // and regards rows.
            mConfigData = null;
            // Cancelling wakes any worker thread still in doInnerAccountLogin. That thread then
            // dismisses the dialog and reloads the inner page instead of posting.
            if (mAsyncToken != null) {
                mAsyncToken.cancel();
                mAsyncToken = null;
            }
            mNormalServiceLayout.setVisibility(View.GONE);
            setMaintainingServiceViewVisible(View.GONE);
            refreshLoginView();
            if (mPos == selectedIndex) {
                loadConfig();
                requestNotifyService(mCityCode, String.valueOf(mBusinessType), "retrieve");
            }
        }
    }

    @Override
    public void switchToRefreshAccount() {
        if (mConfigData == null) {
            if (mRefreshLayout != null)
                mRefreshLayout.setRefreshing(true);
            if (mAsyncToken != null) {
                mAsyncToken.cancel();
                mAsyncToken = null;
            }
            refreshLoginView();
            loadConfig();
            requestNotifyService(mCityCode, String.valueOf(mBusinessType), "retrieve");
        }
    }

    /**
     * Called after a failed direct login to get a fresh yzm image. It does nothing until
     * addLinearContent has built a yzm row, because both views stay null until then.
     */
    private void refreshYzm() {
        if ((mYzmView == null) || (mYzmView2 == null))
            return;
        // The URL-backed view is re-clicked only after mYzmTemp was set when its URL was built.
        // Its listener then loads the same URL with a new random rn value.
        if (mYzmView.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(mYzmTemp) && mYzmTemp != null) {
                mYzmView.performClick();
            }
        } else {
            mYzmView2.performClick();
        }
    }

    /**
     * Caches the layout views and wires their listeners. The submit button starts unclickable, and
     * refreshLoginButton enables it once every input has text.
     */
    private void initView(View root) {
        mRootView = root;
        mBindingProgressDialog = new AccountBindingProgressDialog(getContext(), R.style.gjjProgressDialog);
        mNormalServiceLayout = root.findViewById(R.id.gjj_accout_normal);
        mServiceStatusIv = (ImageView) root.findViewById(R.id.iv_service_status);
        mNotifyMeTv = (CheckedTextView) root.findViewById(R.id.tv_notify_service);
        mNotifyMeTv.setOnClickListener(this);
        mRefreshLayout = (RefreshLayout) root.findViewById(R.id.refresh_layout);
        mRefreshLayout.setNoDataDrawableVisible(false);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Only the page matching the selected index starts a refresh here, and only while the
        // network is up. mCurrSelIndex starts at 0, so page 0 qualifies on first creation.
        if ((mPos == mCurrSelIndex) && isNetConneted()) {
            mRefreshLayout.autoRefresh();
        }

        mDialog = new GjjAccountLoginHelpNewDialog(getContext());

        View loginProtocol = root.findViewById(R.id.gjj_login_protocol);
        loginProtocol.setOnClickListener(this);
        mLoginProtocolLayout = (LinearLayout) root.findViewById(R.id.gjj_login_protocol_layout);
        mLoginHelp = (TextView) root.findViewById(R.id.gjj_login_help);
        mLoginHelp.setOnClickListener(this);
        mLoginSubmit = (TextView) root.findViewById(R.id.gjj_login_submit);
        mLoginSubmit.setOnClickListener(this);
        // Unclickable until refreshLoginButton finds every input filled.
        mLoginSubmit.setClickable(false);
        mTypeLinear = (LinearLayout) root.findViewById(R.id.gjj_type_linear);
        mInputLinear = (LinearLayout) root.findViewById(R.id.gjj_login_inputs);
        mRegardsLinear = (LinearLayout) root.findViewById(R.id.gjj_regards_layout);
        // On first creation mConfigData is null and the form stays hidden. When the view is
        // recreated while the fragment keeps its fields, a loaded config rebuilds the form at
        // once.
        refreshLoginView();
    }

    /**
     * Also resets the image to the maintenance drawable, so hiding after showNonsupportServiceView
     * leaves the maintenance image set on the hidden view.
     */
    private void setMaintainingServiceViewVisible(int visibility) {
        mServiceStatusIv.setBackgroundResource(R.drawable.maintaining_service);
        mServiceStatusIv.setVisibility(visibility);
        mNotifyMeTv.setVisibility(visibility);
    }

    /**
     * Shows the status image without the notify toggle. It is used when the config request returns
     * -3000.
     */
    private void showNonsupportServiceView() {
        mServiceStatusIv.setBackgroundResource(R.drawable.nonsupport_service);
        mServiceStatusIv.setVisibility(View.VISIBLE);
        mNotifyMeTv.setVisibility(View.GONE);
    }

    /**
     * The pull-to-refresh handler. It does the same reset as switchToRefreshAccount, but without
     * the null-config check, so a held config is always dropped and reloaded.
     */
    private void refresh() {
        mConfigData = null;
        if (mAsyncToken != null) {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
        refreshLoginView();
        loadConfig();
        requestNotifyService(mCityCode, String.valueOf(mBusinessType), "retrieve");
    }

    /**
     * Has three outcomes. With no config, the containers are emptied and everything is hidden.
     * With maintainflag equal to "true", the form is hidden and the maintenance view shown.
     * Otherwise it builds the help list, the regards rows, the tabs and the inputs of the first
     * config. Both non-empty branches post the location name in an OrgsChangeEvent.
     */
    private void refreshLoginView() {
        if (mConfigData == null) {
            mRootView.findViewById(R.id.gjj_login_tophint).setVisibility(View.GONE);
            mTypeLinear.removeAllViews();
            mInputLinear.removeAllViews();
            mRegardsLinear.removeAllViews();
            mLoginSubmit.setVisibility(View.GONE);
            mLoginProtocolLayout.setVisibility(View.GONE);
            mLoginHelp.setVisibility(View.GONE);
            setMaintainingServiceViewVisible(View.GONE);
        } else {
            // The flag is compared as the exact string "true", so a value such as "TRUE" falls
            // into the normal branch.
            if (!TextUtils.isEmpty(mConfigData.getResults().getMaintainflag()) && "true".equals(mConfigData.getResults().getMaintainflag())) {
                BusProvider.getEventBus().post(new OrgsChangeEvent(mConfigData.getResults().getLocname()));
                mNormalServiceLayout.setVisibility(View.GONE);
                setMaintainingServiceViewVisible(View.VISIBLE);
            } else {
                mNormalServiceLayout.setVisibility(View.VISIBLE);
                setMaintainingServiceViewVisible(View.GONE);

                // 推广头
                if (mTopHint == null)
                    mTopHint = (RelativeLayout) mRootView.findViewById(R.id.gjj_login_tophint);

                BusProvider.getEventBus().post(new OrgsChangeEvent(mConfigData.getResults().getLocname()));
                mLoginSubmit.setVisibility(View.VISIBLE);
                mLoginProtocolLayout.setVisibility(View.VISIBLE);

                final GjjLoginConfig.ResultsEntity resultsEntity = mConfigData.getResults();
                // The config count picks the layout. Exactly one config hides the tab strip and
                // builds its inputs directly. More than one builds a tab per config and selects
                // the first. None hides the help link and leaves the input area as it was.
                List<GjjLoginConfig.ResultsEntity.ConfigEntity> configs = resultsEntity.getConfig();
                final List<GjjLoginConfig.ResultsEntity.RegardsEntity> regardsEntities = resultsEntity.getRegards();
                List<GjjHomeEntryItemData> newQuestionsEntities = resultsEntity.getNewquestions();
                // The help list uses newquestions when it has entries. Otherwise it turns each
                // questions entry into a type 0 item. For example, an empty newquestions and two
                // questions give two items, and the feedback entry added below makes three.
                if (newQuestionsEntities == null || (newQuestionsEntities != null && newQuestionsEntities.size() <= 0)) {
                    newQuestionsEntities = newQuestionsEntities == null ? new ArrayList<GjjHomeEntryItemData>() : newQuestionsEntities;
                    List<GjjLoginConfig.ResultsEntity.QuestionsEntity> questionsEntities = resultsEntity.getQuestions();
                    questionsEntities = questionsEntities == null ? new ArrayList<GjjLoginConfig.ResultsEntity.QuestionsEntity>() : questionsEntities;
                    for (GjjLoginConfig.ResultsEntity.QuestionsEntity qentry : questionsEntities) {
                        GjjHomeEntryItemData nentry = new GjjHomeEntryItemData();
                        nentry.setType(0);
                        nentry.setTitle(qentry.getQues());
                        nentry.setTarget(qentry.getQlink());
                        newQuestionsEntities.add(nentry);
                    }
                }
                // A type 1 entry added at the end of every help list. Its target is an intent URI
                // string naming the feedback activity, with city code, location name, page title
                // and page URL as string extras.
                GjjHomeEntryItemData localQuesNewEntity = new GjjHomeEntryItemData();
                localQuesNewEntity.setTitle("反馈问题");
                localQuesNewEntity.setType(1);
                localQuesNewEntity.setTarget("intent:#Intent;component=pkg/" + FeedbackHelpActivity.class.getName()
                        + ";S.CITY_CODE=" + mCityCode
                        + ";S.GJJ_LOC_NAME=" + mConfigData.getResults().getLocname()
                        + ";S.WEBPAGE_TITLE=" + getString(R.string.gjj_user_center_feedback_help)
                        + ";S.WEBPAGE_URL=http://gjj.funds.example/app/material/changjianwenti.html;end");
                newQuestionsEntities.add(localQuesNewEntity);
                // A final copy is needed so the anonymous click listener below can capture the
                // list.
                final List<GjjHomeEntryItemData> resultNewQuestionsEntities = newQuestionsEntities;

                mLoginHelp.setVisibility(View.VISIBLE);
                mLoginHelp.setText(getString(R.string.gjj_account_login_help_text));
                // Replaces the listener set in initView, so a tap opens the help dialog with this
                // list instead of reaching onClick.
                mLoginHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.showDialog(resultNewQuestionsEntities);
                    }
                });

                // Rows are rebuilt from scratch on each call. A row opens its link in a web page
                // only when the link is non-empty, and a row with an empty summary hides the
                // summary text.
                if (regardsEntities != null && regardsEntities.size() > 0) {
                    mRegardsLinear.removeAllViewsInLayout();
                    for (final GjjLoginConfig.ResultsEntity.RegardsEntity entity : regardsEntities) {
                        View regardView = LayoutInflater.from(getContext()).inflate(R.layout.list_add_account_regards_item, null);
                        TextView regardTitle = (TextView) regardView.findViewById(R.id.gjj_regards_title);
                        TextView regardSummary = (TextView) regardView.findViewById(R.id.gjj_regards_summary);
                        regardTitle.setText(entity.getRtitle());
                        if (TextUtils.isEmpty(entity.getRsummary())) {
                            regardSummary.setVisibility(View.GONE);
                        } else {
                            // Each semicolon starts a new line, so "a;b" shows as two lines.
                            regardSummary.setText(entity.getRsummary().replace(';', '\n'));
                        }
                        if (!TextUtils.isEmpty(entity.getRlink())) {
                            regardView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utility.gotoWeb(getContext(), entity.getRtitle(), entity.getRlink());
                                }
                            });
                        }

                        mRegardsLinear.addView(regardView);
                    }
                } else {
                    mRegardsLinear.removeAllViewsInLayout();
                }

                // 根据config配置来显示,config的个数
                if (configs.size() == 1) {
                    mTypeLinear.setVisibility(View.GONE);
                    mCurrentConfig = configs.get(0);
                    addLinearContent(mCurrentConfig);
                } else if (configs.size() > 0) {
                    mTypeLinear.setVisibility(View.VISIBLE);
                    mTypeLinear.removeAllViewsInLayout();
                    mTabs.clear();
                    // Holds the tab for index 0. This branch runs only for two or more configs, so
                    // the loop always sets it before refreshTabs(first).
                    BorderTextVeiw first = null;
                    for (int i = 0; i < configs.size(); i++) {
                        //addtab
                        final BorderTextVeiw tab = (BorderTextVeiw) LayoutInflater.from(getContext()).inflate(R.layout.login_tab_item, null);
                        final GjjLoginConfig.ResultsEntity.ConfigEntity config = configs.get(i);
                        tab.setText(configs.get(i).getLname());
                        if (i == 0) {
                            tab.setParams(true, null);
                            first = tab;
                        }
                        // Zero width with weight 1 splits the strip evenly. Three configs get a
                        // third each, minus the two 1px dividers.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                        tab.setLayoutParams(params);
                        tab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tab.setParams(true, null);//设置border颜色
                                refreshTabs(tab);
                                mCurrentConfig = config;
                                addLinearContent(mCurrentConfig);
                            }
                        });
                        mTabs.add(tab);
                        mTypeLinear.addView(tab);
                        //addline
                        if (i < (configs.size() - 1)) {
                            // Dividers go only between tabs, so n tabs get n-1 dividers.
                            View divider = new View(getContext());
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                            divider.setBackgroundResource(R.color.gjj_login_border);
                            divider.setLayoutParams(params1);
                            mTypeLinear.addView(divider);
                        }
                    }
                    // refreshTabs decides the final look of every tab, including the one given
                    // setParams(true, null) in the loop.
                    refreshTabs(first);
                    mCurrentConfig = configs.get(0);
                    addLinearContent(mCurrentConfig);
                } else {
                    mLoginHelp.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stores the state first, so the click guard sees ING as soon as a load starts. ING spins the
     * refresh icon, ERROR stops it and shows the tap-to-retry icon, and DONE fits the received
     * bitmap in the view.
     */
    private void setYzmView2State(YzmLoadState progress, Bitmap bitmap) {
        mYzmView2State = progress;
        if (mYzmView2Animation == null) {
            // Built once and reused: a full turn around the view's center every 1500 ms at
            // constant speed, repeated up to 1000 times.
            mYzmView2Animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mYzmView2Animation.setInterpolator(new LinearInterpolator());
            mYzmView2Animation.setRepeatCount(1000);
            mYzmView2Animation.setRepeatMode(-1);
            mYzmView2Animation.setDuration(1500);
        }
        if (YzmLoadState.ING.equals(progress)) {
            mYzmView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mYzmView2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.yzm_refresh));
            mYzmView2.startAnimation(mYzmView2Animation);
        } else if (YzmLoadState.ERROR.equals(progress)) {
            mYzmView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mYzmView2.clearAnimation();
            mYzmView2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.yzm_click));
        } else {
            mYzmView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mYzmView2.clearAnimation();
            mYzmView2.setImageBitmap(bitmap);
        }
    }

    /**
     * Prepares the hidden page for the current config. With hasYzm, taps on the second yzm view
     * either ask the loaded page for a new code or reload the page if it has not finished. The
     * script listener is attached only when the web view is first created. The page-finished
     * listener is replaced on each call so that it captures this call's hasYzm.
     */
    private void initSpecialCityView(final boolean hasYzm) {
        // The click listener reads mInnerWebPageCompleted when tapped, not when it is set, so it
        // follows the latest page load.
        if (hasYzm) {
            mYzmView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!YzmLoadState.ING.equals(mYzmView2State)) {
                        setYzmView2State(YzmLoadState.ING, null);
                        if (mInnerWebPageCompleted) {
                            mInnerWebView.invokeScript("getCode(true);");
                        } else {
                            mInnerWebView.loadUrl(mConfigData.getResults().getInvokeurl());
                        }
                    }
                }
            });
        }

        // The script listener reads mAsyncToken when a reply arrives, so a reply lands on
        // whichever token is current at that moment, or is dropped if there is none.
        if (mInnerWebView == null) {
            mInnerWebView = new InvokeWebView(getContext());
            mInnerWebView.setOnInvokeWebViewScriptNotifyListener(new OnInvokeWebViewScriptNotifyListener() {
                @Override
                public void onJsCallbackJson(String func, final String json) {
                    // Replies under a name other than the three cases are ignored.
                    switch (func) {
                        case "getGjjData":
                            // The result is set through mHandler, so it reaches the waiting worker
                            // thread only after the handler runs the post. getGjjDetails follows
                            // the same route below.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAsyncToken != null) {
                                        mAsyncToken.setResult(json);
                                    }
                                }
                            });
                            break;
                        case "getGjjDetails":
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAsyncToken != null) {
                                        mAsyncToken.setResult(json);
                                    }
                                }
                            });
                            break;
                        // Cancelling here wakes the worker thread, which then dismisses the
                        // progress dialog and reloads the page. The toast shows the reply's msg
                        // field, or a fixed text when that field is empty.
                        case "processError":
                            if (mAsyncToken != null) {
                                mAsyncToken.cancel();
                                mAsyncToken = null;
                            }
                            try {
                                JSONObject obj = new JSONObject(json);
                                String msg = obj.optString("msg");
                                if (TextUtils.isEmpty(msg))
                                    msg = "请求错误";
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

                @Override
                public void onVerifyCodeCallback(Bitmap bitmap) {
                    // A null bitmap means the page gave no image. The ERROR state lets the user
                    // tap to try again.
                    if (bitmap == null) {
                        setYzmView2State(YzmLoadState.ERROR, null);
                    } else {
                        setYzmView2State(YzmLoadState.DONE, bitmap);
                    }
                }
            });
        }
        // Replaced on every call so that hasYzm matches the config being loaded.
        mInnerWebView.setOnInvokeWebViewCompletedListener(new OnInvokeWebViewCompletedListener() {
            @Override
            public void onPageFinished(WebView view, String url, boolean hasError, WebResourceError error) {
                // The page counts as ready only without a load error and with a title equal to the
                // expected string. Otherwise the flag stays false, so the next yzm tap reloads the
                // page.
                if (hasError || TextUtils.isEmpty(mInnerWebView.getTitle()) || !mInnerWebView.getTitle().equals("gjj.funds.example")) {
                    mInnerWebPageCompleted = false;
                    if (hasYzm) {
                        setYzmView2State(YzmLoadState.ERROR, null);
                    }
                } else {
                    mInnerWebPageCompleted = true;
                    if (hasYzm) {
                        mInnerWebView.invokeScript("getCode(true);");
                    }
                }
            }
        });
        // Loading null first and clearing the flag means a tap during the new load reloads the
        // page instead of scripting a half-loaded one.
        mInnerWebView.loadUrl(null);
        mInnerWebPageCompleted = false;
        if (hasYzm) {
            setYzmView2State(YzmLoadState.ING, null);
        }
        // Loads the page for the config currently held, read again on each call, so a refreshed
        // config points the page at its new invokeurl.
        mInnerWebView.loadUrl(mConfigData.getResults().getInvokeurl());
    }

    /**
     * Runs on a worker thread started by onClick and blocks twice on the token, first for the
     * login reply and then for the details reply, with UI work posted to mHandler. It returns
     * early when a field is empty, when the wait is interrupted, or when the token is cancelled.
     * Otherwise it posts the form fields together with the encrypted details and handles the reply
     * on the callback.
     */
    private void doInnerAccountLogin(final AsyncToken<String> token) {
        final String url = Config.getInstanceConfig(getContext()).getURL_GJJ_ACOUNT_LOGIN();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("clogintype", mCurrentConfig.getLparam());
        formEncodingBuilder.add("city", mCityCode);
        formEncodingBuilder.add("businessType", String.valueOf(mBusinessType));

        // mInputList keeps insertion order, so fields are validated and sent in the order
        // addLinearContent built them, and the first empty field's hint is the one shown.
        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();
        Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iterator = entrySet.iterator();

        while (iterator.hasNext()) {
            Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry = iterator.next();
            EditText value = entry.getValue();
            if (!TextUtils.isEmpty(value.getText().toString())) {
                formEncodingBuilder.add(entry.getKey().getParamsubmit(), entry.getValue().getText().toString().trim());
            } else {
                showToast(value.getHint().toString());
                return;
            }
        }
        // Builds a JSON object keyed by each input's reflection name. For example, inputs "a" and
        // "b" holding " x " and "y" give {"a":"x","b":"y"}, because values are trimmed before
        // quoting.
        final StringBuilder jsonParam = new StringBuilder();
        jsonParam.append("{");
        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entries = mInputList.entrySet();
        Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entryIterator = entries.iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry = entryIterator.next();
            EditText value = entry.getValue();
            if (!TextUtils.isEmpty(value.getText().toString())) {
                // the value is JSON-quoted so quotes or backslashes in the input keep the JSON valid
                jsonParam.append("\"").append(entry.getKey().getParamsubmit_reflection()).append("\":").append(JSONObject.quote(entry.getValue().getText().toString().trim())).append(",");
            } else {
                showToast(value.getHint().toString());
                return;
            }
        }
        // Drops the trailing comma left by the loop. With no inputs nothing was appended, so the
        // result is "{}".
        if (mInputList.size() > 0)
            jsonParam.deleteCharAt(jsonParam.length() - 1);
        jsonParam.append("}");

        // Captured now, so the callbacks use the type chosen at submit time even if mBusinessType
        // changes during the round trips.
        final int businessType = mBusinessType;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBindingProgressDialog.showDialog();
                // escaped for the single-quoted script string literal
                mInnerWebView.invokeScript("osCallbackJson('getGjjData', '" + jsonParam.toString().replace("\\", "\\\\").replace("'", "\\'") + "');");
            }
        });
        // Waits on the token's monitor until the reply is set or the token is cancelled, so a
        // reply that comes before the wait is not missed. An interrupt only closes the progress
        // dialog, and nothing is sent.
        synchronized (token) {
            try {
                token.waitForResult();
            } catch (InterruptedException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBindingProgressDialog.dismissDialogEx();
                    }
                });
                return;
            }
        }
        // A cancelled token means a script error, a refresh or the view being destroyed. The inner
        // page is reloaded, while the fragment is still attached, so the next attempt starts from
        // a fresh page and captcha.
        if (token.isCanceled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    mBindingProgressDialog.dismissDialogEx();
                    reloadInnerPage();
                }
            });
            return;
        }
        // Asks the page for details starting five years before the current day, formatted as
        // yyyy-MM-dd in the China locale. The first reply is cleared so the wait below ends on
        // the details.
        token.setResult(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                Calendar startCal = Calendar.getInstance();
                startCal.add(Calendar.YEAR, -5);
                mInnerWebView.invokeScript("osCallbackJson('getGjjDetails', '{\"start_date\": \"" + dateFormat.format(startCal.getTime()) + "\"}');");
            }
        });
        synchronized (token) {
            try {
                token.waitForResult();
            } catch (InterruptedException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBindingProgressDialog.dismissDialogEx();
                    }
                });
                return;
            }
        }
        if (token.isCanceled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    mBindingProgressDialog.dismissDialogEx();
                    reloadInnerPage();
                }
            });
            return;
        }
        // By now the token holds the details reply. It is encrypted and sent with cuserdataflag 1,
        // alongside the fields added in the first loop.
        String gjjDetails = token.getResult();
        formEncodingBuilder.add("cuserdataflag", "1");
        formEncodingBuilder.add("cuserdata", LormevioEncrypt.encryptStr(gjjDetails));
        // The reply is handled in the CyHttpInterface callback. A code 1 reply sets
        // isToJumpDetail, and any other code dismisses the dialog, shows the reply description and
        // reloads the page.
        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg result) {
                // On success the account is parsed. Unless a type is enforced, the business type
                // becomes the default. The events go out after one second, and the dialog's
                // delayed dismiss then runs mDelayCallbackListener.
                if (result.getCode() == 1) {
                    JSONObject jsonObject = result.getResult();
                    if (jsonObject != null) {
                        try {
                            GjjAccountData gjjAccountData = new GjjAccountData();
                            gjjAccountData.fromJson(jsonObject);
                            if (LormevioFund.GLOBAL_DEBUG)
                                Log.i(TAG, gjjAccountData.toString());
                            // -1 means no enforced type. Only then is the default type stored, and
                            // the bus event carries no type; with an enforced type the event
                            // carries businessType instead.
                            if (mEnforceBusinessType == -1) {
                                AccountListActivity.setDefaultBusinessType(getContext(), businessType);
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mEnforceBusinessType == -1) {
                                        BusProvider.getEventBus().post(new ChangeAccountEvent());
                                    } else {
                                        BusProvider.getEventBus().post(new ChangeAccountEvent(businessType));
                                    }
                                    Intent intent = new Intent(ACTION_GJJ_LOGIN_SUCCESS);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                }
                            }, 1000);

                            mBindingProgressDialog.delayDismissDialog(mDelayCallbackListener);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            mBindingProgressDialog.dismissDialogEx();
                            reloadInnerPage();
                        }
                    }
                    // Set for any code 1 reply. The delayed-dismiss callback acts only while this
                    // flag is true.
                    isToJumpDetail = true;
                } else {
                    // A failed reply leaves the hidden page in a used state, so it is reloaded to
                    // give the next attempt a fresh page and code.
                    mBindingProgressDialog.dismissDialogEx();
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                    reloadInnerPage();
                }
            }
        });
    }

    /**
     * Marks the given tab as selected with setParams(false, null) and the help color, and every
     * other tab with setParams(true, null) and the primary text color. Passing null marks all tabs
     * as unselected.
     */
    private void refreshTabs(BorderTextVeiw tab) {
        for (BorderTextVeiw t : mTabs) {
            if (t != tab) {
                t.setParams(true, null);
                t.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_primary));
            } else {
                t.setParams(false, null);
                t.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_help_color));
            }
        }
    }

    /**
     * Reloads the hidden login page for the current config, so the next attempt starts from a
     * fresh page and captcha. Skipped once the fragment is detached, as getHasYzm reads a string.
     */
    private void reloadInnerPage() {
        if (isAdded())
            initSpecialCityView(getHasYzm(mCurrentConfig));
    }

    /**
     * Uses the same test as addLinearContent: an input whose paramname equals the gjj_account_yzm
     * string. An empty input list gives false.
     */
    private boolean getHasYzm(GjjLoginConfig.ResultsEntity.ConfigEntity currConfig) {
        List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> entities = currConfig.getInput();
        boolean hasYzm = false;
        for (int i = 0; i < entities.size(); i++) {
            GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity inputEntity = entities.get(i);
            if (inputEntity.getParamname().equals(getString(R.string.gjj_account_yzm))) {
                hasYzm = true;
                break;
            }
        }
        return hasYzm;
    }

    //动态生成addview
    private void addLinearContent(GjjLoginConfig.ResultsEntity.ConfigEntity configEntity) {
        // Rebuilds the input area for one config. Each input gets a 10dp spacer, then a row of one
        // of three kinds: a yzm row, a row with a send button, or a plain row. A 1px divider
        // indented 60dp separates the rows. Switching tabs also resets the login failure count
        // used by doAccountLogin.
        mInputLinear.removeAllViewsInLayout();
        mLoginErrorCount = 0;//登陆失败次数 重置为0
        List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> entities = configEntity.getInput();
        // The map is cleared rather than replaced, and its insertion order equals the input index.
        // doAccountPreLogin depends on this to send only the fields before a given index.
        if (mInputList != null) {
            mInputList.clear();
        } else {
            mInputList = new LinkedHashMap<>();
        }
        GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity firstInput = null;
        boolean hasYzm = false;
        // Each iteration inflates a fresh row, so the views of the previous config are not reused.
        for (int i = 0; i < entities.size(); i++) {
            View view = new View(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(1, Utility.dip2px(getContext(), 10)));
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gjj_login_border));
            mInputLinear.addView(view);

            GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity inputEntity = entities.get(i);
            View input;
            // A later yzm input would overwrite mYzmView and mYzmView2, so those fields point at
            // the last yzm row built.
            if (inputEntity.getParamname().equals(getString(R.string.gjj_account_yzm))) {
                hasYzm = true;
                input = LayoutInflater.from(getContext()).inflate(R.layout.login_input_itemwithyzm, null);
                mYzmView = (SimpleDraweeView) input.findViewById(R.id.input_yzm);
                mYzmView2 = (ImageView) input.findViewById(R.id.input_yzm_2);

                // Without an invokeurl, the image is fetched from the yzm URL with city, app id,
                // access token, business type and login type. With one, the second view is shown
                // instead and filled from the hidden page.
                if (TextUtils.isEmpty(mConfigData.getResults().getInvokeurl())) {
                    mYzmView.setVisibility(View.VISIBLE);
                    mYzmView2.setVisibility(View.GONE);

                    final StringBuilder sb = new StringBuilder();
                    // A "+" in the access token is written as %2b, because a bare "+" in a query
                    // string is read back as a space.
                    sb.append(Config.getInstanceConfig(getContext()).getURL_YZM())
                            .append(mCityCode)
                            .append("&appId=")
                            .append(Utility.getSpData(getContext().getApplicationContext(), "appId"))
                            .append("&accessToken=")
                            .append(Utility.getSpData(getContext().getApplicationContext(), "accessToken").replaceAll("\\+", "%2b"))
                            .append("&businessType=")
                            .append(String.valueOf(mBusinessType))
                            .append("&clogintype=")
                            .append(configEntity.getLparam());
                    mYzmView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new random rn value on each tap makes the request URI differ, so a
                            // new image is fetched.
                            mYzmView.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));
                        }
                    });
                    mYzmTemp = sb.toString();
                    mYzmView.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));
                } else {
                    mYzmView.setVisibility(View.GONE);
                    mYzmView2.setVisibility(View.VISIBLE);
                }
            } else if (!TextUtils.isEmpty(inputEntity.getBtn())) {
                // A non-empty btn text makes this a send-button row, and the button uses that text
                // as its label.
                input = LayoutInflater.from(getContext()).inflate(R.layout.login_input_item_sms_verfiycode, null);
                mSendBtn = (TextView) input.findViewById(R.id.input_sendbtn);
                mSendBtn.setText(inputEntity.getBtn());
                // The row's index is captured so the pre-login sends only the fields above it.
                // With the button on index 2, fields 0 and 1 are sent.
                final int finalIndex = i;
                mSendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doAccountPreLogin(finalIndex);
                    }
                });
            } else {
                // Neither a yzm input nor a button input: a plain labeled field.
                input = LayoutInflater.from(getContext()).inflate(R.layout.login_input_item, null);
            }
            TextView name = (TextView) input.findViewById(R.id.input_name);
            EditText edit = (EditText) input.findViewById(R.id.input_edittxt);
            // Every row kind has the same name and edit views, so all inputs are validated and
            // submitted the same way.
            mInputList.put(inputEntity, edit);
            name.setText(inputEntity.getParamname());
            edit.setHint(inputEntity.getHint());

            // Each edit re-checks every field, so the submit button follows the fields as they are
            // filled or cleared.
            edit.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable s) {
                    refreshLoginButton();
                }
            });

            mInputLinear.addView(input);

            // Remembers the first field so it can be focused and the keyboard shown after the
            // build.
            if (i == 0) {
                firstInput = inputEntity;
            }

            // Dividers go only between rows, not after the last one.
            if (i < (entities.size() - 1)) {
                View divider = new View(getContext());
                divider.setBackgroundResource(R.color.gjj_divider);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(Utility.dip2px(getContext(), 60), 0, 0, 0);
                divider.setLayoutParams(params);
                mInputLinear.addView(divider);
            }
        }

        // The hidden page is prepared for any invokeurl config, even without a yzm input, because
        // the inner login needs the page to answer scripts.
        if (!TextUtils.isEmpty(mConfigData.getResults().getInvokeurl())) {
            initSpecialCityView(hasYzm);
        }
        // With no inputs the lookup returns null and no field is focused.
        if (mInputList.get(firstInput) != null) {
            Utility.showInputMethod(getContext(), mInputList.get(firstInput));
            mInputList.get(firstInput).requestFocus();
        }
    }


    /**
     * Set by a code 1 login reply and cleared by mDelayCallbackListener once it has acted.
     */
    private boolean isToJumpDetail;
    /**
     * Counts retries of a direct login whose code 1 reply failed to parse. It is reset on success
     * and on final failure.
     */
    private int mRequestTime;
    /**
     * Limit on those retries. With 3, a reply that never parses is posted four times in all before
     * the dialog is dismissed.
     */
    private static final int REQUEST_TOTAL_TIME = 3;
    /**
     * Runs when the binding dialog's delayed dismiss ends. The query screen opens only when the
     * page was not started for a result. In both cases the success toast is shown and the activity
     * finishes.
     */
    private AccountBindingProgressDialog.OnDelayDismissCallbackListener mDelayCallbackListener = new AccountBindingProgressDialog.OnDelayDismissCallbackListener() {
        @Override
        public void onDelayDismissCallback() {
            if (isToJumpDetail) {
                if (!mIsForResult) {
                    Intent intent = GjjQueryActivity.getIntent(getContext(), mBusinessType, mEnforceBusinessType);
                    startActivity(intent);
                }
                isToJumpDetail = false;
                showToast(R.string.gjj_bind_account_success);
                getActivity().finish();
            }
        }
    };

    /**
     * 当登录按钮上所有的输入框都填写后,按钮变亮
     */
    private void refreshLoginButton() {
        // An empty map leaves isAllFilled true, so a config with no inputs enables the button.
        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();
        Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iterator = entrySet.iterator();
        boolean isAllFilled = true;
        while (iterator.hasNext()) {
            Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry = iterator.next();
            EditText value = entry.getValue();
            if (TextUtils.isEmpty(value.getText().toString())) {
                isAllFilled = false;
                break;
            }
        }
        // Clickability and look change together, so a dim button never accepts taps.
        if (isAllFilled) {
            mLoginSubmit.setClickable(true);
            mLoginSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            mLoginSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
        } else {
            mLoginSubmit.setClickable(false);
            mLoginSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_submit_disabled_color));
            mLoginSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        }
    }

    @Override
    public void onClick(View v) {
        // Submit needs the network and a loaded config. An invokeurl config starts a worker thread
        // for the inner login, and any other config posts directly on this thread.
        switch (v.getId()) {
            case R.id.gjj_login_submit://登录
                if (isNetConneted() && mConfigData != null) {
                    if (!TextUtils.isEmpty(mConfigData.getResults().getInvokeurl())) {
                        if (mAsyncToken != null) {
                            mAsyncToken.cancel();
                            mAsyncToken = null;
                        }
                        mAsyncToken = new AsyncToken<>();
                        // The thread gets its own reference, so a later submit that replaces
                        // mAsyncToken cancels this token without giving the thread the new one.
                        final AsyncToken<String> token = mAsyncToken;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doInnerAccountLogin(token);
                            }
                        }).start();
                    } else {
                        doAccountLogin();
                    }
                }
                break;
            case R.id.gjj_login_tophint_txt:
                // Opens the config hint link only when a config is loaded and the link is
                // non-empty.
                if (mConfigData != null && !TextUtils.isEmpty(mConfigData.getResults().getConfighintlink())) {
                    Utility.gotoWeb(getContext(), "", mConfigData.getResults().getConfighintlink());
                }
                break;
            case R.id.gjj_login_right:
                // mTopHint is looked up in refreshLoginView's normal-service branch, so this case
                // depends on that branch having run.
                if (mTopHint.getVisibility() != View.GONE) {
                    mTopHint.setVisibility(View.GONE);

                    final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTopHint, "alpha", 1f, 0f);
                    objectAnimator.setDuration(500);
                    objectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mTopHint.setVisibility(View.GONE);
                            objectAnimator.cancel();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    objectAnimator.start();
                }
                break;
            case R.id.gjj_login_protocol://用户协议
                WebActivity.startWebActivity(getContext(), "用户协议", "http://cms.fundsnews.example/gongjijinwenzhang/2016/0117/673.html");
                break;
            case R.id.tv_notify_service:
                // The toggle flips before the request, and the button stays disabled until
                // requestNotifyService's reply enables it again, so two taps cannot overlap.
                mNotifyMeTv.toggle();
                requestNotifyService(mCityCode, String.valueOf(mBusinessType), mNotifyMeTv.isChecked() ? "add" : "delete");
                mNotifyMeTv.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Sends handle "retrieve" on load and refresh, and "add" or "delete" from the toggle. Any
     * reply re-enables the toggle. Only a code 1 reply with a results value updates its state.
     */
    private void requestNotifyService(String cityCode, String type, String serviceType) {
        String notifyUrl = Config.getInstanceConfig(getContext()).getURL_SET_NOTIFY();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("addressCode", cityCode);
        builder.add("businesstype", type);
        builder.add("handle", serviceType);
        OkhttpUtils.postRequest(getContext(), notifyUrl, builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                mNotifyMeTv.setEnabled(true);
                // On a failed reply the toggle keeps the state it was flipped to.
                if (result != null && result.getCode() == 1) {
                    JSONObject resultJson = result.getResult();
                    if (resultJson != null) {
                        setNotifyServiceStatus(NumberUtil.getInt(resultJson.optString("results")));
                    }
                }
            }
        });
    }

    /**
     * 0 shows the toggle as unchecked with the available text, and 1 shows it as checked with the
     * already-set text. Any other value leaves the toggle as it is.
     */
    private void setNotifyServiceStatus(int serviceCode) {
        switch (serviceCode) {
            case 0:
                mNotifyMeTv.setChecked(false);
                mNotifyMeTv.setText(R.string.notify_me_service_available);
                mNotifyMeTv.setBackgroundResource(R.drawable.bg_green_2ebb2f_corner_5dp);
                break;
            case 1:
                mNotifyMeTv.setChecked(true);
                mNotifyMeTv.setText(R.string.had_set_notify_service);
                mNotifyMeTv.setBackgroundResource(R.drawable.bg_green_89e18a_corner_5dp);
                break;
        }
    }

    /**
     * Sends the fields that come before the send-button row, so the server can send a code.
     * Success shows the reply text and starts the 60 second countdown, and failure shows the reply
     * description.
     */
    private void doAccountPreLogin(int finalIndex) {
        String url = Config.getInstanceConfig(getContext()).getURL_GJJ_ACOUNT_PRELOGIN();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("clogintype", mCurrentConfig.getLparam());
        formEncodingBuilder.add("city", mCityCode);
        formEncodingBuilder.add("businessType", String.valueOf(mBusinessType));

        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();
        Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iterator = entrySet.iterator();
        // i counts the entries taken. The loop stops when i reaches finalIndex, before taking the
        // next entry, so finalIndex 0 sends no input fields.
        int i = 0;
        while (iterator.hasNext()) {
            if (i < finalIndex) {
                Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry = iterator.next();
                EditText value = entry.getValue();
                if (!TextUtils.isEmpty(value.getText().toString())) {
                    formEncodingBuilder.add(entry.getKey().getParamsubmit(), entry.getValue().getText().toString().trim());
                } else {
                    showToast(value.getHint().toString());
                    return;
                }
            } else break;
            i++;
        }
        ((BaseActivity) getActivity()).showDialog();
        // A modal dialog from the activity stays up until the reply.
        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                ((BaseActivity) getActivity()).dismissDialog();
                // The countdown starts only on code 1, so a failed request leaves the button
                // clickable.
                if (result.getCode() == 1) {
                    showToast(result.getDesc());
                    initCountingVlidate();
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Direct login used for configs without an invokeurl. It validates the fields in order, shows
     * the binding dialog and posts them. A code 1 reply binds the account. Any other code raises
     * the failure count and leads to a step screen, an error guide or a toast. After a failure
     * other than -4, the yzm image is refreshed.
     */
    private void doAccountLogin() {
        String url = Config.getInstanceConfig(getContext()).getURL_GJJ_ACOUNT_LOGIN();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("clogintype", mCurrentConfig.getLparam());
        formEncodingBuilder.add("city", mCityCode);
        formEncodingBuilder.add("businessType", String.valueOf(mBusinessType));

        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();
        Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry = iterator.next();
            EditText value = entry.getValue();
            if (!TextUtils.isEmpty(value.getText().toString())) {
                formEncodingBuilder.add(entry.getKey().getParamsubmit(), entry.getValue().getText().toString().trim());
            } else {
                showToast(value.getHint().toString());
                return;
            }
        }

        // Captured at submit time, so a tab or type change during the request does not alter what
        // the callback uses.
        final int businessType = mBusinessType;
        final String lparam = mCurrentConfig.getLparam();//保存第一次提交的gjj类型
        mBindingProgressDialog.showDialog();
        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // A code 1 reply whose body is null skips the binding steps, but still sets
                // isToJumpDetail.
                if (result.getCode() == 1) {
                    JSONObject jsonObject = result.getResult();
                    if (jsonObject != null) {
                        try {
                            // throws when the results object is missing
                            jsonObject.getJSONObject("results");
                            GjjAccountData gjjAccountData = new GjjAccountData();
                            gjjAccountData.fromJson(jsonObject);
                            if (LormevioFund.GLOBAL_DEBUG)
                                Log.i(TAG, gjjAccountData.toString());
                            if (mEnforceBusinessType == -1) {
                                AccountListActivity.setDefaultBusinessType(getContext(), businessType);
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mEnforceBusinessType == -1) {
                                        BusProvider.getEventBus().post(new ChangeAccountEvent());
                                    } else {
                                        BusProvider.getEventBus().post(new ChangeAccountEvent(businessType));
                                    }
                                    Intent intent = new Intent(ACTION_GJJ_LOGIN_SUCCESS);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                }
                            }, 1000);
                            mRequestTime = 0;
                            mBindingProgressDialog.delayDismissDialog(mDelayCallbackListener);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            // Retries while under the limit and while the dialog is still up. The
                            // counter goes up after the new post: 0→1→2→3, then the fourth failure
                            // resets it and dismisses the dialog.
                            if (mRequestTime < REQUEST_TOTAL_TIME && mBindingProgressDialog.isShowing()) {
                                doAccountLogin();
                                mRequestTime++;
                            } else {
                                mRequestTime = 0;
                                mBindingProgressDialog.dismissDialogEx();
                            }
                        }
                    }
                    isToJumpDetail = true;
                } else {
                    JSONObject jsonObject = result.getResult();
                    // The count is reset whenever addLinearContent rebuilds the form. A first
                    // failure with a plain code shows a toast, and the second takes the guide path
                    // below.
                    mLoginErrorCount++;
                    // -4 means another step is needed. Its config is decoded from the reply and
                    // opened in a step activity, and the yzm image is left as it is.
                    if (-4 == result.getCode()) {
                        GjjLoginStepConfig data = JsonUtil.decode(result.getResultStr(), GjjLoginStepConfig.class);
                        if (data.getResults() != null) {
                            // The step config gets the login type of this submission, not whatever
                            // tab is selected now.
                            data.getResults().setLparam(lparam);
                        }
                        Intent intent = AddAccountStepActivity.getIntent(getContext(), data, mIsForResult, mEnforceBusinessType);
                        startActivity(intent);
                    } else if (-1150 == result.getCode() || -1151 == result.getCode() || mLoginErrorCount >= 2) {
                        //多次失败导致的提示
                        try {
                            // The guide dialog needs results.errorguide. Without it, or without a
                            // body, the reply description is shown as a toast instead.
                            if (jsonObject != null) {
                                final LoginGuideDialog<ErrorGuideItem> dialog = new LoginGuideDialog<ErrorGuideItem>(getContext());
                                JSONObject resultsObj = jsonObject.optJSONObject("results");

                                if (resultsObj != null) {
                                    JSONObject errorGuideObj = resultsObj.optJSONObject("errorguide");
                                    if (errorGuideObj != null) {
                                        dialog.setTitle(errorGuideObj.optString("ctitle"));
                                        dialog.setContent(errorGuideObj.optString("ccontent"));

                                        // btnlist is a JSON array string turned into
                                        // ErrorGuideItem objects. Each becomes a choice in the
                                        // dialog.
                                        List<ErrorGuideItem> guideItems = JsonUtil.decodeToList(errorGuideObj.optString("btnlist"), ErrorGuideItem.class);
                                        dialog.setItemsData(guideItems);

                                        dialog.setOnListPickerChangedListener(new OnListPickerChangedListener<ErrorGuideItem>() {
                                            @Override
                                            public void onListPickerChanged(View view, ErrorGuideItem selectedItem) {
                                                // The picked item becomes an entry item with its
                                                // type, android URL, name and param. NetEntryHelper
                                                // then runs it as it would a home entry.
                                                GjjHomeEntryItemData selEntryItem = new GjjHomeEntryItemData();
                                                selEntryItem.setType(selectedItem.getCbtntype());
                                                selEntryItem.setTarget(selectedItem.getAndroid_btnurl());
                                                selEntryItem.setTitle(selectedItem.getCbtnname());
                                                selEntryItem.setAndroid_param(selectedItem.getAndroid_param());
                                                NetEntryHelper.executeEntryAction(getContext(), null, selEntryItem);
                                            }
                                        });
                                        dialog.showDialog();
                                    } else {
                                        addAccountErrorHandle(result.getDesc());
                                    }
                                } else {
                                    addAccountErrorHandle(result.getDesc());
                                }
                            } else {
                                addAccountErrorHandle(result.getDesc());
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        addAccountErrorHandle(result.getDesc());
                    }
                    // Every failure ends with the retry counter reset and the dialog dismissed,
                    // whichever branch ran above.
                    mRequestTime = 0;
                    mBindingProgressDialog.dismissDialogEx();
                    if (-4 != result.getCode()) {
                        refreshYzm();
                    }
                }
            }
        });
    }

    /**
     * Shows the server message, with the friendly error string resource passed as the second
     * argument.
     */
    private void addAccountErrorHandle(String msg) {
        showToast(msg, R.string.gjj_friendly_error_toast);
    }

    /**
     * Does nothing when offline or not attached, except stop the refresh spinner.
     */
    private void loadConfig() {
        if (!isNetConneted() || !isAdded()) {
            if (mRefreshLayout != null) {
                mRefreshLayout.refreshComplete(null);
            }
            return;
        }
        // Requests the login config for this city and business type. The reply goes to
        // loadConfigSuccess for code 1 and to loadConfigFailed otherwise.
        String url = Config.getInstanceConfig(getContext()).getURL_LOGIN_CONFIG();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("addressCode", mCityCode);
        formEncodingBuilder.add("businessType", String.valueOf(mBusinessType));
        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (LormevioFund.GLOBAL_DEBUG)
                    Log.i(TAG, result.toString());
                // Stops the spinner before either outcome is handled, so it never keeps spinning
                // after a reply.
                mRefreshLayout.refreshComplete(null);
                if (result.getCode() == 1) {
                    loadConfigSuccess(result);
                } else {
                    loadConfigFailed(result);
                }
            }
        });
    }

    /**
     * A body that cannot be decoded gives null, which updateLoginView ignores, so the form stays
     * hidden.
     */
    private void loadConfigSuccess(RequestMsg result) {
        GjjLoginConfig data = JsonUtil.decode(result.getResultStr(), GjjLoginConfig.class);
        if (LormevioFund.GLOBAL_DEBUG && data != null)
            Log.i(TAG, "result:" + data.toString());
        updateLoginView(data);
    }

    private void loadConfigFailed(RequestMsg result) {
        // -3000 shows the unsupported view, while any other code shows a toast and leaves the form
        // hidden.
        if (-3000 == result.getCode()) {
            mNormalServiceLayout.setVisibility(View.GONE);
            showNonsupportServiceView();
        } else {
            showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
        }
    }

    /**
     * Keeps the config before checking its code. A config with a code other than 1 therefore
     * counts as loaded for switchToRefreshAccount, but it shows a toast instead of a form.
     */
    private void updateLoginView(GjjLoginConfig data) {
        if (data != null) {
            mConfigData = data;
            if (data.getCode() == 1) {
                refreshLoginView();
            } else {
                showToast(data.getDesc(), R.string.gjj_friendly_error_toast);
            }
        }
    }

    /**
     * Cancelling the token here ends any inner login still waiting after the view is gone. The
     * SMS countdown and the hidden web view end with the view too.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAsyncToken != null) {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Drops countdown ticks already queued, so none of them touches the send button after the
        // view is gone.
        mCountdownHandler.removeMessages(10002);
        if (mInnerWebView != null) {
            mInnerWebView.destroy();
            mInnerWebView = null;
        }
    }

    //getArguments
    private int mPos;//当前位置
    private int mBusinessType;//当前类型(公积金,社保)
    private List<BorderTextVeiw> mTabs = new ArrayList<>();//配置config的list
    private LinearLayout mTypeLinear;//部分城市选择类型控件
    private LinearLayout mRegardsLinear;//设置注册信息控件
    private LinearLayout mInputLinear;//输入框的布局控件
    private TextView mLoginSubmit;//登录按钮
    private TextView mLoginHelp;//帮助按钮
    private LinearLayout mLoginProtocolLayout;
    private GjjAccountLoginHelpNewDialog mDialog;
    private SimpleDraweeView mYzmView;

    //view
    private RelativeLayout mTopHint;//顶部提示
    private TextView mTopHintTxt;
    private ImageView mLoginHint;
    /**
     * Created with the fragment. Worker-thread steps and script replies post to it to update views
     * and set token results.
     */
    private Handler mHandler = new Handler();

    /**
     * Seconds left before the send button can be used again. It is set to 60 when a countdown
     * starts.
     */
    private int mReverseCount = 60;
    /**
     * Each tick message lowers the count by one and shows it on the button. At zero it stops the
     * timer, restores the send label and makes the button clickable through refreshRepeatButton.
     * For example, 60 shows 59 on the first tick.
     */
    private Handler mCountdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10002:
                    mReverseCount--;
                    if (mReverseCount <= 0) {
                        mTimer.cancel();
                        mReverseCount = 0;
                        mSendBtn.setText(getString(R.string.gjj_login_sendcode_text));
                    } else {
                        mSendBtn.setText(mReverseCount + "秒");
                    }
                    refreshRepeatButton();
                    break;
            }
        }
    };

    /**
     * True only after the hidden page finishes with the expected title. A yzm tap checks it to
     * choose between scripting the page and reloading it.
     */
    private boolean mInnerWebPageCompleted = false;

    /**
     * Maps each config input to its edit field in build order. The three login methods iterate it
     * in that order.
     */
    private LinkedHashMap<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> mInputList;
    /**
     * Failures since the form was last built. From the second failure on, doAccountLogin takes the
     * guide path.
     */
    private int mLoginErrorCount = 0;
    /**
     * -1 means no enforced business type.
     */
    private int mEnforceBusinessType = -1;

    private View mNormalServiceLayout;
    private ImageView mServiceStatusIv;
    private CheckedTextView mNotifyMeTv;
    private RefreshLayout mRefreshLayout;
    /**
     * The pager index last reported by the host. initView compares it with mPos to decide on an
     * auto refresh.
     */
    private int mCurrSelIndex = 0;
    private boolean mIsForResult = false;
    private AccountBindingProgressDialog mBindingProgressDialog;

    private TextView mSendBtn;
    private Timer mTimer;

    /**
     * The yzm URL without the rn value. refreshYzm re-clicks the URL-backed view only when this is
     * set.
     */
    private String mYzmTemp;
    /**
     * Config of the selected tab. It supplies the login type to the three login methods and the
     * yzm test to reloadInnerPage.
     */
    private GjjLoginConfig.ResultsEntity.ConfigEntity mCurrentConfig;
    /**
     * Null means no config is loaded. Refreshes and city changes set it back to null.
     */
    private GjjLoginConfig mConfigData;

    /**
     * Starts a countdown from 60 and cancels any earlier timer, so pressing the button again
     * restarts the count instead of running two timers.
     */
    private void initCountingVlidate() {
        mReverseCount = 60;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Runs on the timer thread. It only posts a tick to mCountdownHandler, and it holds a
        // partial wake lock while doing so.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                PowerManager pm = null;
                PowerManager.WakeLock lock = null;
                try {
                    pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                    // Released in the finally block, so the lock is held only for one post.
                    lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GjjAddAccountFragment");
                    lock.acquire();
                    Message msg = mCountdownHandler.obtainMessage(10002);
                    mCountdownHandler.sendMessage(msg);
                } finally {
                    if (lock != null) {
                        lock.release();
                    }
                }

            }
        };
        mTimer = new Timer();
        // No initial delay and a one second period, so the button leaves its full count on the
        // first tick and reaches zero after about 60 ticks.
        mTimer.schedule(task, 0, 1000);
    }

    /**
     * The send button is clickable only once the count reaches zero. The count is at zero when it
     * runs out, because the tick handler clamps it.
     */
    private void refreshRepeatButton() {
        if (mReverseCount <= 0) {
            mSendBtn.setClickable(true);
            mSendBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
            mSendBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        } else {
            mSendBtn.setClickable(false);
            mSendBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mSendBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_sendcode_disabled_color));
        }
    }

    /**
     * ING while a yzm image is loading, DONE with the image shown, and ERROR when the user must
     * tap to retry.
     */
    private enum YzmLoadState {ING, DONE, ERROR}

    /**
     * One button of the error guide dialog, decoded from the btnlist array. Its picker handler
     * reads android_btnurl and android_param. cbtnurl is not read there.
     */
    @JsonObject
    public static class ErrorGuideItem implements IListPickerItem, Serializable {
        private String cbtnname;//错误指引按钮名称
        private String cbtnurl;//错误指引按钮链接
        private int cbtntype;//指引按钮类型
        private String android_btnurl;
        private String android_param;

        public String getCbtnname() {
            return cbtnname;
        }

        public void setCbtnname(String cbtnname) {
            this.cbtnname = cbtnname;
        }

        public String getCbtnurl() {
            return cbtnurl;
        }

        public void setCbtnurl(String cbtnurl) {
            this.cbtnurl = cbtnurl;
        }

        public int getCbtntype() {
            return cbtntype;
        }

        public void setCbtntype(int cbtntype) {
            this.cbtntype = cbtntype;
        }

        public String getAndroid_btnurl() {
            return android_btnurl;
        }

        public void setAndroid_btnurl(String android_btnurl) {
            this.android_btnurl = android_btnurl;
        }

        public String getAndroid_param() {
            return android_param;
        }

        public void setAndroid_param(String android_param) {
            this.android_param = android_param;
        }

        /**
         * The picker shows the button name as the item's text.
         */
        @Override
        public String getItemContent() {
            return getCbtnname();
        }
    }
}
