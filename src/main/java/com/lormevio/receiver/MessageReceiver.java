/*
 * Receives broadcasts from the Meiqia customer-service SDK. On a new-message action it loads the
 * message by id and reads the top activity of the most recent task. If the conversation screen is
 * not in front, it posts a notification that opens the conversation when tapped. The two agent
 * actions are matched but do nothing.
 */
package com.lormevio.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.lormevio.common.log.Logger;
import com.lormevio.utils.Utility;
import com.gjj.dg.R;
import com.meiqia.core.MQMessageManager;
import com.meiqia.core.bean.MQMessage;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.List;

/**
 * 消息广播接收者
 */
public class MessageReceiver extends BroadcastReceiver {
    /**
     * Fallback scheduled-group key, used when the "mqgid" preference has no value.
     */
    public static final String DEFAULT_MQ_GROUPKEY = "YOUR_MQ_GROUP_KEY";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("new_msg_received_action".equals(action)) {
            String msgId = intent.getStringExtra("msgId");
            // Looks the message up in the SDK's local store by the id carried in the broadcast
            // extra; its content is used both for logging and as the notification text.
            MQMessage message = MQMessageManager.getInstance(context).getMQMessage(msgId);
            Logger.d("mq message:" + message.getContent());

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the single most recent task is read, and its top activity decides whether a
            // notification is shown; with no task listed, no screen of ours is in front.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ComponentName cn = tasks.isEmpty() ? new ComponentName(context, "") : tasks.get(0).topActivity;
            Logger.d(cn.getClassName());
            // 会话界面不在前台时才弹出通知
            if (!cn.getClassName().contains("MQConversationActivity")) {
                // The conversation intent carries the client info and the group key read from
                // shared preferences at the moment the message arrives.
                Intent intentmq = new MQIntentBuilder(context).setClientInfo(Utility.getUserInfo(context))
                        .setScheduledGroup(Utility.getSpData(context, "mqgid"
                                , DEFAULT_MQ_GROUPKEY)).build();
                // The long conversation id is narrowed to int and then used both as the
                // PendingIntent request code and as the notification id. Messages from the same
                // conversation therefore share one id, and under the fixed tag "mq" each new
                // notification replaces the previous one.
                int messgeid = (int) message.getConversation_id();
                // With flags 0, an existing matching PendingIntent for the same request code is
                // returned as it is. Its extras are not refreshed with the newly built client
                // info.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, messgeid, intentmq, 0);
                Notification notification = Utility.getNotification(context, pendingIntent,
                        context.getString(R.string.gjj_feedback), message.getContent());
                NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
                managerCompat.notify("mq", messgeid, notification);
            }

        } else if ("agent_inputting_action".equals(action)) {
        } else if ("agent_change_action".equals(action)) {

        }

    }

}
