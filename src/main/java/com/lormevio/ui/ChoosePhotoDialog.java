/*
 * Shows a list dialog with two items, camera then album, and maps the tapped index to TYPE_CAMERA
 * or TYPE_ALBUM for the listener. Each showDialog builds a new dialog; with no listener set, a tap
 * only closes it.
 */
package com.lormevio.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.IntDef;
import android.support.v7.app.AlertDialog;

import com.lormevio.funds.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 选择头像来源：拍照或相册。
 */
public class ChoosePhotoDialog {

    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_ALBUM = 2;

    /**
     * Source retention makes this a lint check on int arguments only; nothing is checked at run
     * time.
     */
    @IntDef({TYPE_CAMERA, TYPE_ALBUM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PhotoType {
    }

    public interface OnChoosePhotoListener {
        void onPhotoChose(@PhotoType int type);
    }

    private final Context mContext;
    private OnChoosePhotoListener mListener;

    public ChoosePhotoDialog(Context context) {
        mContext = context;
    }

    public void setOnChoosePhotoListener(OnChoosePhotoListener listener) {
        mListener = listener;
    }

    public void showDialog(String title) {
        String[] items = {mContext.getString(R.string.choose_photo_camera), mContext.getString(R.string.choose_photo_album)};
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // Index 0 is the camera entry by the order of items above; any other
                            // index counts as album.
                            mListener.onPhotoChose(which == 0 ? TYPE_CAMERA : TYPE_ALBUM);
                        }
                    }
                })
                .show();
    }
}
