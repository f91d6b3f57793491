// Stand-in for the Meiqia chat SDK (not to be had here): its conversation screen. The SDK's chat
// view cannot be had, so this screen only receives the client info and group it is opened with.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;

public class MQConversationActivity extends Activity {
    public static final String CLIENT_INFO = "clientInfo";
    public static final String GROUP_ID = "groupId";
}
