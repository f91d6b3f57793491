/*
 * Stand-in for the Baidu location SDK (not to be had here). start() asks Android's LocationManager
 * for one fix and Geocoder (off the main thread) for its city; the listeners hear a BDLocation on
 * the main thread, with a null city when there is no provider, no permission or no address.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context mContext;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final List<BDLocationListener> mListeners = new ArrayList<>();

    private final LocationListener mFixListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            stop();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deliver(new BDLocation(findCity(location)));
                }
            }).start();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager.getBestProvider(new Criteria(), true);
        try {
            if (provider == null) {
                deliver(new BDLocation(null));
            } else {
                manager.requestLocationUpdates(provider, 0, 0, mFixListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            deliver(new BDLocation(null));
        }
    }

    public void stop() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(mFixListener);
    }

    private String findCity(Location location) {
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
        } catch (IOException e) {
            return null;
        }
    }

    private void deliver(final BDLocation location) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
