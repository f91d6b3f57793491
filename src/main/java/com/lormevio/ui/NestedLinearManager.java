package com.lormevio.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The home screen builds one of these; nothing lays out a list with it.
 */
public class NestedLinearManager extends LinearLayoutManager {

    /**
     * Vertical, which is LinearLayoutManager's default.
     */
    public NestedLinearManager(Context context) {
        super(context);
    }
}
