/*
 * A list footer that shows a spinner and a status text, and hides itself when there is nothing
 * more to load. resetState and onLoadFinish decide visibility from the record total, the page
 * count and the current page in RecordCount. onLoading shows the spinner, and onLoadError shows a
 * failure text with the error code added in debug builds. setVisibility is overridden to act on
 * the inflated child, so every visibility change here leaves the FrameLayout itself untouched.
 */
package com.lormevio.ui.loadMore;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.data.RecordCount;
import com.lormevio.funds.LormevioFund;
import com.lormevio.ui.LoadingProgress;
import com.gjj.dg.R;

public class LoadMoreFooter extends FrameLayout implements LoadMoreUIHandler {

    /**
     * ANDing with true leaves GLOBAL_DEBUG unchanged.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    private View mFooter;
    private LoadingProgress mLoading;
    private TextView mDesc;

    public LoadMoreFooter(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflated without attaching, so the params passed to addView below decide its size: full
        // width, wrapped height.
        mFooter = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
        mLoading = (LoadingProgress) mFooter.findViewById(R.id.load_more_footer_progress);
        mDesc = (TextView) mFooter.findViewById(R.id.load_more_footer_desc);
        addView(mFooter, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public void resetState(RecordCount recordCount) {
        // Hidden with no records or at most one page. With Tr=25 and Tp=3, Pn=2 shows the footer
        // and Pn=3 hides it.
        if (recordCount == null || recordCount.getTr() == 0 || recordCount.getTp() <= 1) {
            setVisibility(GONE);
        } else {
            setVisibility(recordCount.getPn() < recordCount.getTp() ? VISIBLE : GONE);
        }
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        setVisibility(VISIBLE);
        mLoading.setVisibility(VISIBLE);
        mDesc.setText("加载中...");
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, RecordCount recordCount) {
        // Uses the same rule as resetState, but also hides the spinner and sets the tap-to-load
        // text when pages remain.
        if (recordCount == null || recordCount.getTr() == 0 || recordCount.getTp() <= 1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            mLoading.setVisibility(GONE);
            if (recordCount.getPn() < recordCount.getTp()) {
                mDesc.setText("点击加载更多");
            } else {
                // On the last page, where Pn is not below Tp, the footer is hidden and the
                // description text is left unchanged.
                setVisibility(GONE);
            }
        }
    }

    @Override
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        mLoading.setVisibility(GONE);
        // The error code is shown only when DEBUG is true.
        if (DEBUG) {
            mDesc.setText("加载失败 code=" + errorCode);
        } else {
            mDesc.setText("加载失败");
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only the inflated child changes; super.setVisibility is never called.
        mFooter.setVisibility(visibility);
    }

}
