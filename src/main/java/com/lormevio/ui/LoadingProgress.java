/*
 * A plain ProgressBar subclass that adds no behaviour; both constructors only forward to
 * ProgressBar.
 */
package com.lormevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中的小转圈。
 */
public class LoadingProgress extends ProgressBar {

    public LoadingProgress(Context context) {
        super(context);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
