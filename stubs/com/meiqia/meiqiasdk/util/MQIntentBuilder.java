// Stand-in for the Meiqia chat SDK (not to be had here): builds the Intent of its conversation screen.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;

public class MQIntentBuilder {
    private final Intent mIntent;

    public MQIntentBuilder(Context context) {
        mIntent = new Intent(context, MQConversationActivity.class);
    }

    /** 顾客信息 shown to the agent */
    public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
        mIntent.putExtra(MQConversationActivity.CLIENT_INFO, clientInfo);
        return this;
    }

    /** 指定分配的客服组 */
    public MQIntentBuilder setScheduledGroup(String groupId) {
        mIntent.putExtra(MQConversationActivity.GROUP_ID, groupId);
        return this;
    }

    public Intent build() {
        return mIntent;
    }
}
