package com.lormevio.ui.PullRefreshLayout;

import android.widget.FrameLayout;

/**
 * The footer that PullStretchLayout stretches when its content is pulled up past the end.
 */
public interface IPullStretchContentClient {

    /**
     * The footer's resting height. PullStretchLayout also uses a stretch of this size as the
     * threshold for a refresh on release.
     */
    int getContentOriginHeight();

    int getContainorHeight();

    void setContainorHeight(int height);

    void setContentHeight(int height);

    void setContentDesc(String desc);

    FrameLayout.LayoutParams getEyeLayoutParams();

    FrameLayout.LayoutParams getMouseLayoutParams();
}
