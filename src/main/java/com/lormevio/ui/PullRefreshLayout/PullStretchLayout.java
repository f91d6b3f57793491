/*
 * Extends NestedScrollView by handling touches in dispatchTouchEvent before normal scrolling. The
 * stretch is kept in mStretch and grows by half of each upward finger movement, but only while the
 * view cannot scroll further down. Each change is written into the client's container height along
 * with a pull or release caption. On lift or cancel the container goes back to the origin height,
 * and the listener fires if the stretch reached that height. mLastY links one MOVE event to the
 * next.
 */
package com.lormevio.ui.PullRefreshLayout;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lormevio.funds.R;

/**
 * A scroll view whose pull up past the end stretches the client's footer (by half the pull).
 * Let go past the footer's own height, it runs the refresh listener; either way the footer goes
 * back to its height. Off while disabled.
 */
public class PullStretchLayout extends NestedScrollView {

    private IPullStretchContentClient mClient;

    private SwipeRefreshLayout.OnRefreshListener mListener;

    /**
     * Y of the previous event, updated on every event here, including the ones the stretch
     * consumes.
     */
    private float mLastY;

    /**
     * Extra footer height in pixels, never negative; 0 means no stretch is in progress.
     */
    private int mStretch;

    public PullStretchLayout(Context context) {
        this(context, null);
    }

    public PullStretchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mListener = listener;
    }

    public void setPullStretchContentClient(IPullStretchContentClient client) {
        mClient = client;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a client, or while disabled, the view scrolls normally and the stretch state is
        // left alone.
        if (mClient == null || !isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStretch = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // An upward move makes mLastY - y positive and half of it is added; for example,
                // mStretch 10 plus a 30 px move up gives 10 + 15 = 25.
                int stretch = mStretch + (int) ((mLastY - y) / 2);
                // A stretch starts only at the bottom; the mStretch > 0 test lets a downward move
                // shrink an existing stretch instead of scrolling the content.
                if (!canScrollVertically(1) && (stretch > 0 || mStretch > 0)) {
                    // Clamped at 0, so pulling back past the start ends the stretch instead of
                    // going negative.
                    mStretch = Math.max(stretch, 0);
                    mClient.setContainorHeight(mClient.getContentOriginHeight() + mStretch);
                    mClient.setContentDesc(getContext().getString(mStretch >= mClient.getContentOriginHeight()
                            ? R.string.gjj_home_house_release : R.string.gjj_home_house_pull));
                    mLastY = y;
                    // The event is consumed and super never sees it, so the content does not
                    // scroll while stretching.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mStretch > 0) {
                    // Decided before mStretch is reset; for example, with origin 100 a stretch of
                    // 120 refreshes and 80 does not.
                    boolean refresh = mStretch >= mClient.getContentOriginHeight();
                    mStretch = 0;
                    mClient.setContainorHeight(mClient.getContentOriginHeight());
                    mClient.setContentDesc(getContext().getString(R.string.gjj_home_house_pull));
                    if (refresh && mListener != null) {
                        mListener.onRefresh();
                    }
                }
                break;
            default:
                break;
        }
        mLastY = y;
        return super.dispatchTouchEvent(ev);
    }
}
