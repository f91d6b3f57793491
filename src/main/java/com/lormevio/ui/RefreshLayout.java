/*
 * Wraps SwipeRefreshLayout and keeps its own copy of the refresh listener, because
 * setRefreshing(true) shows the spinner without notifying the listener. autoRefresh therefore has
 * to call the listener itself. The no-data flag is read on each draw, so setNoDataDrawableVisible
 * forces a redraw.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.lormevio.funds.R;

/**
 * Pull to refresh with a spinner. autoRefresh shows the spinner and runs the listener from a post;
 * refreshComplete stops the spinner. The "no data" drawable is drawn in the middle while visible.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    private OnRefreshListener mListener;

    private boolean mNoDataVisible;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        // Also passed to super, so the swipe gesture and autoRefresh both reach the same listener.
        mListener = listener;
    }

    public void autoRefresh() {
        setRefreshing(true);
        // Posted, so the listener runs after autoRefresh returns rather than inside it.
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
    }

    /**
     * result is not used; any value, including null, only stops the spinner.
     */
    public void refreshComplete(Object result) {
        setRefreshing(false);
    }

    public void setNoDataDrawableVisible(boolean visible) {
        mNoDataVisible = visible;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The image is drawn after the children, so it sits on top of them.
        super.dispatchDraw(canvas);
        if (mNoDataVisible) {
            // Loaded on every draw while visible and centred from its intrinsic size; for example,
            // a 200x100 image in a 1080x1920 view goes at left 440, top 910.
            Drawable noData = ContextCompat.getDrawable(getContext(), R.drawable.refresh_no_data);
            int w = noData.getIntrinsicWidth();
            int h = noData.getIntrinsicHeight();
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            noData.setBounds(left, top, left + w, top + h);
            noData.draw(canvas);
        }
    }
}
