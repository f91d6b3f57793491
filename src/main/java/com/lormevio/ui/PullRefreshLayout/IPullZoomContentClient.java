package com.lormevio.ui.PullRefreshLayout;

/**
 * The top content that PullZoomRefreshLayout grows while it is pulled down.
 */
public interface IPullZoomContentClient {

    /**
     * The resting height. PullZoomRefreshLayout animates the height back to this value on release.
     */
    int getContentOriginHeight();

    int getContentHeight();

    int getContentWidth();

    void setContentHeight(int height);

    void setContentWidth(int width);

    void setContentMargin(int left, int top, int right, int bottom);
}
