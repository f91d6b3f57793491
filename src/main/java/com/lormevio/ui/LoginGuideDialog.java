/*
 * An AlertDialog whose custom view is a vertical LinearLayout, created once in the constructor.
 * setItemsData fills that layout with one Button per item. Each Button's click first dismisses the
 * dialog, then passes its bound item to the listener stored by setOnListPickerChangedListener. The
 * listener is read only at click time, so it may be set before or after the items.
 */
package com.lormevio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lormevio.ui.ListPicker.IListPickerItem;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;

import java.util.List;

/**
 * 登录指引弹窗：标题、说明，和每项一个按钮（显示 getItemContent()）；点按钮关闭弹窗并回调所选项。
 */
public class LoginGuideDialog<T extends IListPickerItem> extends AlertDialog {

    private final LinearLayout mButtons;
    private OnListPickerChangedListener<T> mListener;

    public LoginGuideDialog(Context context) {
        super(context);
        mButtons = new LinearLayout(context);
        mButtons.setOrientation(LinearLayout.VERTICAL);
        setView(mButtons);
    }

    public void setContent(String content) {
        setMessage(content);
    }

    public void setItemsData(List<T> items) {
        // Old buttons are removed first, so repeated calls replace the list rather than append to
        // it; a null list leaves no buttons.
        mButtons.removeAllViews();
        if (items == null) {
            return;
        }
        // The loop variable is final, so each anonymous listener captures its own item.
        for (final T item : items) {
            Button button = new Button(getContext());
            button.setText(item.getItemContent());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dismiss comes before the callback, so the dialog is already closing when
                    // the listener runs.
                    dismiss();
                    if (mListener != null) {
                        mListener.onListPickerChanged(v, item);
                    }
                }
            });
            mButtons.addView(button);
        }
    }

    public void setOnListPickerChangedListener(OnListPickerChangedListener<T> listener) {
        mListener = listener;
    }

    public void showDialog() {
        show();
    }
}
