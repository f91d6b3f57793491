/*
 * Builds the home's entry grid from a list of entry items. onCreateView reads the mode from the
 * arguments, inflates the grid and fills it from the entry list stored in shared preferences.
 * resetData can be called again later with a fresh list. Each item becomes a cell with its image
 * and title, and a click hands the item to NetEntryHelper.executeEntryAction.
 */
package com.lormevio.funds;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.nets.AppStart;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.Utility;

import java.io.Serializable;
import java.util.List;

/**
 * The home's grid of entries (the stored ENTRY_LIST); a tap runs the entry's action. MultColor
 * gives the titles turns of four colours.
 */
public class FundMainEntrysFragment extends BaseFragment implements IEntrysFragment {

    private static final String PARAM_MAIN_ENTRYS_MODE = "PARAM_MAIN_ENTRYS_MODE";

    /**
     * Indexed by cell position modulo 4, so the fifth cell starts the colours over from the first.
     */
    private static final int[] MULT_COLORS = {R.color.gjj_entry_color_1, R.color.gjj_entry_color_2,
            R.color.gjj_entry_color_3, R.color.gjj_entry_color_4};

    public enum MainEntrysMode implements Serializable {
        Default, MultColor
    }

    private GridLayout mGrid;

    /**
     * Default unless the arguments carry a mode; onCreateView sets it before resetData reads it.
     */
    private MainEntrysMode mMode = MainEntrysMode.Default;

    public static Bundle getStartArgs(MainEntrysMode mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_MAIN_ENTRYS_MODE, mode);
        return bundle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().getSerializable(PARAM_MAIN_ENTRYS_MODE) != null) {
            mMode = (MainEntrysMode) getArguments().getSerializable(PARAM_MAIN_ENTRYS_MODE);
        }
        mGrid = (GridLayout) inflater.inflate(R.layout.fragment_fund_main_entrys, container, false);
        // The stored list is decoded each time the view is made, so a recreated view shows the
        // entries stored at that moment.
        resetData(JsonUtil.decodeToList(Utility.getSpData(getContext(), AppStart.ENTRY_LIST), GjjHomeEntryItemData.class));
        return mGrid;
    }

    @Override
    public void resetData(List<GjjHomeEntryItemData> entrys) {
        // Old cells are cleared first, so a second resetData call replaces the grid; a null list
        // leaves it empty.
        mGrid.removeAllViews();
        if (entrys == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < entrys.size(); i++) {
            // Final, so each cell's listener keeps its own item and not the last one in the loop.
            final GjjHomeEntryItemData item = entrys.get(i);
            View cell = inflater.inflate(R.layout.list_home_entry_item, mGrid, false);
            SimpleDraweeView icon = (SimpleDraweeView) cell.findViewById(R.id.home_entry_icon);
            icon.setImageURI(Uri.parse(Utility.fillUrlEx(item.getImg())));
            TextView title = (TextView) cell.findViewById(R.id.home_entry_title);
            title.setText(item.getTitle());
            if (mMode == MainEntrysMode.MultColor) {
                // Example: the cell at i = 5 gets 5 % 4 = 1, the second colour.
                title.setTextColor(ContextCompat.getColor(getContext(), MULT_COLORS[i % MULT_COLORS.length]));
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetEntryHelper.executeEntryAction(getContext(), getFragmentManager(), item);
                }
            });
            // Copies the inflated cell's params, then gives every cell a column weight of 1 so the
            // cells in a row share its width evenly.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(cell.getLayoutParams());
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            mGrid.addView(cell, params);
        }
    }
}
