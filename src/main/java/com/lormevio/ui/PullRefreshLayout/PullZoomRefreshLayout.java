/*
 * Adds a content zoom to the RefreshLayout gesture, handled in dispatchTouchEvent before
 * SwipeRefreshLayout sees the event. The pull is measured from the ACTION_DOWN y. While the pull
 * is downward and the child cannot scroll up, the client's height becomes origin plus half the
 * pull. On lift or cancel, zoomBack animates the height back to origin over 200 ms. Every event
 * still goes to super, so the refresh spinner runs alongside the zoom.
 */
package com.lormevio.ui.PullRefreshLayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lormevio.ui.RefreshLayout;

/**
 * A RefreshLayout whose pull down also grows the client's content from its origin height (by half
 * the pull) and gives the height back when the finger lifts.
 */
public class PullZoomRefreshLayout extends RefreshLayout {

    private IPullZoomContentClient mClient;

    /**
     * Finger y at ACTION_DOWN; the pull is measured from here, not from the previous move.
     */
    private float mDownY;

    public PullZoomRefreshLayout(Context context) {
        this(context, null);
    }

    public PullZoomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullZoomContentClient(IPullZoomContentClient client) {
        mClient = client;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mClient != null && isEnabled()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // For example, origin 300 and a 120 px pull give 360; if the finger comes back
                    // above the start point, the last height is kept until release.
                    float pull = ev.getY() - mDownY;
                    if (pull > 0 && !canChildScrollUp()) {
                        mClient.setContentHeight(mClient.getContentOriginHeight() + (int) (pull / 2));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Runs on every lift, even when nothing was zoomed; zoomBack then returns
                    // early.
                    zoomBack();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void zoomBack() {
        // Held in a final local so the animation keeps updating this client even if
        // setPullZoomContentClient replaces it.
        final IPullZoomContentClient client = mClient;
        int from = client.getContentHeight();
        int origin = client.getContentOriginHeight();
        // No animation is needed when the content is already at its origin height.
        if (from == origin) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, origin);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                client.setContentHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
