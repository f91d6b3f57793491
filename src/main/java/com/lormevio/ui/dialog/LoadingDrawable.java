/*
 * Drives the ring from a single Runnable, mTick, posted on a main-looper Handler; the mRunning and
 * mStopping flags choose its mode. Normally it ticks every 100 ms and sets the percent to
 * 99*(1-(1-t)^2), where t is the elapsed fraction of TIMEOUT, and the value never goes down. In
 * stopping mode it adds 5 every 20 ms instead. Each change redraws the drawable and is reported
 * through onProgressChanged. draw turns the percent into an arc starting at the top, drawn over a
 * full track circle.
 */
package com.lormevio.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;

import com.lormevio.funds.R;
import com.lormevio.utils.Utility;

/**
 * 绑定进度：一个按百分比画出的圆环。start() counts the percent up, slower and slower, towards 99;
 * after TIMEOUT it gives up (onFinishAnim(true)). stop() runs it quickly to 100, then
 * onFinishAnim(false). interrupt() ends it at once without a callback.
 */
public class LoadingDrawable extends Drawable implements Animatable {

    private static final long TIMEOUT = 60 * 1000;
    private static final long TICK = 100;
    private static final long FINISH_TICK = 20;
    /**
     * At 5 per 20 ms, a stop from 0 reaches 100 in 20 ticks, about 400 ms.
     */
    private static final int FINISH_STEP = 5;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Intrinsic width and height: 48dp converted to pixels.
     */
    private final int mSize;

    private OnLoadingAnimListener mListener;
    private boolean mRunning;
    private boolean mStopping;
    private long mStartTime;
    private int mProgress;

    public LoadingDrawable(Context context) {
        mSize = Utility.dip2px(context, 48);
        float stroke = Utility.dip2px(context, 4);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.gjj_divider));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(ContextCompat.getColor(context, R.color.gjj_text_blue));
    }

    public void setLoadingAnimListener(OnLoadingAnimListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        // Any pending tick is removed first, so calling start twice does not run two tick chains.
        mHandler.removeCallbacks(mTick);
        mRunning = true;
        mStopping = false;
        // uptimeMillis does not advance during deep sleep, so time asleep does not count towards
        // the timeout.
        mStartTime = SystemClock.uptimeMillis();
        mProgress = 0;
        invalidateSelf();
        mHandler.postDelayed(mTick, TICK);
    }

    @Override
    public void stop() {
        // Ignored when not running or already stopping; otherwise the waiting normal tick is
        // replaced by an immediate finishing tick.
        if (mRunning && !mStopping) {
            mStopping = true;
            mHandler.removeCallbacks(mTick);
            mHandler.post(mTick);
        }
    }

    /**
     * Clears the flags without calling finish, so onFinishAnim does not fire; mProgress keeps its
     * value and the ring is left as it is.
     */
    public void interrupt() {
        mHandler.removeCallbacks(mTick);
        mRunning = false;
        mStopping = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mStopping) {
                // For example, from 97 this gives min(100, 102) = 100, and finish(false) follows
                // on the same tick.
                setProgress(Math.min(100, mProgress + FINISH_STEP));
                if (mProgress >= 100) {
                    finish(false);
                } else {
                    mHandler.postDelayed(this, FINISH_TICK);
                }
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - mStartTime;
            if (elapsed >= TIMEOUT) {
                finish(true);
                return;
            }
            // For example, 30 s elapsed gives left 0.5 and 99*(1-0.25) = 74.25, truncated to 74;
            // Math.max stops it from dropping below an earlier value.
            float left = 1f - (float) elapsed / TIMEOUT;
            setProgress(Math.max(mProgress, (int) (99 * (1 - left * left))));
            mHandler.postDelayed(this, TICK);
        }
    };

    /**
     * The only path that fires onFinishAnim; nothing is re-posted, so the tick chain ends here.
     */
    private void finish(boolean isTimeout) {
        mRunning = false;
        mStopping = false;
        if (mListener != null) {
            mListener.onFinishAnim(isTimeout);
        }
    }

    private void setProgress(int progress) {
        // An unchanged value neither redraws nor notifies the listener.
        if (progress != mProgress) {
            mProgress = progress;
            invalidateSelf();
            if (mListener != null) {
                mListener.onProgressChanged(progress);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Inset by half the stroke, because the stroke is centred on the oval's edge and would
        // otherwise be clipped by the bounds.
        float inset = mArcPaint.getStrokeWidth() / 2;
        mRect.set(getBounds());
        mRect.inset(inset, inset);
        canvas.drawOval(mRect, mTrackPaint);
        // -90 degrees starts at the top; for example, progress 25 sweeps 90 degrees.
        canvas.drawArc(mRect, -90, 360f * mProgress / 100, false, mArcPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mTrackPaint.setAlpha(alpha);
        mArcPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mTrackPaint.setColorFilter(colorFilter);
        mArcPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because only the strokes are painted and the rest of the bounds stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public interface OnLoadingAnimListener {
        void onFinishAnim(boolean isTimeout);

        void onProgressChanged(int progress);
    }
}
