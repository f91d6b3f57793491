/*
 * TextView that draws a line along its bottom edge after its text while mShowBorder is true, in a
 * colour setParams can change.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormevio.funds.R;

/**
 * 登录方式的标签：未选中时底边画一条边线（与下方内容隔开），选中时不画，标签与内容连成一片。
 */
public class BorderTextVeiw extends TextView {

    private final Paint mPaint = new Paint();
    private boolean mShowBorder = true;

    public BorderTextVeiw(Context context) {
        this(context, null);
    }

    public BorderTextVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke is one dp but never under 1 px: density 3 gives 3 px, density 0.75 gives 1 px.
        mPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        mPaint.setColor(ContextCompat.getColor(context, R.color.gjj_login_border));
    }

    /**
     * showBorder true is the unselected look, false the selected one; borderColor (a colour
     * value) replaces the border colour, null keeps it.
     */
    public void setParams(boolean showBorder, Integer borderColor) {
        mShowBorder = showBorder;
        if (borderColor != null) {
            mPaint.setColor(borderColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowBorder) {
            // Offsetting by half the stroke keeps the whole line inside the view: height 100 and
            // stroke 3 give y 98.5, covering 97 to 100.
            float y = getHeight() - mPaint.getStrokeWidth() / 2;
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        }
    }
}
