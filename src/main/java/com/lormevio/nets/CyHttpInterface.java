/*
 * Single-method callback that OkhttpUtils calls with each reply or error.
 */
package com.lormevio.nets;

import com.lormevio.data.RequestMsg;

/**
 * 网络请求回调，结果在主线程送达
 */
public interface CyHttpInterface {
    void postResult(RequestMsg result);
}
