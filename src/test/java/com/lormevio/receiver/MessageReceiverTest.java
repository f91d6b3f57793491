/*
 * Feeds chat messages through MQMessageManager and checks the notification posted for each one.
 * The notification is tagged "mq", uses the conversation id as its id, and opens
 * MQConversationActivity with the stored group id and the cached nickname as the client name. The
 * top task reported by ActivityManager decides whether the conversation screen is in front; while
 * it is, no notification is posted.
 */
package com.lormevio.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lormevio.utils.Utility;
import com.meiqia.core.MQMessageManager;
import com.meiqia.core.bean.MQMessage;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets the top task, pushes the message, then idles the main looper so delivery and the
     * notification finish before the asserts.
     */
    private void receive(String topActivity, long msgId, long conversationId, String content) {
        setTopActivity(topActivity);
        MQMessageManager.getInstance(context).receiveMessage(new MQMessage(msgId, conversationId, content));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setTopActivity(String topActivity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A null name stands for an empty task list rather than a task with no top activity.
        task.topActivity = topActivity == null ? null : new ComponentName(context.getPackageName(), topActivity);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(topActivity == null ? Collections.emptyList() : Collections.singletonList(task));
    }

    @Test
    public void newMessageNotifiesUnlessTheConversationIsInFront() {
        Utility.setSpData(context, "mqgid", "g7");
        Utility.setSpData(context, "LOCAL_USER_NICKNAME", "小王");
        receive("com.lormevio.funds.FundHomeActivity", 1, 42, "您好，请问有什么可以帮您？");

        ShadowNotificationManager nm = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is looked up by tag "mq" and conversation id 42, not by message id.
        Notification notification = nm.getNotification("mq", 42);
        assertEquals("在线客服", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您好，请问有什么可以帮您？", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MQConversationActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("g7", opens.getStringExtra(MQConversationActivity.GROUP_ID));
        assertEquals("小王", ((Map<?, ?>) opens.getSerializableExtra(MQConversationActivity.CLIENT_INFO)).get("name"));

        // a newer message replaces the conversation's notification
        receive("com.lormevio.funds.FundHomeActivity", 2, 42, "还在吗？");
        // Message 2 belongs to the same conversation 42, so it replaces the first notification and
        // the count stays at 1.
        assertEquals(1, nm.size());
        assertEquals("还在吗？", nm.getNotification("mq", 42).extras.getString(Notification.EXTRA_TEXT));

        // without a stored group, the default one
        Utility.setSpData(context, "mqgid", null);
        receive("com.lormevio.funds.FundHomeActivity", 3, 44, "您的问题已记录");
        assertEquals(MessageReceiver.DEFAULT_MQ_GROUPKEY, shadowOf(nm.getNotification("mq", 44).contentIntent)
                .getSavedIntent().getStringExtra(MQConversationActivity.GROUP_ID));

        // the conversation screen in front: none
        receive(MQConversationActivity.class.getName(), 4, 43, "在的");
        // Conversation 43 arrives while its screen is in front, so nothing is posted for it.
        assertNull(nm.getNotification("mq", 43));

        // the other two chat actions do nothing
        setTopActivity("com.lormevio.funds.FundHomeActivity");
        for (String action : new String[]{"agent_inputting_action", "agent_change_action"}) {
            // setPackage makes each broadcast explicit to this app's receivers.
            context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra("msgId", "4"));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only the notifications for conversations 42 and 44 remain, so the two actions posted
        // none.
        assertEquals(2, nm.size());

        // no task in the recent list: the conversation is not in front
        receive(null, 5, 45, "收到");
        // An empty task list counts as the conversation not being in front, so conversation 45
        // gets a notification.
        assertEquals("收到", nm.getNotification("mq", 45).extras.getString(Notification.EXTRA_TEXT));
    }
}
