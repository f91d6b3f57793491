// Stand-in for the Weibo SDK (not to be had here): a request to the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public abstract class BaseRequest {
    public static final String KEY_TRANSACTION = "_weibo_transaction";

    public String transaction;

    public void fromBundle(Bundle data) {
        transaction = data.getString(KEY_TRANSACTION);
    }

    /** What the request hands to the Weibo app or its web page. */
    public void toBundle(Bundle data) {
        data.putString(KEY_TRANSACTION, transaction);
    }
}
