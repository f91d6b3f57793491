/*
 * Hosts the home screen: it picks one of three child-fragment layouts, wires the pull gestures and
 * app bar, and coordinates refreshes of a top section and a news section that each load on a
 * worker thread guarded by an AsyncToken. doHomeAction maps a requested action type onto whichever
 * children support tokens, doGetHomeCombineAction and doGetHomeNewsAction run the loads, and
 * doInterrupteHomeCombineAction ends the refresh spinner only once both halves are idle. Location
 * fixes, local broadcasts, bus events and the city-switch dialog all lead into doHomeAction or
 * refreshCityChangedData. The AppStart callback upgradeCallBack pushes versioned entry, banner and
 * advertising data into the children and saves it, while checkUpdate and dealUpgrade offer an app
 * update at most once a day.
 */
package com.lormevio.funds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.adapter.NearBylistAdatper;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.common.log.Logger;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportCityList;
import com.lormevio.data.UpgradInfo;
import com.lormevio.nets.AppStart;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.AsyncTokenActionCancelException;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.IAsyncTokenAction;
import com.lormevio.nets.LocationService;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.service.CyPushService;
import com.lormevio.service.AppUpdateService;
import com.lormevio.ui.IAdvertisingDialog;
import com.lormevio.ui.NestedLinearManager;
import com.lormevio.ui.PullRefreshLayout.IPullStretchContentClient;
import com.lormevio.ui.PullRefreshLayout.IPullZoomContentClient;
import com.lormevio.ui.PullRefreshLayout.PullStretchLayout;
import com.lormevio.ui.PullRefreshLayout.PullZoomRefreshLayout;
import com.lormevio.ui.dialog.AppUpdateDialog;
import com.lormevio.utils.AppUtil;
import com.lormevio.utils.Config;
import com.lormevio.utils.DateTimeUtil;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.NetworkUtil;
import com.lormevio.utils.NumberUtil;
import com.lormevio.utils.SPUtil;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Children are reached only through interfaces (IMainChildFragment, IAsyncTokenAction,
 * IBannerFragment, IEntrysFragment, IAdvertisingDialog and the pull clients), each checked with
 * instanceof before use, so a layout may mix children that support any subset of them.
 */
public class FundMainFragment extends BaseFragment implements OnFragmentFocusChangedListener, LocationService.ILocationService, IFundMainFragment, AppStart.StartCallBack {

    public static final int REQ_CODE = 0;

    public static final String PARAMS_CALC_DEFAULT_BLANCE_KEY = "PARAMS_CALC_DEFAULT_BLANCE_KEY";

    /**
     * Local broadcast action that forces a top-section refresh through doHomeAction(0, true); it
     * is registered in onCreateView and unregistered in onDestroyView together with the other
     * actions.
     */
    public static final String HOME_REFRESH_BCAST = "HOME_REFRESH_BCAST";

    private PullStretchLayout mPullStretchLayout;

    /**
     * Which child references are set depends on the layout code in onCreateView: mNewsFragment
     * stays null for code 2, mBannerFragment for code 1, and all of them for an unknown code, so
     * every use checks null or instanceof first.
     */
    private BaseFragment mToolbarFragment;

    private BaseFragment mTopFragment;

    private BaseFragment mEntrysFragment;

    private BaseFragment mNewsFragment;

    private BaseFragment mBannerFragment;

    /**
     * Carries work from worker threads, listeners and refresh callbacks onto the handler's thread,
     * and schedules the delayed account-change refresh.
     */
    private WeakHandler mHandler;

    /**
     * City from the previous location fix, compared with each new fix in LocationCallback; it
     * starts empty until onCreateView loads the saved name.
     */
    private String mLastLocatedCityName;

    /**
     * Built on the first call to showSwitchCityDialog and reused for every later fix.
     */
    private AlertDialog mSwitchCityDialog;

    //切换城市对话框当前对应的城市
    private SupportCity.ListEntity mSwitchCityItem;

    /**
     * Both listener lists are created lazily by the add methods and stay null until the first
     * registration, which is why every notification loop checks for null.
     */
    private ArrayList<IFundMainFragment.OnHomeActionCallBackListener> onHomeActionCallBackListeners;

    private ArrayList<IFundMainFragment.OnHomeCityChangedListener> onHomeCityChangedListeners;

    private PullZoomRefreshLayout mMainRefreshLayout;

    private CollapsingToolbarLayout mCollap;

    private LocalBroadcastManager mLbm;

    /**
     * True while the update dialog is on screen; set when it is shown and reset by its dismiss
     * listener, so dealUpgrade never stacks a second dialog.
     */
    private boolean mUpdateDialogShowing = false;

    private AlertDialog mDialog;

    /**
     * MSG_LOCATION_SUC is the only code with a case in WeakHandler.handleMessage.
     */
    private static final int MSG_LOCATION_SUC = 0;

    private static final int MSG_NB_DATA_LODAOK = 1;

    //最大动画时长
    private final int MAX_ANIMATION_TIME = 1200;

    /**
     * Callback for doGetHomeData: requestCallBack fires on every response before its code is
     * checked, and homeDataCallBack only when the code is 1 and a "results" object parses.
     */
    public interface onHomeDataCallBack{
        void homeDataCallBack(GjjDefaultUserData gjjUserData);
        void requestCallBack();
    }

    /**
     * Set to true by the layout-code-1 home data callback in onCreateView, once the response has
     * been decoded.
     */
    public static boolean homeBalanceHasLoaded = false;//首页余额是否加载好了

    private NearBylistAdatper mNbAdapter;

    public FundMainFragment() {
        mHandler = new WeakHandler(getContext());
        mLastLocatedCityName = "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the child layout, wires the views, then starts the start-up work in a fixed
        // order: initView must run before autoRefresh because it assigns mMainRefreshLayout, and
        // the saved city name is read before location starts so the first fix is compared against
        // it.
        View view = inflater.inflate(R.layout.fragment_fund_main, container, false);

        // The layout variant comes from LormevioFund. Code 0 uses toolbar, balance, entries, news and
        // banner. Code 1 puts a banner in the top slot and drops the separate banner. Code 2 uses
        // balance, entries and banner with no news. Any other code adds no child fragments.
        int code = LormevioFund.getHomeFragmentType();

        // Code 0 passes no start arguments to its children, unlike codes 1 and 2, which choose a
        // mode for each child.
        if (code == 0) {
            //创建组件并创建Fragment
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mToolbarFragment = new FundMainToolbarFragment();
            mTopFragment = new FundMainBalanceFragment();
            mEntrysFragment = new FundMainEntrysFragment();
            mNewsFragment = new FundMainNewsFragment();
            mBannerFragment = new NormalBannerFragment();

            //注册主Fragment
            if (mToolbarFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mToolbarFragment).setMainFragment(this);
            }

            if (mTopFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mTopFragment).setMainFragment(this);
            }

            if (mEntrysFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mEntrysFragment).setMainFragment(this);
            }

            if (mNewsFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mNewsFragment).setMainFragment(this);
            }
            if (mBannerFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mBannerFragment).setMainFragment(this);
            }

            //将Fragment填充入布局
            ft.replace(R.id.toolbar_fragment_containor, mToolbarFragment);

            ft.replace(R.id.top_fragment_containor, mTopFragment);

            ft.replace(R.id.entrys_fragment_containor, mEntrysFragment);

            ft.replace(R.id.news_fragment_containor, mNewsFragment);

            ft.replace(R.id.banner_fragment_containor, mBannerFragment);

            ft.commit();

            // executePendingTransactions runs the commit at once instead of on a later pass, so
            // the children are attached before initView and the start-up calls below run.
            fm.executePendingTransactions();
        }
         else if (code == 1) {

            // Code 1 turns the refresh layout and toolbar white and gives each child its mode
            // through getStartArgs before the commit.
            View parent = view.findViewById(R.id.refresh_layout_main);
            parent.setBackgroundResource(R.color.gjj_white);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mToolbarFragment = new FundMainToolbarFragment();
            mTopFragment = new NormalBannerFragment();
            mEntrysFragment = new FundMainEntrysFragment();
            mNewsFragment = new FundMainNewsFragment();

            //注册主Fragment
            if (mToolbarFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mToolbarFragment).setMainFragment(this);
            }

            if (mTopFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mTopFragment).setMainFragment(this);
            }

            if (mEntrysFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mEntrysFragment).setMainFragment(this);
            }

            if (mNewsFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mNewsFragment).setMainFragment(this);
            }

            // Arguments are set while the fragments are still unattached, before the transaction
            // commits.
            mToolbarFragment.setArguments(FundMainToolbarFragment.getStartArgs(FundMainToolbarFragment.MainToolbarMode.Gray));
            mTopFragment.setArguments(NormalBannerFragment.getStartArgs(NormalBannerFragment.BannerLayoutMode.High));
            mEntrysFragment.setArguments(FundMainEntrysFragment.getStartArgs(FundMainEntrysFragment.MainEntrysMode.MultColor));
            mNewsFragment.setArguments(FundMainNewsFragment.getStartArgs(FundMainNewsFragment.MainNewsMode.Gray));

            //将Fragment填充入布局
            ft.replace(R.id.toolbar_fragment_containor, mToolbarFragment);

            ft.replace(R.id.top_fragment_containor, mTopFragment);

            ft.replace(R.id.entrys_fragment_containor, mEntrysFragment);

            ft.replace(R.id.news_fragment_containor, mNewsFragment);

            ft.commit();

            fm.executePendingTransactions();


            //更正Padding
            TypedValue tv = new TypedValue();
            // The top container gets top padding equal to the theme's action bar height, so the
            // high banner begins below the toolbar instead of under it.
            getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
            View topContainor = view.findViewById(R.id.top_fragment_containor);
            topContainor.setPadding(0, getResources().getDimensionPixelSize(tv.resourceId), 0, 0);

            //更正Toolbar背景
            view.findViewById(R.id.toolbar).setBackgroundResource(R.color.gjj_white);

            //请求首页数据
            doGetHomeData(getContext(), new onHomeDataCallBack() {
                @Override
                public void homeDataCallBack(GjjDefaultUserData gjjUserData) {
                    // Only this layout fetches home data here; the decoded user data is kept in
                    // NetEntryHelper.homeGjjUserData for other screens.
                    homeBalanceHasLoaded = true;
                    NetEntryHelper.homeGjjUserData = gjjUserData;
                }

                @Override
                public void requestCallBack() {

                }
            });

        }
        else if (code == 2) {
            // Code 2 leaves mNewsFragment null, so initView disables the stretch gesture and news
            // requests (action 3) end at once in doHomeAction.
            View parent = view.findViewById(R.id.refresh_layout_main);
            parent.setBackgroundResource(R.color.gjj_white);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mToolbarFragment = new FundMainToolbarFragment();
            mTopFragment = new FundMainBalanceFragment();
            mEntrysFragment = new FundMainEntrysFragment();
            mBannerFragment = new NormalBannerFragment();

            //注册主Fragment
            if (mToolbarFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mToolbarFragment).setMainFragment(this);
            }

            if (mTopFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mTopFragment).setMainFragment(this);
            }

            if (mEntrysFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mEntrysFragment).setMainFragment(this);
            }
            if (mBannerFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mBannerFragment).setMainFragment(this);
            }

            mTopFragment.setArguments(FundMainBalanceFragment.getStartArgs(FundMainBalanceFragment.MainBalanceMode.Wave));
            mEntrysFragment.setArguments(FundMainEntrysFragment.getStartArgs(FundMainEntrysFragment.MainEntrysMode.MultColor));
            mBannerFragment.setArguments(NormalBannerFragment.getStartArgs(NormalBannerFragment.BannerLayoutMode.Tile));

            //将Fragment填充入布局
            ft.replace(R.id.toolbar_fragment_containor, mToolbarFragment);

            ft.replace(R.id.top_fragment_containor, mTopFragment);

            ft.replace(R.id.entrys_fragment_containor, mEntrysFragment);

            ft.replace(R.id.banner_fragment_containor, mBannerFragment);

            ft.commit();

            fm.executePendingTransactions();

        }

        /**
         * 初始化
         */
        initView(view);

        // Starts the main layout's refresh as soon as the view exists, before the start-up task
        // and the location request below.
        mMainRefreshLayout.autoRefresh();

        /**
         * 开始程序加载
         */
        AppStart.doStartTask(getContext(), this);

        // Read before startLocation, so LocationCallback compares the next fix with the city saved
        // from an earlier one.
        mLastLocatedCityName = LocationService.getLastLocationCityName(getContext());

        /**
         * 开始定位
         */
        LocationService service = LocationService.getInstance(this, getContext());
        // Passing this as the listener sends fixes to LocationCallback; the permission check runs
        // against the host activity before location starts.
        service.checkPermission(getActivity());
        service.startLocation();

        /**
         * Broadcast
         */
        mLbm = LocalBroadcastManager.getInstance(getContext());
        // Every action added here is handled in mReceiver; onDestroyView unregisters the receiver,
        // so each view creation registers it once.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MSG_LOGIN_SUCCESS");
        filter.addAction(HOME_REFRESH_BCAST);
        filter.addAction("MSG_LOGOUT_SUCCESS");
        filter.addAction("ACTION_GJJ_LOGIN_SUCCESS");
        mLbm.registerReceiver(mReceiver, filter);

        return view;
    }

    /**
     * A successful fix leads to a prompt only when its city differs from both the previous fix and
     * the user's chosen city from Utility.getCity, and then only if loadSupportCities finds it
     * supported. Example: previous fix A, chosen city A, new fix B, so B is looked up; a new fix
     * of A ends at the early return.
     */
    @Override
    public void LocationCallback(BDLocation loction, boolean isSuccess) {
        if (isSuccess) {
            String currLocationCity = LocationService.getLastLocationCityName(getContext());
            if (!mLastLocatedCityName.equals(currLocationCity)) {

                //和当前城市相同
                if (Utility.getCity(getContext()).equals(currLocationCity)) {
                    return;
                }

                loadSupportCities(currLocationCity);
            }
        }
    }

    /**
     * Returns silently when offline. Otherwise it posts for the supported-city list; only a
     * response with code 1 is decoded, from its "results" object, and a dialog appears only when
     * isExistsCity matches cityName. Any other code shows nothing.
     */
    private void loadSupportCities(final String cityName) {
        if (!isNetConneted()) {
            return;
        }

        String url = Config.getInstanceConfig(getContext()).getURL_SUPPORT_CITIES_LIST();
        OkhttpUtils.postRequest(getContext(), url, null, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg result) {
                if (result.getCode() == 1){
                    JSONObject list = result.getResult().optJSONObject("results");

                    SupportCityList supportCity = JsonUtil.decode(list.toString(), SupportCityList.class);
                    if (supportCity != null && supportCity.getList() != null) {

                        SupportCity.ListEntity supportItem = isExistsCity(supportCity.getList(), cityName);
                        if (supportItem != null) {
                            //弹出对话框切换城市
                            showSwitchCityDialog(supportItem);
                        }

                    }
                }
            }

        });
    }

    /**
     * Exact, case-sensitive match on the city name: returns the first matching entry, skips null
     * entries, and returns null for an empty list, an empty name or no match.
     */
    private SupportCity.ListEntity isExistsCity(List<SupportCity.ListEntity> supportCitys, String cityName) {
        if (ExtendUtil.isListNullOrEmpty(supportCitys) || StringUtil.isNullOrEmpty(cityName)) {
            return null;
        }

        for (SupportCity.ListEntity city : supportCitys) {
            if (city != null && city.getCcityname().equals(cityName)) {
                return city;
            }
        }

        return null;
    }

    /**
     * The dialog is created on first use and reused; its confirm handler reads mSwitchCityItem
     * rather than the captured parameter, so a reused dialog always acts on the latest city passed
     * here.
     */
    private void showSwitchCityDialog(final SupportCity.ListEntity cityItem) {
       mSwitchCityItem = cityItem;
       if (null == mSwitchCityDialog) {
           AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                   .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           // Confirm saves the new city code and name before
                           // refreshCityChangedData, so the listeners and the forced news refresh
                           // run after the new city is stored.
                           Utility.setSpData(getContext(), "PARAMS_USER_CITYCODE", mSwitchCityItem.getCcitycode());
                           Utility.setSpData(getContext(), "PARAMS_USER_CITY", mSwitchCityItem.getCcityname());
                           refreshCityChangedData();
                       }
                   });
           builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   mSwitchCityDialog.cancel();
               }
           });

           builder.setCancelable(true);
           mSwitchCityDialog = builder.create();
       }
        // Title and message are reset on every call because one dialog instance serves all fixes;
        // the message names the located city and asks whether to switch.
        mSwitchCityDialog.setTitle("");
        mSwitchCityDialog.setMessage("系统到定位您在" + cityItem.getCcityname() + "，是否切换?");
        mSwitchCityDialog.show();
    }

    /**
     * Static, so it needs no fragment instance; all feedback goes through callBack and toasts on
     * context. Because requestCallBack fires first on every response, a caller can end its loading
     * state even when the request fails.
     */
    public static void doGetHomeData(final Context context, final onHomeDataCallBack callBack) {
        String url = Config.getInstanceConfig(context).getURL_HOME_NEW();
        OkhttpUtils.postRequest(context, url, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (callBack != null) {
                    callBack.requestCallBack();
                }

                if (result.getCode() == 1) {

                    JSONObject jsonObject = result.getResult();
                    if (jsonObject!=null) {
                        try {
                            // getJSONObject throws JSONException when "results" is missing; the
                            // catch then shows the generic error toast and homeDataCallBack is not
                            // called.
                            JSONObject results = jsonObject.getJSONObject("results");
                            GjjDefaultUserData gjjUserData = JsonUtil.decode(results == null ? "" : results.toString(), GjjDefaultUserData.class);
                            // Seeds the default business type only while none is stored (-1),
                            // taking the first account's type; a null or empty account list leaves
                            // it unset for the next response.
                            if(AccountListActivity.getDefaultBusinessType(context)==-1){
                                if(gjjUserData!=null && gjjUserData.getAccountList()!=null && gjjUserData.getAccountList().size()>0){
                                    AccountListActivity.setDefaultBusinessType(context,gjjUserData.getAccountList().get(0).getBusinessType());
                                }
                            }
                            if (callBack != null) {
                                callBack.homeDataCallBack(gjjUserData);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, context.getString(R.string.gjj_friendly_error_toast), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if(result.getCode() == 9009) {

                } else {
                    // Code 9009 passes silently above; any other failure shows the server's
                    // description, or the generic message when that is empty.
                    if(!TextUtils.isEmpty(result.getDesc())){
                        Toast.makeText(context, result.getDesc(), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context, context.getString(R.string.gjj_friendly_error_toast), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Looks up the views and installs their listeners; it assigns mMainRefreshLayout and mCollap,
     * which the refresh paths and the app bar listener rely on.
     */
    private void initView(View view) {
        Toolbar tb = (Toolbar) view.findViewById(R.id.toolbar);
        tb.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.gjj_top_txt));
        tb.setTitle("");

        //加载
        mPullStretchLayout = (PullStretchLayout) view.findViewById(R.id.gjj_content_scrollview);
        mPullStretchLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling the stretch layout opens the policy news screen with a bottom-in
                // animation instead of reloading data; the start is posted to mHandler rather than
                // run inside the refresh callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(PolicyNewsActivity.getStartIntent(getContext(), "0"));
                        getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                    }
                });
            }
        });

        //折叠时切换状态栏颜色
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetChangedListener());
        mCollap = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);

        NestedLinearManager manager = new NestedLinearManager(getContext());
        manager.setSmoothScrollbarEnabled(false);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        //拉升刷新
        mMainRefreshLayout = (PullZoomRefreshLayout) view.findViewById(R.id.refresh_layout_main);
        mMainRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user pull on the main layout asks for action 1, the combined top-and-news
                // refresh, without forcing, so it is refused with a toast while the top is still
                // loading.
                doHomeAction(1, false);
            }
        });
        // The top child drives the pull-zoom effect only when it implements
        // IPullZoomContentClient.
        if (mTopFragment != null && mTopFragment instanceof IPullZoomContentClient) {
            mMainRefreshLayout.setPullZoomContentClient((IPullZoomContentClient) mTopFragment);
        }

        // The stretch gesture is enabled only when a news child implements
        // IPullStretchContentClient; with no news fragment, as in layout code 2, it stays
        // disabled.
        if (mNewsFragment != null && mNewsFragment instanceof IPullStretchContentClient) {
            mPullStretchLayout.setEnabled(true);
            mPullStretchLayout.setPullStretchContentClient((IPullStretchContentClient) mNewsFragment);
        } else {
            mPullStretchLayout.setEnabled(false);
        }
    }

    /**
     * Keeps pull-to-refresh and the status bar colour in step with the collapsing app bar.
     */
    private class AppBarOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            // verticalOffset is 0 when the bar is fully expanded and negative while it collapses,
            // so pull refresh is allowed only at full expansion and the two gestures do not
            // compete.
            if (verticalOffset >= 0) {
                mMainRefreshLayout.setEnabled(true);
            } else {
                mMainRefreshLayout.setEnabled(false);
            }

            // mCollap.getHeight() + verticalOffset is the height still visible. Example: height
            // 600, minimum 112 and offset -400 give 200, below 224, so the status bar turns
            // gjj_text_blue; offset -100 gives 500 and gjj_text_deep_blue.
            if (Math.abs(mCollap.getHeight() + verticalOffset) < ViewCompat.getMinimumHeight(mCollap) * 2) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        Window window = getActivity().getWindow();
                        // setStatusBarColor is looked up by reflection and any failure is
                        // swallowed; the method exists only from API 21, so on KitKat the lookup
                        // throws and the colour stays as it was.
                        Class<?> windowClass = Class.forName("android.view.Window");
                        Method setStatusBarColor = windowClass.getDeclaredMethod("setStatusBarColor", int.class);
                        setStatusBarColor.invoke(window, getResources().getColor(R.color.gjj_text_blue));
                    } catch (Exception e) {

                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Window window = getActivity().getWindow();
                    try {
                        Class<?> windowClass = Class.forName("android.view.Window");
                        Method setStatusBarColor = windowClass.getDeclaredMethod("setStatusBarColor", int.class);
                        setStatusBarColor.invoke(window, getResources().getColor(R.color.gjj_text_deep_blue));
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    @Override
    public void onFocusChanged(int position) {

    }

    /**
     * True when the fragment exists and supports token-based async loading.
     */
    private boolean isAsyncTokenActionFragment(BaseFragment frag) {
        return (frag != null && frag instanceof IAsyncTokenAction);
    }

    /**
     * A fragment without token support counts as cancelled, that is idle, so it never holds the
     * refresh spinner open.
     */
    private boolean isAsyncTokenCanceledFragment(BaseFragment frag) {
        if (isAsyncTokenActionFragment(frag)) {
            return ((IAsyncTokenAction) frag).getTokenIsCanceled();
        } else {
            return true;
        }
    }

    /**
     * Action types: 0 and 2 refresh the top child, 3 the news child, 1 both. The request is first
     * matched to which children support tokens: 1 becomes 0 or 3 when only one side does, and
     * anything unsupported ends through doInterrupteHomeCombineAction(null, ...) so the spinner
     * can still stop. Example: with only the top supporting tokens, a pull (1) runs as 0.
     */
    @Override
    public void doHomeAction(int actionType, boolean isEnforce) {
        int curActionType = actionType;

        if (isAsyncTokenActionFragment(mTopFragment) || isAsyncTokenActionFragment(mNewsFragment)) {
            if (actionType == 0 || actionType == 2) {
                if (!isAsyncTokenActionFragment(mTopFragment)) {
                    //此交互未定义 忽略
                    doInterrupteHomeCombineAction(null, actionType);
                    return;
                }
            } else if (actionType == 1) {
                if (isAsyncTokenActionFragment(mTopFragment) && isAsyncTokenActionFragment(mNewsFragment)) {
                    //尝试同时刷新
                    curActionType = 1;
                } else if (!isAsyncTokenActionFragment(mTopFragment) && isAsyncTokenActionFragment(mNewsFragment)) {
                    //尝试刷新 NEWS
                    curActionType = 3;
                } else if (isAsyncTokenActionFragment(mTopFragment) && !isAsyncTokenActionFragment(mNewsFragment)) {
                    //尝试刷新 TOP
                    curActionType = 0;
                } else {
                    //此交互未定义 忽略
                    doInterrupteHomeCombineAction(null, actionType);
                    return;
                }
            } else if (actionType == 3) {
                if (!isAsyncTokenActionFragment(mNewsFragment)) {
                    //此交互未定义 忽略
                    doInterrupteHomeCombineAction(null, actionType);
                    return;
                }
            } else {
                //此交互未定义 忽略
                doInterrupteHomeCombineAction(null, actionType);
                return;
            }
        } else {
            //此交互未定义 忽略
            doInterrupteHomeCombineAction(null, actionType);
            return;
        }

        // News path: the news token is always cleared and rebuilt, so a new news request takes
        // over from a running one. When forced and the top is idle, the spinner is ended first and
        // then shown again if it is not refreshing.
        if (curActionType == 3) {
            ((IAsyncTokenAction) mNewsFragment).clearAsyncToken();
            if (isEnforce && isAsyncTokenCanceledFragment(mTopFragment)) {
                //只处理新闻刷新
                if (mMainRefreshLayout != null) {
                    mMainRefreshLayout.refreshComplete(null);
                }
            }
            if (mMainRefreshLayout != null && !mMainRefreshLayout.isRefreshing()) {
                mMainRefreshLayout.setRefreshing(true);
            }
            // The token is built on this thread and handed to a new worker; the original
            // actionType travels along so listeners learn what was first requested as well as what
            // ran.
            final AsyncToken<Integer> token = ((IAsyncTokenAction) mNewsFragment).contructAsyncToken();
            final int finalCurActionType = curActionType;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doGetHomeNewsAction(finalCurActionType, token, actionType);
                }
            }).start();
        } else {
            // Top path: a forced request clears the running top token and, if news is idle, ends
            // the spinner; an unforced request while the top is still loading shows a loading
            // toast and returns without starting anything.
            if (isEnforce) {
                //强制刷新, 直接标记Cancel
                ((IAsyncTokenAction) mTopFragment).clearAsyncToken();
                if (isAsyncTokenCanceledFragment(mNewsFragment)) {
                    if (mMainRefreshLayout != null) {
                        mMainRefreshLayout.refreshComplete(null);
                    }
                }
            } else {
                //正在加载则提示
                if (!isAsyncTokenCanceledFragment(mTopFragment)) {
                    showToast(getString(R.string.gjj_data_loading));
                    return;
                }
            }
            if (mMainRefreshLayout != null && !mMainRefreshLayout.isRefreshing()) {
                mMainRefreshLayout.setRefreshing(true);
            }
            // The worker runs doGetHomeCombineAction with the mapped type, which decides whether
            // the news step follows.
            final AsyncToken<Integer> token = ((IAsyncTokenAction) mTopFragment).contructAsyncToken();
            final int finalCurActionType = curActionType;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doGetHomeCombineAction(finalCurActionType, token, actionType);
                }
            }).start();
        }
    }

    @Override
    public void addOnHomeActionCallBackListener(IFundMainFragment.OnHomeActionCallBackListener callBackListener) {
        if (onHomeActionCallBackListeners == null) {
            onHomeActionCallBackListeners = new ArrayList<>();
        }
        onHomeActionCallBackListeners.add(callBackListener);
    }

    @Override
    public void addOnHomeCityChangedListener(IFundMainFragment.OnHomeCityChangedListener callBackListener) {
        if (onHomeCityChangedListeners == null) {
            onHomeCityChangedListeners = new ArrayList<>();
        }
        onHomeCityChangedListeners.add(callBackListener);
    }

    /**
     * Runs on a worker thread and calls doAction synchronously; a cancel exception closes the top
     * half. Result 1 means success: for types 0 and 2 the top half is closed and listeners are
     * notified on this worker thread, while type 1 goes on to news.
     */
    private void doGetHomeCombineAction(int curActionType, AsyncToken<Integer> token, int actionType) {
        if (token == null) {
            return;
        }

        try {
            ((IAsyncTokenAction) mTopFragment).doAction(token, false);
        } catch (AsyncTokenActionCancelException e) {
            doInterrupteHomeCombineAction(token, curActionType);
            return;
        }

        if (token.getResult() == 1) {
            if (curActionType == 0) {
                //触发回调
                doInterrupteHomeCombineAction(token, curActionType);
                if (onHomeActionCallBackListeners != null) {
                    for (OnHomeActionCallBackListener listener : onHomeActionCallBackListeners) {
                        listener.onHomeActionSuccessCallBack(curActionType, actionType);
                    }
                }
            } else if (curActionType == 2) {
                //触发回调
                doInterrupteHomeCombineAction(token, curActionType);
                if (onHomeActionCallBackListeners != null) {
                    for (OnHomeActionCallBackListener listener : onHomeActionCallBackListeners) {
                        listener.onHomeActionSuccessCallBack(curActionType, actionType);
                    }
                }
            } else {
                //同时刷新模式, 继续刷新新闻
                token.cancelNoException();
                // The top token is cancelled and doHomeAction(3, false) is posted through
                // mHandler, so the news step starts from the handler's thread rather than nesting
                // inside this worker.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doHomeAction(3, false);
                    }
                });

            }
        } else if (curActionType == 1 && token.getResult() != -1) {
            //忽略错误..
            token.cancelNoException();
            // Type 1 goes on to news for any result except 1 and -1 as well, so a failed top load
            // does not block the news refresh; -1 falls to the last branch and only closes the top
            // half.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doHomeAction(3, false);
                }
            });
        } else {
            doInterrupteHomeCombineAction(token, curActionType);
        }
    }

    /**
     * News counterpart for type 3: a cancel exception or any result other than 1 just closes the
     * news half, while result 1 closes it and notifies listeners on the worker thread.
     */
    private void doGetHomeNewsAction(int curActionType, AsyncToken<Integer> token, int actionType) {
        if (token == null) {
            return;
        }

        try {
            ((IAsyncTokenAction) mNewsFragment).doAction(token, false);
        } catch (AsyncTokenActionCancelException e) {
            doInterrupteHomeCombineAction(token, curActionType);
            return;
        }

        if (token.getResult() == 1) {
            //触发回调
            doInterrupteHomeCombineAction(token, curActionType);
            if (onHomeActionCallBackListeners != null) {
                for (OnHomeActionCallBackListener listener : onHomeActionCallBackListeners) {
                    listener.onHomeActionSuccessCallBack(curActionType, actionType);
                }
            }
        } else {
            doInterrupteHomeCombineAction(token, curActionType);
        }
    }

    /**
     * Closes one half of a refresh: cancels its token if one is given, then ends the spinner only
     * when the other half is idle. Types 0, 1 and 2 count as the top half and check the news
     * child; type 3 checks the top child. refreshComplete is posted through mHandler because
     * callers include worker threads.
     */
    private void doInterrupteHomeCombineAction(AsyncToken<Integer> token, int curActionType) {

        if (token != null) {
            token.cancelNoException();
        }

        //另一部分也已结束时才结束刷新
        if (curActionType != 3) {
            if (isAsyncTokenCanceledFragment(mNewsFragment)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMainRefreshLayout != null) {
                            mMainRefreshLayout.refreshComplete(null);
                        }
                    }
                });
            }
        } else {
            if (isAsyncTokenCanceledFragment(mTopFragment)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMainRefreshLayout != null) {
                            mMainRefreshLayout.refreshComplete(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * City listeners are called first, then a forced news refresh (3, true) starts, so the news
     * load begins after every listener has reacted to the new city.
     */
    public void refreshCityChangedData() {
        //通知所有回调者城市已切换
        if (onHomeCityChangedListeners != null) {
            for (IFundMainFragment.OnHomeCityChangedListener listener : onHomeCityChangedListeners) {
                listener.onHomeCityChanged();
            }
        }
        doHomeAction(3, true);
    }

    /**
     * Holds its context weakly; handleMessage acts only while that context is reachable and
     * dispatches only MSG_LOCATION_SUC, to refreshCityChangedData. Runnables posted to it bypass
     * handleMessage and run regardless.
     */
    private class WeakHandler extends Handler {

        WeakReference<Context> mContextRef;

        public WeakHandler(Context context) {
            mContextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mContextRef.get() != null) {
                switch (msg.what) {
                    case MSG_LOCATION_SUC:
                        refreshCityChangedData();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecks the stored upgrade data on every resume, so an update found earlier is offered
        // again once the daily gate allows it.
        checkUpdate();
    }

    /**
     * Mirrors onCreateView: clears both async tokens, unregisters the receiver registered there,
     * and stops the banner loop in whichever children run one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isAsyncTokenActionFragment(mTopFragment)) {
            ((IAsyncTokenAction) mTopFragment).clearAsyncToken();
        }
        if (isAsyncTokenActionFragment(mNewsFragment)) {
            ((IAsyncTokenAction) mNewsFragment).clearAsyncToken();
        }
        mLbm.unregisterReceiver(mReceiver);

        if (mBannerFragment != null && mBannerFragment instanceof IBannerFragment) {
            ((IBannerFragment) mBannerFragment).stopBannerLoop();
        }
        if (mTopFragment != null && mTopFragment instanceof IBannerFragment) {
            ((IBannerFragment) mTopFragment).stopBannerLoop();
        }
    }

    @Override
    public void upgradeCallBack(UpgradInfo upgradInfo) {
        //开启推送
        CyPushService.startCyMessage(getContext(), upgradInfo.mChatUrl);

        /**
         * 检查更新
         */
        checkUpdate();

        // The online service type is stored only for message control 0 or 1; any other value keeps
        // the previous setting.
        if (upgradInfo.getmMsgControl() == 0 || upgradInfo.getmMsgControl() == 1) {
            Utility.setSpData(getContext(), "ONLINE_SERVICE_TYPE", String.valueOf(upgradInfo.getmMsgControl()));
        }

        int entryVersion;
        String entryVersionStr = Utility.getSpData(getContext(), "ENTRY_VERSION");
        if (TextUtils.isEmpty(entryVersionStr)) {
            entryVersion = -1;
        } else {
            entryVersion = Integer.parseInt(entryVersionStr);
        }
        // Example: stored "3" and server 4, so the entries child is reset and version 4 with the
        // raw list is saved; server 3 changes nothing.
        if (upgradInfo.getmEntryVersion() > entryVersion) {
            List<GjjHomeEntryItemData> entryitemDatas = JsonUtil.decodeToList(upgradInfo.getmEntryList(), GjjHomeEntryItemData.class);
            if (mEntrysFragment != null && mEntrysFragment instanceof IEntrysFragment) {
                ((IEntrysFragment) mEntrysFragment).resetData(entryitemDatas);
            }
            Utility.setSpData(getContext(), "ENTRY_VERSION", "" + upgradInfo.getmEntryVersion());
            Utility.setSpData(getContext(), "ENTRY_LIST", upgradInfo.getmEntryList());
        }

        int bannerVersion;
        String bannerVersionStr = Utility.getSpData(getContext(), "BANNER_VERSION");
        if (TextUtils.isEmpty(bannerVersionStr)) {
            bannerVersion = -1;
        } else {
            bannerVersion = Integer.parseInt(bannerVersionStr);
        }
        if (upgradInfo.getmBannerVersion() > bannerVersion) {

            // The banner list goes to the separate banner child and also to a top child that
            // implements IBannerFragment, as layout code 1 puts a banner in the top slot.
            List<GjjHomeEntryItemData> bannerList = JsonUtil.decodeToList(upgradInfo.getmBannerList(), GjjHomeEntryItemData.class);
            if (mBannerFragment != null && mBannerFragment instanceof IBannerFragment) {
                ((IBannerFragment) mBannerFragment).updateBanner(bannerList);
            }

            if (mTopFragment != null && mTopFragment instanceof IBannerFragment) {
                ((IBannerFragment) mTopFragment).updateBanner(bannerList);
            }

            Utility.setSpData(getContext(), "BANNER_VERSION", "" + upgradInfo.getmBannerVersion());
            Utility.setSpData(getContext(), "BANNER_LIST", upgradInfo.getmBannerList());
        }

        int advertisingVersion;
        String advertisingVersionStr = Utility.getSpData(getContext(), "ADVERTISING_VERSION");
        if (TextUtils.isEmpty(advertisingVersionStr)) {
            advertisingVersion = -1;
        } else {
            advertisingVersion = Integer.parseInt(advertisingVersionStr);
        }
        if (upgradInfo.getmAdvertisingVersion() > advertisingVersion) {
            List<GjjHomeEntryItemData> advertisingList = JsonUtil.decodeToList(upgradInfo.getmAdvertisingList(), GjjHomeEntryItemData.class);
            if (advertisingList != null) {
                if (mToolbarFragment != null && mToolbarFragment instanceof IAdvertisingDialog) {
                    ((IAdvertisingDialog) mToolbarFragment).updateData(advertisingList);
                }
            }
            // The display key joins version and display value, for example version 5 with display
            // 1 gives IS_FIRST_ADVERTISING_DISPLAY_CACHED_5_1, so the dialog shows at most once
            // per such pair and the key is marked only when display is 1.
            String isDisplay = "IS_FIRST_ADVERTISING_DISPLAY_CACHED_" + upgradInfo.getmAdvertisingVersion() + "_" + upgradInfo.getmAdvertisingDisplay();
            if (!"true".equals(Utility.getSpData(getContext(), isDisplay))) {
                if (upgradInfo.getmAdvertisingDisplay() == 1) {
                    if (mToolbarFragment != null && mToolbarFragment instanceof IAdvertisingDialog) {
                        ((IAdvertisingDialog) mToolbarFragment).showDialog();
                    }
                    Utility.setSpData(getContext(), isDisplay, "true");
                }
            }
            // Version, display flag and list are saved even when the decoded list is null, so the
            // same payload is not processed again.
            Utility.setSpData(getContext(), "ADVERTISING_VERSION", "" + upgradInfo.getmAdvertisingVersion());
            Utility.setSpData(getContext(), "ADVERTISING_DISPLAY", "" + upgradInfo.getmAdvertisingDisplay());
            Utility.setSpData(getContext(), "ADVERTISING_LIST", upgradInfo.getmAdvertisingList());
        }
    }

    /**
     * Rebuilds an UpgradInfo from stored preferences and hands it to dealUpgrade only when a
     * stored version exists, AppUtil.checkAppUpdate reports it newer than the installed one, and
     * both URL and content are non-empty; a missing type defaults to "0".
     */
    private void checkUpdate() {
        String newUpdateVersion = Utility.getSpData(getContext(), "UPGRADE_VERSION");
        if (!TextUtils.isEmpty(newUpdateVersion)) {
            String currentVer = AppUtil.getAppInfo(getContext()).getVersionName();
            if (AppUtil.checkAppUpdate(currentVer, newUpdateVersion)) {
                String downLoadUrl = Utility.getSpData(getContext(), "UPGREADE_URL");
                String newContent = Utility.getSpData(getContext(), "UPGRADE_CONTENT");

                String type = Utility.getSpData(getContext(), "UPGREADE_TYPE");
                if (TextUtils.isEmpty(type)) {
                    type = "0";
                }
                if (!TextUtils.isEmpty(downLoadUrl) && !TextUtils.isEmpty(newContent) && !TextUtils.isEmpty(type)) {
                    UpgradInfo upgradInfo = new UpgradInfo();
                    upgradInfo.setmUpgradeUrl(downLoadUrl);
                    upgradInfo.setmContent(newContent);
                    upgradInfo.setmType(NumberUtil.getInt(type));
                    upgradInfo.setmAppVersion(newUpdateVersion);
                    dealUpgrade(upgradInfo);
                }
            }
        }
    }

    /**
     * Hands the upgrade info to AppUpdateService as a download-file request.
     */
    private void startUpdateAppService(UpgradInfo upgradeInfo) {
        Intent intent = new Intent(getContext(), AppUpdateService.class);
        intent.setAction("ACTION_DOWNLOAD_FILE");
        intent.putExtra("APP_DOWNLOAD_UPDATE", upgradeInfo);
        getContext().startService(intent);
    }

    /**
     * Skipped while the hosting BaseActivity is stopped. The dialog shows at most once a day: the
     * day difference divided by DateUtils.DAY_IN_MILLIS, the milliseconds in a day, must reach 1.
     * mUpdateDialogShowing prevents stacking dialogs.
     */
    protected void dealUpgrade(UpgradInfo info) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            if (((BaseActivity) getActivity()).isStop()) {
                return;
            }
        }

        if (AppUtil.validateUpdateInfo(info)) {
            String time = Utility.getSpData(getContext(), "CHECK_UPDATE_TIME");
            boolean isReadyShow = false;
            if (StringUtil.isNullOrEmpty(time)) {
                isReadyShow = true;
            } else if (DateTimeUtil.betweenDays("yyyy-MM-dd",
                    time, DateTimeUtil.formatDate(new Date(), "yyyy-MM-dd")) / DateUtils.DAY_IN_MILLIS < 1L) {
                isReadyShow = false;
            } else {
                isReadyShow = true;
            }
            // The dialog is built on every call even when it will not be shown; its dismiss
            // listener clears mUpdateDialogShowing.
            final AlertDialog updateDialog = new AppUpdateDialog.Builder(getContext())
                    .setUpgradeInfo(info)
                    .createBuilder().create();
            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mUpdateDialogShowing = false;
                }
            });
            // When APP_UPDATE_SUCCESS is set, the dialog is the only path. Otherwise Wi-Fi starts
            // the download service with no dialog and no date stamp, and without Wi-Fi the dialog
            // is offered; each shown dialog records today's date, which the next check compares
            // against.
            if (SPUtil.getBoolean(getContext(), "APP_UPDATE_SUCCESS")) {
                if (!mUpdateDialogShowing && isReadyShow) {
                    updateDialog.show();
                    mUpdateDialogShowing = true;
                    Utility.setSpData(getContext(), "CHECK_UPDATE_TIME", DateTimeUtil.getCurrentTime(getString(R.string.time_fortmat_nyr)));
                }
            } else {
                if (NetworkUtil.isWifiAvailable(getContext())) {
                    startUpdateAppService(info);
                } else if (!mUpdateDialogShowing && isReadyShow) {
                    updateDialog.show();
                    mUpdateDialogShowing = true;
                    Utility.setSpData(getContext(), "CHECK_UPDATE_TIME", DateTimeUtil.getCurrentTime(getString(R.string.time_fortmat_nyr)));
                }
            }
        }
    }

    /**
     * Three actions force a top refresh (0, true), which cancels any running top load; the logout
     * action is received without any action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("刷新首页");
            if (intent != null) {
                if (HOME_REFRESH_BCAST.equals(intent.getAction())) {
                    doHomeAction(0, true);
                } else if ("MSG_LOGIN_SUCCESS".equals(intent.getAction())) {
                    doHomeAction(0, true);
                } else if ("MSG_LOGOUT_SUCCESS".equals(intent.getAction())) {
                    //退出登录时不刷新
                } else if ("ACTION_GJJ_LOGIN_SUCCESS".equals(intent.getAction())) {
                    doHomeAction(0, true);
                }
            }
        }
    };

    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        // Waits 2000 ms on mHandler before forcing a top refresh after an account change.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                doHomeAction(0, true);
            }
        }, 2000);
    }

    @Subscribe
    public void onCityChangeEvent(CityChangeEvent event) {
        // A city change from the event bus takes the same path as confirming the switch dialog.
        refreshCityChangedData();
    }

}
