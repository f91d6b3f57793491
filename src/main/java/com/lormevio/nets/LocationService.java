/*
 * Gets a single location fix per startLocation call through a Baidu LocationClient. The first
 * result stops the client, stores the city name in shared preferences when one is present, and
 * then reports the raw location and a success flag to the callback. getInstance builds a new
 * object on each call, so each caller holds its own client and callback. startLocation must run
 * before a result arrives, since onReceiveLocation stops mClient.
 */
package com.lormevio.nets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lormevio.utils.Utility;

/**
 * One location fix at a time: the located city's name is stored, then the callback hears it.
 */
public class LocationService implements BDLocationListener {

    private static final String LAST_LOCATION_CITY = "LAST_LOCATION_CITY";

    /**
     * Request code that the activity's onRequestPermissionsResult receives.
     */
    private static final int REQ_LOCATION_PERMISSION = 100;

    public interface ILocationService {
        void LocationCallback(BDLocation location, boolean isSuccess);
    }

    private final ILocationService mCallback;

    private final Context mContext;

    private LocationClient mClient;

    private LocationService(ILocationService callback, Context context) {
        mCallback = callback;
        // Keeps only the application context, so the service holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static LocationService getInstance(ILocationService callback, Context context) {
        return new LocationService(callback, context);
    }

    /** "" when no city was located yet */
    public static String getLastLocationCityName(Context context) {
        return Utility.getSpData(context, LAST_LOCATION_CITY);
    }

    public void checkPermission(Activity activity) {
        // Only the coarse permission is checked; when it is already granted, fine location is not
        // requested here.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQ_LOCATION_PERMISSION);
        }
    }

    public void startLocation() {
        // Each call builds a fresh client registered to this listener.
        mClient = new LocationClient(mContext);
        mClient.registerLocationListener(this);
        mClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Stopping on the first result limits each startLocation to one fix.
        mClient.stop();
        // A null location or an empty city gives false and stores nothing, yet the callback is
        // still called, with the location possibly null.
        boolean success = location != null && !TextUtils.isEmpty(location.getCity());
        if (success) {
            Utility.setSpData(mContext, LAST_LOCATION_CITY, location.getCity());
        }
        // A null callback is allowed; the city is still stored.
        if (mCallback != null) {
            mCallback.LocationCallback(location, success);
        }
    }
}
