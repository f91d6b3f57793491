/*
 * Stand-in for the Baidu location SDK (not to be had here): a fix with its city name, which is
 * null when the city could not be found.
 */
package com.baidu.location;

public class BDLocation {

    private final String mCity;

    public BDLocation(String city) {
        mCity = city;
    }

    public String getCity() {
        return mCity;
    }
}
