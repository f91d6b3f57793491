/*
 * The app's Application. onCreate keeps this object as the instance getInstance returns, starts
 * Fresco, and then runs the head photo and entry info setup before any activity is created.
 */
package com.lormevio.funds;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lormevio.nets.AppStart;

public class LormevioFund extends Application {

    public static final boolean GLOBAL_DEBUG = false;

    /** 首页布局：0、1 或 2 */
    public static int sHomeFragmentType = 0;

    private static LormevioFund sInstance;

    public static int getHomeFragmentType() {
        return sHomeFragmentType;
    }

    public static LormevioFund getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the setup calls below and any later code can reach the app through
        // getInstance.
        sInstance = this;
        // Fresco must be initialized before any SimpleDraweeView is inflated, such as the home
        // entry icons.
        Fresco.initialize(this);
        UserInfoActivity.initDefaultHeadPhotoUrl(this);
        AppStart.initEntryInfo(this);
    }
}
