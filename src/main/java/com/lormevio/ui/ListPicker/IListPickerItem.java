/*
 * Lets any type act as a picker row by supplying its display text.
 */
package com.lormevio.ui.ListPicker;

/**
 * 列表选择项：列表里显示的文字
 */
public interface IListPickerItem {
    String getItemContent();
}
