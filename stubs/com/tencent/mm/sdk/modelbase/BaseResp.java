// Stand-in for the WeChat SDK (not to be had here): the response WeChat returns to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    /** The command answered, e.g. ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX. */
    public abstract int getType();

    /**
     * The real SDK also defines ERR_COMM, ERR_AUTH_DENIED and ERR_UNSUPPORT.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_BAN = -6;
    }
}
