// Stand-in for the WeChat SDK (not to be had here): a request WeChat sends to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
