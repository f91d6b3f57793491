package com.lormevio.adapers;

/**
 * A page of the home screen's pager hears that it is now the one shown.
 */
public interface OnFragmentFocusChangedListener {

    /**
     * position is the pager index of the page now shown.
     */
    void onFocusChanged(int position);
}
