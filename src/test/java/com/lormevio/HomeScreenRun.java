/*
 * Drives the home screen end to end under Robolectric and prints what a user would see. The
 * replies server starts first, and its base URL goes into Config's system property before the
 * activity is built. The run then waits for the home refresh to end, starts each service the app
 * queued, and idles the main looper for about a second more. Last, it walks the visible view tree.
 * The server is stopped in finally, whether or not the run fails.
 */
package com.lormevio;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.funds.FundHomeActivity;
import com.lormevio.funds.R;
import com.lormevio.server.ServerStandIn;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), not one of the tests: under Robolectric, LormevioFund starts, then
 * FundHomeActivity with Config's base URL at the server stand-in on 127.0.0.1 (replies from
 * -Dfunds.replies, default stubs/replies); it prints what the home screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenRun {

    @Test
    public void run() throws Exception {
        ServerStandIn server = ServerStandIn.start(new File(System.getProperty("funds.replies", "stubs/replies")), 0);
        // Set before buildActivity, so the app's first requests already go to this server.
        System.setProperty(Config.SERVER_PROPERTY, server.getBaseUrl());
        try {
            FundHomeActivity activity = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
            RefreshLayout refresh = (RefreshLayout) activity.findViewById(R.id.refresh_layout_main);
            // Waits, for at most idleUntil's 10 seconds, until the home screen's refresh indicator
            // is off.
            TestServer.idleUntil(() -> !refresh.isRefreshing());
            // services the app started (push, update download) run as the phone would run them
            Intent service;
            // Robolectric only records startService calls, so each queued service is built here
            // and given one start command.
            while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            // A fixed one-second window lets late replies and service callbacks reach the main
            // looper; idleUntil(() -> true) idles it once per pass.
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                TestServer.idleUntil(() -> true);
                Thread.sleep(50);
            }
            System.out.println("[home screen]");
            print(activity.getWindow().getDecorView());
            if (activity.findViewById(R.id.message_hint_view).isShown()) {
                System.out.println("  (message hint dot shown)");
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Walks depth-first in child order. A hidden view skips its whole subtree, non-empty text
     * prints as is, and an image prints its content description in brackets.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
