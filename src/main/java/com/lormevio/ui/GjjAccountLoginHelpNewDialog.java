/*
 * Shows a list dialog with each item's title in list order, so the tapped index picks the matching
 * item, whose entry action then runs. An empty list gives a dialog with only its title.
 */
package com.lormevio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.funds.R;
import com.lormevio.utils.NetEntryHelper;

import java.util.List;

/**
 * 登录帮助：列出帮助项的标题，点一项执行它的入口动作。
 */
public class GjjAccountLoginHelpNewDialog {

    private final Context mContext;

    public GjjAccountLoginHelpNewDialog(Context context) {
        mContext = context;
    }

    public void showDialog(final List<GjjHomeEntryItemData> items) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.gjj_account_login_help_text)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes no FragmentManager, unlike AdvertisingDialog.
                        NetEntryHelper.executeEntryAction(mContext, null, items.get(which));
                    }
                })
                .show();
    }
}
