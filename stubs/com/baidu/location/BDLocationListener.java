/*
 * Stand-in for the Baidu location SDK (not to be had here): hears each fix, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
