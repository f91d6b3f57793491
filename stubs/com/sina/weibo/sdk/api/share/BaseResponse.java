// Stand-in for the Weibo SDK (not to be had here): the result the Weibo app returns.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
    public String errMsg;
}
