package android.support.v4.widget;

import android.content.Context;
import android.view.View;

/**
 * The spinning ring behind a loading view: the support library's (package-private)
 * MaterialProgressDrawable, shown and started at once; parent is the view it spins in.
 */
public class LoadingDrawable extends MaterialProgressDrawable {

    public LoadingDrawable(Context context, View parent) {
        super(context, parent);
        // Full alpha and start() right away, so the ring is visible and spinning as soon as it is
        // built.
        setAlpha(255);
        start();
    }
}
