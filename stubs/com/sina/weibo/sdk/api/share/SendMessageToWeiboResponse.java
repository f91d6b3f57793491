// Stand-in for the Weibo SDK (not to be had here): the result of a share.
package com.sina.weibo.sdk.api.share;

public class SendMessageToWeiboResponse extends BaseResponse {
}
