package com.lormevio.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lormevio.busevents.MessageDeliver;
import com.lormevio.common.BusProvider;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Utility;

import org.json.JSONObject;

/**
 * Asks the chat URL for the unread-message state and posts it on the bus as MessageDeliver
 * (state 1: there are messages to show). Without a chat URL it asks nothing and stops.
 */
public class CyPushService extends Service {

    private static final String PARAM_CHAT_URL = "PARAM_CHAT_URL";

    public static void startCyMessage(Context context, String chatUrl) {
        Intent intent = new Intent(context, CyPushService.class);
        intent.putExtra(PARAM_CHAT_URL, chatUrl);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent is handled like a missing URL.
        String chatUrl = intent == null ? null : intent.getStringExtra(PARAM_CHAT_URL);
        if (TextUtils.isEmpty(chatUrl)) {
            // stopSelf(startId) stops the service only if no later start came in, so overlapping
            // checks each run to the end.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        OkhttpUtils.postRequest(this, Utility.fillUrlEx(chatUrl), null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // Only code 1 posts an event; on failure nothing is posted but the service still
                // stops.
                if (result.getCode() == 1) {
                    JSONObject results = result.getResult().optJSONObject("results");
                    // Missing results count as state 0, which is still posted.
                    int state = results == null ? 0 : results.optInt("msgState");
                    BusProvider.getEventBus().post(new MessageDeliver(state));
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
