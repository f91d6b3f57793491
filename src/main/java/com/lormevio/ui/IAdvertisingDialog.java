/*
 * Contract for the home advertising dialog: showDialog displays it, and updateData hands it the
 * entry list.
 */
package com.lormevio.ui;

import com.lormevio.data.GjjHomeEntryItemData;

import java.util.List;

/**
 * 首页活动广告弹窗。
 */
public interface IAdvertisingDialog {

    void showDialog();

    void updateData(List<GjjHomeEntryItemData> datas);
}
