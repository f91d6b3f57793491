/*
 * Shows a pager of banner entries read from shared preferences and advances it one page every 3
 * seconds on the main thread while it holds more than one banner. onCreateView reads the layout
 * mode that getStartArgs stored, sizes or pads the pager, wires the adapter and loads the stored
 * list; updateBanner can later swap the list. Any page change, whether a swipe or an automatic
 * step, restarts the timer, so each new page gets the full interval. The content size and margin
 * methods work on the pager's layout params, so they need onCreateView to have run first.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lormevio.adapers.LoanBannerAdapter;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.nets.AppStart;
import com.lormevio.ui.PullRefreshLayout.IPullZoomContentClient;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.Utility;

import java.io.Serializable;
import java.util.List;

/**
 * The home's banners (the stored BANNER_LIST), moving on every 3 s. High fills the home's top part
 * (and is its pull-zoom content), Tile is a card with a margin, Default a strip.
 */
public class NormalBannerFragment extends BaseFragment implements IBannerFragment, IPullZoomContentClient {

    private static final String PARAM_BANNER_LAYOUT_MODE = "PARAM_BANNER_LAYOUT_MODE";

    /**
     * Milliseconds each banner stays before the loop moves on.
     */
    private static final int BANNER_SHOW_DURATION = 3000;

    public enum BannerLayoutMode implements Serializable {
        Default, High, Tile
    }

    /**
     * Bound to the main looper, so the runnable touches the ViewPager on the UI thread, and
     * removeCallbacks can drop a pending step.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ViewPager mBanner;

    private LoanBannerAdapter mBannerAdapter;

    private BannerLayoutMode mMode = BannerLayoutMode.Default;

    /**
     * Steps one page forward and wraps: with 3 banners, item 2 becomes (2 + 1) % 3 = 0.
     * startBannerLoop posts it only when the adapter holds more than one banner, and every update
     * removes a pending post first.
     */
    private final Runnable mLoopBannerRun = new Runnable() {
        @Override
        public void run() {
            // Changing the item fires onPageSelected, which posts this runnable again; that is
            // what keeps the loop running.
            mBanner.setCurrentItem((mBanner.getCurrentItem() + 1) % mBannerAdapter.getCount());
        }
    };

    /**
     * onCreateView reads this bundle back; a fragment started without it stays in Default mode.
     */
    public static Bundle getStartArgs(BannerLayoutMode mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_BANNER_LAYOUT_MODE, mode);
        return bundle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments or no stored mode, mMode keeps its Default value.
        if (getArguments() != null && getArguments().getSerializable(PARAM_BANNER_LAYOUT_MODE) != null) {
            mMode = (BannerLayoutMode) getArguments().getSerializable(PARAM_BANNER_LAYOUT_MODE);
        }
        View view = inflater.inflate(R.layout.fragment_normal_banner, container, false);
        mBanner = (ViewPager) view.findViewById(R.id.home_banner);
        // High takes the activity's default top height; Tile gets the same margin on all four
        // sides; Default keeps the sizes from the layout.
        if (mMode == BannerLayoutMode.High) {
            setContentHeight(getContentOriginHeight());
        } else if (mMode == BannerLayoutMode.Tile) {
            int margin = getResources().getDimensionPixelSize(R.dimen.gjj_home_banner_tile_margin);
            // setContentMargin casts to FrameLayout.LayoutParams, which holds only while the
            // pager's parent in this layout is a FrameLayout.
            setContentMargin(margin, margin, margin, margin);
        }
        // Restarting on every selection resets the 3 second wait after a manual swipe too.
        mBanner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                startBannerLoop();
            }
        });
        mBannerAdapter = new LoanBannerAdapter(inflater, getFragmentManager());
        mBanner.setAdapter(mBannerAdapter);
        // Shows the stored list at once, before any fresh data reaches updateBanner.
        updateBanner(JsonUtil.decodeToList(Utility.getSpData(getContext(), AppStart.BANNER_LIST), GjjHomeEntryItemData.class));
        return view;
    }

    @Override
    public void updateBanner(List<GjjHomeEntryItemData> banners) {
        // Adapter first, then the loop, so startBannerLoop sees the new count.
        mBannerAdapter.updateBanner(banners);
        startBannerLoop();
    }

    private void startBannerLoop() {
        // Removing first keeps at most one step pending; with zero or one banner the loop stays
        // stopped.
        mHandler.removeCallbacks(mLoopBannerRun);
        if (mBannerAdapter.getCount() > 1) {
            mHandler.postDelayed(mLoopBannerRun, BANNER_SHOW_DURATION);
        }
    }

    @Override
    public void stopBannerLoop() {
        mHandler.removeCallbacks(mLoopBannerRun);
    }

    @Override
    public void onDestroyView() {
        // Stops before the view goes away, so no step runs on a detached pager.
        stopBannerLoop();
        super.onDestroyView();
    }

    @Override
    public int getContentOriginHeight() {
        return FundHomeActivity.getTopFragmentDefaultHeight(getActivity());
    }

    @Override
    public int getContentHeight() {
        // Returns the raw layout value, which can be MATCH_PARENT or WRAP_CONTENT rather than a
        // pixel size.
        return mBanner.getLayoutParams().height;
    }

    @Override
    public int getContentWidth() {
        return mBanner.getLayoutParams().width;
    }

    @Override
    public void setContentHeight(int height) {
        ViewGroup.LayoutParams params = mBanner.getLayoutParams();
        params.height = height;
        mBanner.setLayoutParams(params);
    }

    @Override
    public void setContentWidth(int width) {
        ViewGroup.LayoutParams params = mBanner.getLayoutParams();
        params.width = width;
        mBanner.setLayoutParams(params);
    }

    @Override
    public void setContentMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBanner.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        mBanner.setLayoutParams(params);
    }
}
