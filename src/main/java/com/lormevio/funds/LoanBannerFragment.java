/*
 * Shows a paged banner that moves to the next page every few seconds, with a row of dots marking
 * the current page, and fetches loan configuration from a server. Banner items load first from
 * shared preferences saved by an earlier fetch, then from LoanDataUpdateEvent posts on the Otto
 * bus, so subscribers redraw when a newer banner version arrives. The fetch runs through an
 * AsyncToken: doAction calls loadData, and its callback either records the response code on the
 * token or reports a cancel. In sync mode the caller waits on the token. The content size methods
 * let a pull-zoom parent resize the banner area.
 */
package com.lormevio.funds;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormevio.adapers.LoanBannerAdapter;
import com.lormevio.busevents.LoanDataUpdateEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.AsyncTokenActionCancelException;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.IAsyncTokenAction;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.PullRefreshLayout.IPullZoomContentClient;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONObject;

public class LoanBannerFragment extends BaseFragment implements IAsyncTokenAction<Integer>, IPullZoomContentClient {

    /**
     * Delay in milliseconds between automatic page advances, restarted after every page change.
     */
    private static final int BANNER_SHOW_DURATION = 3000;
    public static final String PARAM_IS_LOAN_FRAGMENT = "PARAM_IS_LOAN_FRAGMENT";
    private ViewPager mBanner;
    private LinearLayout mBannerDotsLayout;
    private LoanBannerAdapter mBannerAdapter;

    /**
     * Bound to the main looper, so the loop runnable changes the ViewPager on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so loanConfigCallBack runs for one response at a time across all instances, keeping
     * each version check and its preference writes together.
     */
    private static Object syncLockObj = new Object();

    private AsyncToken<Integer> mAsyncToken;
    private boolean mIsLoanFragment = false;
    private RelativeLayout mBannerLayout;

    /**
     * Moves one page forward and wraps to the start: with 3 pages and page 2 showing, (2+1)%3
     * gives 0. It does not repost itself; onPageSelected schedules the next round. startBannerLoop
     * posts it only when the adapter has more than one page.
     */
    private Runnable mLoopBannerRun = new Runnable() {
        @Override
        public void run() {
            int size = mBannerAdapter.getCount();
            int currentItem = mBanner.getCurrentItem();
            mBanner.setCurrentItem((++currentItem) % size);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are optional; without them the fragment does not publish or store loan lists.
        if (getArguments() != null) {
            mIsLoanFragment = getArguments().getBoolean(PARAM_IS_LOAN_FRAGMENT, false);
        }
        View view = inflater.inflate(R.layout.fragment_loan_banner, container, false);
        initView(view);
        return view;
    }

    /**
     * Builds the arguments bundle that onCreateView reads back.
     */
    public static Bundle getStartArgs(boolean isLoanFragment) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_IS_LOAN_FRAGMENT, isLoanFragment);
        return bundle;
    }

    private void initView(View view) {
        mBannerLayout = (RelativeLayout) view.findViewById(R.id.loan_banner_layout);
        // Sets the banner to the same default height that getContentOriginHeight reports, so the
        // pull-zoom parent starts from its origin size.
        setContentHeight(FundHomeActivity.getTopFragmentDefaultHeight(getActivity()));
        mBannerDotsLayout = (LinearLayout) view.findViewById(R.id.loan_banner_dots);
        mBanner = (ViewPager) view.findViewById(R.id.loan_banner);
        // A page change, from a swipe or from the loop, recolors the dots and restarts the timer,
        // so each page shows for the full duration.
        mBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateBannerDots(position);
                startBannerLoop();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mBannerAdapter = new LoanBannerAdapter(getActivity().getLayoutInflater(), getFragmentManager());
        mBanner.setAdapter(mBannerAdapter);
        // Cached JSON saved when a fetch found a newer banner version; updateBanner accepts a null
        // or short list.
        String bannerListStr = Utility.getSpData(getContext(), "LOAN_BANNER_LIST");
        List<GjjHomeEntryItemData> bannerList = JsonUtil.decodeToList(bannerListStr, GjjHomeEntryItemData.class);
        updateBanner(bannerList);
    }


    /**
     * Only events flagged as banner updates carry a list. The loan-list events from loadData have
     * the flag false and are ignored here.
     */
    @Subscribe
    public void onLoanDataUpdateEvent(LoanDataUpdateEvent event) {

        if (event != null && event.isUpdateBanner()) {
            List<GjjHomeEntryItemData> bannerList = JsonUtil.decodeToList(event.getBannerListStr(), GjjHomeEntryItemData.class);
            updateBanner(bannerList);
        }
    }

    /**
     * For each response, requestCallBack runs first. It stores the code on the token, which wakes
     * a waiting doAction, or returns true when the token is canceled so the response is dropped.
     */
    private void loadData(final AsyncToken<Integer> token) {
        loadLoanOrgsConfig(getContext(), new LoanConfigCallBack() {
            @Override
            public void loanConfigCallBack(int bannerVer, String bannerListStr, String loanProStr, String loanNormalStr) {
                // A missing stored version counts as -1. With stored "3", a response version of 4
                // posts the event and saves the new data, while 3 leaves everything unchanged.
                String lastBannerVerStr = Utility.getSpData(getContext(), "LOAN_BANNER_VERSION");
                int lastBannerVer = -1;
                if (!TextUtils.isEmpty(lastBannerVerStr)) {
                    lastBannerVer = Integer.parseInt(lastBannerVerStr);
                }
                if (bannerVer > lastBannerVer) {//banner数据有更新
                    LoanDataUpdateEvent updateEvent = new LoanDataUpdateEvent(true, bannerVer, bannerListStr, "", "");
                    BusProvider.getEventBus().post(updateEvent);
                    Utility.setSpData(getContext(), "LOAN_BANNER_VERSION", bannerVer + "");
                    Utility.setSpData(getContext(), "LOAN_BANNER_LIST", bannerListStr);
                }
                // Only an instance started with the loan flag posts and stores the two loan lists.
                // Banner-only responses (code 0) pass empty strings here.
                if (mIsLoanFragment) {//只有在贷款Fragment刷新才需要刷新批准列表
                    LoanDataUpdateEvent updateEvent = new LoanDataUpdateEvent(false, -1, "", loanProStr, loanNormalStr);
                    BusProvider.getEventBus().post(updateEvent);
                    Utility.setSpData(getContext(), "LOCAL_LOAN_PRO_LIST", loanProStr);
                    Utility.setSpData(getContext(), "LOCAL_LOAN_NORMAL_LIST", loanNormalStr);
                }
            }

            @Override
            public boolean requestCallBack(int code) {
                boolean isCancel = false;
                if (token.isCanceled()) {

                    isCancel = true;
                } else {
                    token.setResult(code);
                }
                return isCancel;
            }
        });

    }


    /**
     * Static so it can be called without a fragment. The request uses the application context.
     * Code 1 carries the banner and both loan lists, code 0 only the banner. Any other code shows
     * the server's description or a generic message. A missing banner object gives version -1 and
     * an empty list, which never counts as newer than a stored version.
     */
    public static void loadLoanOrgsConfig(final Context context, final LoanConfigCallBack callBack) {
        OkhttpUtils.postRequest(context.getApplicationContext(), Config.getInstanceConfig(context).getURL_LOAN_ORGS_CONFIG(), null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg requestMsg) {

                if (!callBack.requestCallBack(requestMsg.getCode())) {

                    if (requestMsg.getCode() == 1 || requestMsg.getCode() == 0) {
                        try {
                            String bannerListStr = "";
                            int bannerVer = -1;
                            JSONObject bannerObj = requestMsg.getResult().optJSONObject("banner");
                            if (bannerObj != null) {
                                bannerVer = bannerObj.optInt("bannerVersion");
                                bannerListStr = bannerObj.optString("bannerImg");
                            }
                            if (requestMsg.getCode() == 0) {
                                // Holds the shared static lock while the callback compares and
                                // writes the stored version.
                                synchronized (syncLockObj) {
                                    callBack.loanConfigCallBack(bannerVer, bannerListStr, "", "");
                                }
                            } else {
                                String loanProStr = requestMsg.getResult().optString("vipLoanPro");
                                String loanNormalStr = requestMsg.getResult().optString("generalLoanPro");
                                synchronized (syncLockObj) {
                                    callBack.loanConfigCallBack(bannerVer, bannerListStr, loanProStr, loanNormalStr);
                                }
                            }
                        } catch (NullPointerException e) {
                            // A NullPointerException anywhere in parsing or inside the callback,
                            // for example from a null result object, ends in the generic error
                            // toast.
                            showToast(context, context.getString(R.string.gjj_friendly_error_toast));
                        }


                    } else {
                        if (TextUtils.isEmpty(requestMsg.getDesc())) {
                            showToast(context, context.getString(R.string.gjj_friendly_error_toast));
                        } else {

                            showToast(context, requestMsg.getDesc());
                        }
                    }
                }

            }
        });


    }

    /**
     * Skips empty text, so a blank message never shows an empty toast.
     */
    protected static void showToast(Context context, String toast) {
        if (!TextUtils.isEmpty(toast)) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels, then drops the reference, so getTokenIsCanceled reports true afterwards.
     */
    @Override
    public void clearAsyncToken() {
        if (mAsyncToken != null) {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
    }

    @Override
    public AsyncToken<Integer> contructAsyncToken() {
        // Replaces any earlier token without canceling it.
        mAsyncToken = new AsyncToken<>();
        return mAsyncToken;
    }

    @Override
    public boolean getTokenIsCanceled() {
        // No token at all counts as canceled.
        return mAsyncToken == null || mAsyncToken.isCanceled();
    }

    @Override
    public AsyncToken<Integer> getCurrentAsyncToken() {
        return mAsyncToken;
    }

    @Override
    public void cancel(boolean isNotify) {
        // isNotify chooses between cancel and cancelNoException on the current token; without a
        // token nothing happens.
        if (mAsyncToken != null) {
            if (isNotify) {
                mAsyncToken.cancel();
            } else {
                mAsyncToken.cancelNoException();
            }
        }
    }


    @Override
    public Integer doAction(AsyncToken<Integer> token, boolean isAsync) throws AsyncTokenActionCancelException {
        // In sync mode the calling thread blocks on the token's monitor until the token has a
        // result or is canceled; AsyncToken's setResult and cancel notify it. An interrupt while
        // waiting is reported as a cancel.
        if (!isAsync) {
            // loadData is started while the token's monitor is held. The callback cannot notify
            // the token until waitForResult releases the monitor, so a fast response is not
            // missed.
            synchronized (token) {
                loadData(token);
                try {
                    token.waitForResult();
                } catch (InterruptedException e) {
                    throw new AsyncTokenActionCancelException();
                }
            }
            // Waking with the token canceled means a cancel, not a result, ended the wait.
            if (token.isCanceled()) {
                throw new AsyncTokenActionCancelException();
            }
            return token.getResult();
        } else {
            // Async mode returns 0 at once; the real response code reaches the token later through
            // requestCallBack.
            loadData(token);
            return 0;
        }

    }

    /**
     * Fewer than two items stops the loop and hides the dots, but the existing dot views stay.
     * Otherwise the dot count is matched to the item count: 5 dots for 3 items removes two from
     * the front, and 1 dot for 4 items adds three.
     */
    private void updateBanner(List<GjjHomeEntryItemData> banners) {
        mBannerAdapter.updateBanner(banners);
        int bannerCount = banners == null ? 0 : banners.size();
        if (bannerCount < 2) {
            stopBannerLoop();
            mBannerDotsLayout.setVisibility(View.GONE);
        } else {
            mBannerDotsLayout.setVisibility(View.VISIBLE);
            if (mBannerDotsLayout.getChildCount() > bannerCount) {
                while (mBannerDotsLayout.getChildCount() > bannerCount) {
                    mBannerDotsLayout.removeViewAt(0);
                }
            } else if (mBannerDotsLayout.getChildCount() < bannerCount) {
                final float density = getResources().getDisplayMetrics().density;
                // Dots are 6dp squares with a 12.5dp left margin; at density 2 that is 12 px and
                // 25 px.
                final int dotSize = (int) (6 * density);
                final int dotMargin = (int) (12.5f * density);
                while (mBannerDotsLayout.getChildCount() < bannerCount) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
                    lp.leftMargin = dotMargin;
                    View dotView = new View(getContext());
                    mBannerDotsLayout.addView(dotView, lp);
                }
            }
            // Highlights the pager's current index. If that index is past the new item count, no
            // dot is red.
            updateBannerDots(mBanner.getCurrentItem());
            startBannerLoop();
        }
    }

    /**
     * Shows the dot at curItem in red and all other dots in grey.
     */
    private void updateBannerDots(int curItem) {
        int count = mBannerDotsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View dot = mBannerDotsLayout.getChildAt(i);
            dot.setBackgroundResource(i == curItem ? R.drawable.gjj_circle_dot_red : R.drawable.gjj_circle_dot_grey);
        }
    }

    private void startBannerLoop() {
        // Removing the pending runnable first keeps at most one advance queued, however often this
        // is called.
        mHandler.removeCallbacks(mLoopBannerRun);
        if (mBannerAdapter.getCount() > 1) {
            mHandler.postDelayed(mLoopBannerRun, BANNER_SHOW_DURATION);
        }
    }

    private void stopBannerLoop() {
        mHandler.removeCallbacks(mLoopBannerRun);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending advance so the runnable does not run against the destroyed view's
        // pager.
        stopBannerLoop();
    }

    @Override
    public int getContentOriginHeight() {
        return FundHomeActivity.getTopFragmentDefaultHeight(getActivity());
    }

    @Override
    public int getContentHeight() {
        // Returns the raw layout parameter, which can be a MATCH_PARENT or WRAP_CONTENT constant
        // rather than a pixel size.
        return mBannerLayout.getLayoutParams().height;
    }

    @Override
    public int getContentWidth() {
        // Same as getContentHeight: the value can be a layout constant rather than pixels.
        return mBannerLayout.getLayoutParams().width;
    }

    @Override
    public void setContentHeight(int height) {
        ViewGroup.LayoutParams params = mBannerLayout.getLayoutParams();
        params.height = height;
        mBannerLayout.setLayoutParams(params);
    }

    @Override
    public void setContentWidth(int width) {
        ViewGroup.LayoutParams params = mBannerLayout.getLayoutParams();
        params.width = width;
        mBannerLayout.setLayoutParams(params);
    }

    @Override
    public void setContentMargin(int left, int top, int right, int bottom) {
        // The cast requires the banner layout's parent to be a FrameLayout; any other parent
        // throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBannerLayout.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        mBannerLayout.setLayoutParams(params);
    }

    /**
     * Callbacks for loadLoanOrgsConfig. requestCallBack runs for every response, and
     * loanConfigCallBack runs only for codes 0 and 1 and only when requestCallBack returned false.
     */
    public interface LoanConfigCallBack {

        void loanConfigCallBack(int bannerVer, String bannerListStr, String loanProStr, String loanNormalStr);

        /**
         * @param code the response code
         * @return true if the request was canceled and the response should be ignored
         */
        boolean requestCallBack(int code);
    }
}
