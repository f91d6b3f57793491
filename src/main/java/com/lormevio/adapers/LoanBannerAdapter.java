/*
 * Fills a ViewPager with one full-size image page per banner item held in mBanners. updateBanner
 * replaces the whole list and notifies the pager. Because getItemPosition answers POSITION_NONE,
 * the pager then drops and rebuilds every page. Each page is a SimpleDraweeView showing a
 * placeholder until the item's image, from the URL returned by Utility.fillUrlEx, has loaded. A
 * tap passes the item and the shared FragmentManager to NetEntryHelper.executeEntryAction.
 */
package com.lormevio.adapers;

import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.funds.R;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a banner: one image per item; a tap runs the item's entry action.
 */
public class LoanBannerAdapter extends PagerAdapter {

    private final LayoutInflater mInflater;

    private final FragmentManager mFragmentManager;

    /**
     * The adapter's own list: updateBanner copies the given items into it, so later changes to the
     * caller's list do not change the pages.
     */
    private final List<GjjHomeEntryItemData> mBanners = new ArrayList<>();

    public LoanBannerAdapter(LayoutInflater inflater, FragmentManager fragmentManager) {
        mInflater = inflater;
        mFragmentManager = fragmentManager;
    }

    /**
     * A null list just empties the banner, leaving zero pages.
     */
    public void updateBanner(List<GjjHomeEntryItemData> banners) {
        mBanners.clear();
        if (banners != null) {
            mBanners.addAll(banners);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBanners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The item is final so the click listener keeps the item this position had when the page
        // was made.
        final GjjHomeEntryItemData item = mBanners.get(position);
        SimpleDraweeView image = new SimpleDraweeView(mInflater.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(mInflater.getContext(), R.drawable.gjj_image_placeholder));
        image.setContentDescription(item.getTitle());
        image.setImageURI(Uri.parse(Utility.fillUrlEx(item.getImg())));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetEntryHelper.executeEntryAction(v.getContext(), mFragmentManager, item);
            }
        });
        // The page is attached to the container here, as the pager requires, and returned as its
        // own key object.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object from instantiateItem is the page view itself, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // the list may have changed: every page is made again
        return POSITION_NONE;
    }
}
