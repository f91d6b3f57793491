/*
 * Stand-in for Fresco's GenericDraweeHierarchy (see README): holds the placeholder that a
 * SimpleDraweeView shows while it has no image.
 */
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class GenericDraweeHierarchy {

    private final ImageView mView;
    private Drawable mPlaceholder;

    public GenericDraweeHierarchy(ImageView view) {
        mView = view;
    }

    public void setPlaceholderImage(Drawable drawable) {
        boolean showing = mView.getDrawable() == null || mView.getDrawable() == mPlaceholder;
        mPlaceholder = drawable;
        if (showing) {
            mView.setImageDrawable(drawable);
        }
    }

    public void showPlaceholder() {
        mView.setImageDrawable(mPlaceholder);
    }
}
