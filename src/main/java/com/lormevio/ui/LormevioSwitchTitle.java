/*
 * Builds a row of equal-width TextView tabs from a list of titles. A tap on tab pos and a call to
 * refreshPos(pos) take the same path. That path marks only that tab selected, gives it the
 * highlight colour and the other tabs the primary text colour, then reports pos to the callback.
 */
package com.lormevio.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.funds.R;

import java.util.List;

/**
 * 一排标签标题：点击或 refreshPos 选中一项并回调 onTitleClick。
 */
public class LormevioSwitchTitle extends LinearLayout {

    private OnClickCallback mCallback;

    public LormevioSwitchTitle(Context context) {
        super(context);
    }

    public LormevioSwitchTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds one tab for each title; nothing is selected until a tap or refreshPos. */
    public void setParams(List<String> titles, OnClickCallback callback) {
        mCallback = callback;
        // Drops tabs from any earlier call, so setParams can be repeated; a null titles list
        // throws.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int pos = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshPos(pos);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row; for example, three
            // titles take a third each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void refreshPos(int pos) {
        // Every child is cast to TextView, so the layout must hold only the tabs that setParams
        // added.
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // An out-of-range pos such as -1 deselects every tab and is still passed to the
            // callback.
            tab.setSelected(i == pos);
            tab.setTextColor(ContextCompat.getColor(getContext(), i == pos ? R.color.gjj_text_amount_blue : R.color.gjj_text_primary));
        }
        // Fires on every call, including programmatic ones, not only on taps.
        if (mCallback != null) {
            mCallback.onTitleClick(pos);
        }
    }

    public interface OnClickCallback {
        void onTitleClick(int pos);
    }
}
