package com.lormevio.ui.loadMore;

/**
 * 分页加载的列表页面，LoadMoreUIHandler 报告的就是它的加载状态。
 */
public interface LoadMoreContainer {
}
