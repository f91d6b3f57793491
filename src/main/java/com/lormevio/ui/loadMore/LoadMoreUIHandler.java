/*
 * resetState takes a RecordCount; the other three report the start of a load, a success with a new
 * count, or a failure with a code and message.
 */
package com.lormevio.ui.loadMore;

import com.lormevio.data.RecordCount;

/**
 * 列表底部"加载更多"的显示：按分页数与加载状态切换。
 */
public interface LoadMoreUIHandler {

    void resetState(RecordCount recordCount);

    void onLoading(LoadMoreContainer container);

    void onLoadFinish(LoadMoreContainer container, RecordCount recordCount);

    void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage);
}
