// Stand-in for the Weibo SDK (not to be had here): the content of a multi-part share (its text).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage extends WeiboMessage {
}
