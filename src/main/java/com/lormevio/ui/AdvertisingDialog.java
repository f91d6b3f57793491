/*
 * Dialog holding a vertically scrolling column of images, one per entry item. updateData copies
 * the list and rebuilds every image; each image loads the filled-in image address over a
 * placeholder at a fixed 280 by 360 dp, and a tap closes the dialog and runs that item's entry
 * action. showDialog shows only when there is data and the dialog is not already visible, so it
 * belongs after updateData.
 */
package com.lormevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.funds.R;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页活动广告弹窗：每个广告一张图片，可上下滚动，点击后执行它的入口动作并关闭。
 */
public class AdvertisingDialog extends Dialog implements IAdvertisingDialog {

    private final FragmentManager mFragmentManager;
    private final LinearLayout mContainer;
    /**
     * A private copy of the caller's list; its emptiness decides whether showDialog shows
     * anything.
     */
    private final List<GjjHomeEntryItemData> mDatas = new ArrayList<>();

    public AdvertisingDialog(Context context, int theme, FragmentManager fragmentManager) {
        super(context, theme);
        mFragmentManager = fragmentManager;
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(mContainer);
        setContentView(scrollView);
    }

    @Override
    public void updateData(List<GjjHomeEntryItemData> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        // Old views are removed so repeated updates do not stack images.
        mContainer.removeAllViews();
        for (final GjjHomeEntryItemData data : mDatas) {
            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(getContext(), R.drawable.gjj_image_placeholder));
            imageView.setImageURI(Uri.parse(Utility.fillUrlEx(data.getImg())));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first, so the dialog is gone when the entry action opens another
                    // screen.
                    dismiss();
                    NetEntryHelper.executeEntryAction(getContext(), mFragmentManager, data);
                }
            });
            // Sizes are in dp: at density 2, 280 by 360 dp becomes 560 by 720 px.
            mContainer.addView(imageView, new LinearLayout.LayoutParams(Utility.dip2px(getContext(), 280),
                    Utility.dip2px(getContext(), 360)));
        }
    }

    @Override
    public void showDialog() {
        if (!mDatas.isEmpty() && !isShowing()) {
            show();
        }
    }
}
