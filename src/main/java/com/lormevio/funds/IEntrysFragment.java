package com.lormevio.funds;

import com.lormevio.data.GjjHomeEntryItemData;

import java.util.List;

/**
 * A home child that shows the entry grid.
 */
public interface IEntrysFragment {

    /**
     * May be called again; the grid is rebuilt, and null leaves it empty.
     */
    void resetData(List<GjjHomeEntryItemData> entrys);
}
