/*
 * Shows a home-screen list of policy news rows above a footer area whose size a pull-stretch
 * layout changes through the methods at the end. Loading goes through the async-token contract: a
 * caller builds a token, then doAction posts the news request and blocks on the token until the
 * HTTP callback stores the response code or the token is cancelled. On a success code the callback
 * parses the rows, and addLinearData rebuilds the list, choosing the row layout by the
 * MainNewsMode read from the fragment arguments. The cancel and query methods all act on the
 * single mAsyncToken field, and a home-city change clears the rows and hides the footer.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.AsyncTokenActionCancelException;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.IAsyncTokenAction;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.PullRefreshLayout.IPullStretchContentClient;
import com.lormevio.utils.Config;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundMainNewsFragment extends BaseFragment implements IAsyncTokenAction<Integer>, IPullStretchContentClient, IMainChildFragment {

    /**
     * Bundle key under which getStartArgs stores the MainNewsMode that onCreateView reads back.
     */
    public static final String PARAM_MAIN_NEWS_MODE = "PARAM_MAIN_NEWS_MODE";

    /**
     * Picks the row layout and header styling, and is Serializable so it can travel inside the
     * arguments Bundle.
     */
    public enum MainNewsMode implements Serializable {
        Default, Gray
    }

    private IFundMainFragment mMainFragment;

    private LinearLayout mNearLocList;
    private LinearLayout mHomeHouseFooter;
    private View mContent;
    private TextView mContentDesc;
    private View mContentEye;
    private View mContentMouse;
    /**
     * The current request token. contructAsyncToken replaces it and clearAsyncToken sets it to
     * null, so every token query here checks for null first.
     */
    private AsyncToken<Integer> mAsyncToken;

    /**
     * Stays Default when the fragment has no arguments or no stored mode.
     */
    private MainNewsMode mMainNewsMode = MainNewsMode.Default;

    @Override
    public void setMainFragment(IFundMainFragment mainFragment) {
        mMainFragment = mainFragment;
        if (mMainFragment != null) {
            // Old-city rows vanish as soon as the home city changes. Nothing reloads here, so the
            // list stays empty until the next load.
            mMainFragment.addOnHomeCityChangedListener(new IFundMainFragment.OnHomeCityChangedListener() {

                @Override
                public void onHomeCityChanged() {
                    // 移除所有控件
                    mNearLocList.removeAllViews();
                    // 隐藏底部区域
                    mHomeHouseFooter.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Builds the Bundle to pass to setArguments. For example, getStartArgs(MainNewsMode.Gray)
     * makes rows use list_policy_news_home_item_2 and the header use the Gray styling.
     */
    public static Bundle getStartArgs(MainNewsMode mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_MAIN_NEWS_MODE, mode);
        return bundle;
    }
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The mode must be read before initView, because initView applies the Gray padding and
        // header styling based on it.
        if (getArguments() != null) {
            Serializable smode = getArguments().getSerializable(PARAM_MAIN_NEWS_MODE);
            if (smode != null) {
                this.mMainNewsMode = (MainNewsMode) smode;
            }
        }
        View view = inflater.inflate(R.layout.fragment_fund_main_news, container, false);
        initView(view);
        return view;
    }

    /**
     *  加载政策资讯数据
     */
    private void loadNewsData(final AsyncToken<Integer> token) {
        // Posts the fixed form fields articleType, pn and ps, with ps set to 15, to the policy
        // news URL taken from Config.
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("articleType", "0");
        formEncodingBuilder.add("pn", "1");
        formEncodingBuilder.add("ps", String.valueOf(15));
        OkhttpUtils.postRequest(getContext(),
                Config.getInstanceConfig(getContext()).getURL_POLICY_NEWS(),
                formEncodingBuilder, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg result) {
                // A cancelled token gets no result and the views stay untouched, because the
                // waiting doAction throws instead.
                if (token.isCanceled()) {
                    return;
                }
                // The code is stored before parsing, so doAction returns it (for example 1 on
                // success) even if parsing fails afterwards.
                token.setResult(result.getCode());
                if (result.getCode() == 1) {
                    ArrayList<PolicyNewsData> listNewsData = new ArrayList<>();
                    try {
                        JSONObject resultObj = result.getResult().optJSONObject("results");
                        // A missing or empty results object leaves the current rows on screen.
                        if (resultObj != null && resultObj.length() > 0) {
                            JSONArray dataArr = resultObj.optJSONArray("data");
                            JSONObject page = resultObj.optJSONObject("page");
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject rowJson = (JSONObject) dataArr.get(i);
                                PolicyNewsData policyNewsData = new PolicyNewsData();
                                policyNewsData.fromJson(rowJson);
                                listNewsData.add(policyNewsData);
                            }
                            // Reached only when every row parsed. A JSONException on any row drops
                            // all parsed rows and shows the friendly error toast instead.
                            addLinearData(listNewsData);
                        }
                    } catch (JSONException e) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    }
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }

        });
    }
    /**
     * Rebuilds the list from scratch on each call. A null list changes nothing, while an empty
     * list clears the rows and leaves the footer hidden.
     */
    private void addLinearData(ArrayList<PolicyNewsData> datas) {
        if (datas != null) {
            // 移除所有控件
            mNearLocList.removeAllViews();
            // 隐藏底部区域
            mHomeHouseFooter.setVisibility(View.GONE);
            // 创建数据条目并添加
            for (int i = 0; i < datas.size(); i++) {
                final PolicyNewsData data = datas.get(i);
                View convertView = null;
                if (this.mMainNewsMode == MainNewsMode.Default) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.list_policy_news_home_item, null);
                } else if (this.mMainNewsMode == MainNewsMode.Gray) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.list_policy_news_home_item_2, null);
                }
                RelativeLayout content = (RelativeLayout) convertView.findViewById(R.id.notice_list_content);
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) convertView.findViewById(R.id.notice_thumbnails_img);
                TextView subtitle = (TextView) convertView.findViewById(R.id.notice_subtitle);
                TextView date = (TextView) convertView.findViewById(R.id.notice_date);
                // 隐藏最后一个控件底部的分割线
                if (this.mMainNewsMode == MainNewsMode.Default && i == datas.size() - 1) {
                    View line = convertView.findViewById(R.id.notice_bootom_line);
                    line.setVisibility(View.GONE);
                }
                // Image paths are relative and are joined to the fixed CMS host prefix before
                // loading.
                if (!TextUtils.isEmpty(data.getImg())) {
                    simpleDraweeView.setImageURI(Uri.parse("http://cms.example" + data.getImg()));
                    simpleDraweeView.setVisibility(View.VISIBLE);
                } else {
                    // 清空之前加载过的图片
                    simpleDraweeView.setImageURI(null);
                    simpleDraweeView.setVisibility(View.GONE);
                }

                subtitle.setText(data.getNtitle());
                date.setText(data.getNdate());

                content.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Rows with no article URL ignore clicks; the others open the joined URL
                        // with the title 资讯 and sharing on.
                        if (!StringUtil.isNullOrEmpty(data.getArcUrl())) {
                            startWebActivity("http://cms.example" + data.getArcUrl(), "资讯", true);
                        }
                    }

                });

                // Margins are set after addView because the row was inflated with a null parent.
                // It only gets LinearLayout.LayoutParams once the LinearLayout adds it, so the
                // cast would fail earlier.
                mNearLocList.addView(convertView);
                ((LinearLayout.LayoutParams) convertView.getLayoutParams()).topMargin = getResources()
                        .getDimensionPixelSize(R.dimen.gjj_divider_margin);
                ((LinearLayout.LayoutParams) convertView.getLayoutParams()).bottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.gjj_divider_margin);
            }
            // The footer is shown only when at least one row was added.
            if (mNearLocList.getChildCount() > 0) {
                mHomeHouseFooter.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 启动新闻资讯详情页
     */
    private void startWebActivity(String url, String title, boolean isShare) {
        // An empty URL starts nothing. Otherwise the URL, title and share flag go to WebActivity
        // under the WEBPAGE_* extra keys.
        if (!StringUtil.isNullOrEmpty(url)) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("WEBPAGE_URL", url);
            intent.putExtra("WEBPAGE_TITLE", title);
            intent.putExtra("WEBPAGE_IS_SHARE", isShare);
            startActivity(intent);
        }
    }

    /**
     * Caches the footer views used by the pull-stretch methods below. In Gray mode it also adds
     * 4dp of vertical padding to the list, shows the header icon and sets the header text to 14dp
     * in blue.
     */
    private void initView(View view) {
        mNearLocList = (LinearLayout) view.findViewById(R.id.gjj_location_list);
        mHomeHouseFooter = (LinearLayout) view.findViewById(R.id.gjj_home_house_containor);
        mContent = view.findViewById(R.id.gjj_house_content);
        mContentDesc = (TextView) view.findViewById(R.id.gjj_home_house_desc);
        mContentEye = view.findViewById(R.id.gjj_house_eye);
        mContentMouse = view.findViewById(R.id.gjj_house_mouse);

        if (mMainNewsMode == MainNewsMode.Gray) {
            mNearLocList.setPadding(0, Utility.dip2px(getContext(), 4), 0, Utility.dip2px(getContext(), 4));

            View nearIcon = view.findViewById(R.id.gjj_near_icon);
            TextView nearView = (TextView) view.findViewById(R.id.gjj_near);
            nearIcon.setVisibility(View.VISIBLE);
            nearView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.dip2px(getContext(), 14));
            nearView.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_blue_3));
        }
    }
    @Override
    public void clearAsyncToken() {
        // Cancels and then forgets the token, so getTokenIsCanceled reports true afterwards.
        if (mAsyncToken != null) {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
    }

    @Override
    public AsyncToken<Integer> contructAsyncToken() {
        // Replaces any earlier token without cancelling it, so call clearAsyncToken first if the
        // older request must stop.
        mAsyncToken = new AsyncToken<>();
        return mAsyncToken;
    }

    @Override
    public boolean getTokenIsCanceled() {
        // Having no token at all counts as cancelled.
        return mAsyncToken == null || mAsyncToken.isCanceled();
    }

    @Override
    public AsyncToken<Integer> getCurrentAsyncToken() {
        return mAsyncToken;
    }

    @Override
    public void cancel(boolean isNotify) {
        if (mAsyncToken != null) {
            // isNotify chooses between the token's cancel and cancelNoException. With no token
            // this does nothing.
            if (isNotify) {
                mAsyncToken.cancel();
            } else {
                mAsyncToken.cancelNoException();
            }
        }
    }

    @Override
    public Integer doAction(final AsyncToken<Integer> token, boolean isAsync) throws AsyncTokenActionCancelException {
        // setResult and cancel notify on this monitor, so a callback that arrives early must wait
        // for this lock. waitForResult releases the lock, so the result is not missed.
        synchronized (token) {
            loadNewsData(token);
            try {
                // Blocks the calling thread until the token has a result or is cancelled;
                // AsyncToken's setResult and cancel notify its monitor.
                token.waitForResult();
            } catch (InterruptedException e) {
                // An interrupt during the wait is reported as a cancellation.
                throw new AsyncTokenActionCancelException();
            }
        }

        // Checked after the wait because cancel also wakes the waiter, and in that case no result
        // was stored.
        if (token.isCanceled()) {
            throw new AsyncTokenActionCancelException();
        }

        // Returns the response code stored in postResult.
        return token.getResult();
    }

    @Override
    public int getContentOriginHeight() {
        // The footer's unstretched height comes from resources, while getContainorHeight and
        // setContainorHeight read and write its live height.
        return getResources().getDimensionPixelSize(R.dimen.gjj_home_house_containor_height);
    }

    @Override
    public int getContainorHeight() {
        return mHomeHouseFooter.getLayoutParams().height;
    }

    @Override
    public void setContainorHeight(int height) {
        // Writing the params back through setLayoutParams requests a new layout pass with the
        // changed height.
        ViewGroup.LayoutParams params = mHomeHouseFooter.getLayoutParams();
        params.height = height;
        mHomeHouseFooter.setLayoutParams(params);
    }

    @Override
    public void setContentHeight(int height) {
        ViewGroup.LayoutParams params = mContent.getLayoutParams();
        params.height = height;
        mContent.setLayoutParams(params);
    }

    @Override
    public void setContentDesc(String desc) {
        mContentDesc.setText(desc);
    }

    @Override
    public FrameLayout.LayoutParams getEyeLayoutParams() {
        // The cast requires the eye view's parent to be a FrameLayout; otherwise it throws
        // ClassCastException.
        return (FrameLayout.LayoutParams) mContentEye.getLayoutParams();
    }

    @Override
    public FrameLayout.LayoutParams getMouseLayoutParams() {
        return (FrameLayout.LayoutParams) mContentMouse.getLayoutParams();
    }
}
