package com.lormevio.funds;

import com.lormevio.data.GjjHomeEntryItemData;

import java.util.List;

/**
 * A home child that shows the banners.
 */
public interface IBannerFragment {

    /**
     * Takes the banner entries, the same item type as the entry grid.
     */
    void updateBanner(List<GjjHomeEntryItemData> banners);

    void stopBannerLoop();
}
