/*
 * Stand-in for Fresco's SimpleDraweeView (Fresco cannot run under Robolectric here, see README):
 * a plain ImageView that shows res://package/id, file:// and http(s):// images, and the
 * hierarchy's placeholder (at first the layout's android:src) while there is none.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.core.ImagePipeline;

public class SimpleDraweeView extends ImageView {

    private final GenericDraweeHierarchy mHierarchy = new GenericDraweeHierarchy(this);
    private Uri mUri;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHierarchy.setPlaceholderImage(getDrawable());
    }

    public GenericDraweeHierarchy getHierarchy() {
        return mHierarchy;
    }

    @Override
    public void setImageURI(final Uri uri) {
        mUri = uri;
        String scheme = uri == null ? null : uri.getScheme();
        if ("res".equals(scheme)) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else if ("file".equals(scheme)) {
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
            if (bitmap != null) {
                setImageBitmap(bitmap);
            } else {
                mHierarchy.showPlaceholder();
            }
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            Bitmap cached = ImagePipeline.get(uri);
            if (cached != null) {
                setImageBitmap(cached);
                return;
            }
            mHierarchy.showPlaceholder();
            ImagePipeline.fetch(uri, new ImagePipeline.Callback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    if (uri.equals(mUri)) {
                        setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            mHierarchy.showPlaceholder();
        }
    }
}
