/*
 * Callback that receives the tapped view and the chosen item of type T.
 */
package com.lormevio.ui.ListPicker;

import android.view.View;

/**
 * 选中列表中的一项时回调
 */
public interface OnListPickerChangedListener<T> {
    void onListPickerChanged(View view, T selectedItem);
}
