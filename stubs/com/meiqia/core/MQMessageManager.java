// Stand-in for the Meiqia chat SDK (not to be had here): its message store and receiving side.
package com.meiqia.core;

import android.content.Context;
import android.content.Intent;

import com.meiqia.core.bean.MQMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * A message the SDK receives is kept under its id and announced to the app with the broadcast
 * "new_msg_received_action" carrying "msgId"; getMQMessage reads it back.
 */
public class MQMessageManager {
    private static final Map<String, MQMessage> sMessages = new HashMap<>();
    private final Context mContext;

    private MQMessageManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static MQMessageManager getInstance(Context context) {
        return new MQMessageManager(context);
    }

    public MQMessage getMQMessage(String msgId) {
        synchronized (sMessages) {
            return sMessages.get(msgId);
        }
    }

    /** The SDK's receiving side: keeps the message and tells the app's receiver. */
    public void receiveMessage(MQMessage message) {
        String msgId = String.valueOf(message.getId());
        synchronized (sMessages) {
            sMessages.put(msgId, message);
        }
        Intent intent = new Intent("new_msg_received_action").setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent.putExtra("msgId", msgId));
    }
}
