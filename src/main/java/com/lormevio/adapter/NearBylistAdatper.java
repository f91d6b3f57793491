package com.lormevio.adapter;

/**
 * The home screen only declares a field of this adapter; nothing fills or shows it.
 */
public class NearBylistAdatper {
}
