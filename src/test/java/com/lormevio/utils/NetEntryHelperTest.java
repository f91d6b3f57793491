/*
 * Tests NetEntryHelper.executeEntryAction on home entries decoded from JSON into
 * GjjHomeEntryItemData. A type 1 entry is expected to start the activity named in an intent: URI,
 * and a type 0 entry to open WebActivity with its title and URL. An unknown activity gives a toast
 * instead. When logincheck is set and the stored appId is empty, the login dialog fragment is
 * expected instead of any start. The cases share one activity and run in order, so the
 * shared-preference appId set before a case holds for the cases after it.
 */
package com.lormevio.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.funds.MyMessageActivity;
import com.lormevio.funds.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetEntryHelperTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private void run(String json) {
        // The JSON is decoded with JsonUtil. The activity's support FragmentManager is passed
        // along because the login box is added to it.
        GjjHomeEntryItemData item = JsonUtil.decode(json, GjjHomeEntryItemData.class);
        NetEntryHelper.executeEntryAction(activity, activity.getSupportFragmentManager(), item);
    }

    @Test
    public void entriesOpenTheirTargetsOrTheLoginBoxOrAToast() {
        Context context = activity;
        ShadowActivity shadow = shadowOf(activity);
        // A nonempty appId is what lets the logincheck 1 entry below start its target.
        Utility.setSpData(context, "appId", "a1");
        run("{\"type\":1,\"logincheck\":1,\"title\":\"消息\","
                + "\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.MyMessageActivity;i.PARAM_TYPE=1;end\"}");
        Intent started = shadow.getNextStartedActivity();
        assertEquals(MyMessageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(context.getPackageName(), started.getComponent().getPackageName());
        assertEquals(1, started.getIntExtra("PARAM_TYPE", 0));

        run("{\"type\":0,\"logincheck\":0,\"title\":\"找新房\",\"target\":\"http://m.estate.example\"}");
        started = shadow.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("找新房", started.getStringExtra(WebActivity.WEBPAGE_TITLE));
        assertEquals("http://m.estate.example", started.getStringExtra(WebActivity.WEBPAGE_URL));

        run("{\"type\":1,\"logincheck\":0,\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.NoSuchActivity;end\"}");
        assertNull(shadow.getNextStartedActivity());
        // An intent: target whose class is not found starts nothing and is expected to give the
        // "not supported" toast.
        assertEquals("暂不支持该功能", ShadowToast.getTextOfLatestToast());

        Utility.setSpData(context, "appId", "");
        // logincheck given as the string "1" is expected to count the same as the number 1. With
        // appId now empty, the entry opens the login box instead of WebActivity.
        run("{\"type\":0,\"logincheck\":\"1\",\"title\":\"查社保\",\"target\":\"http://x.example\"}");
        // The looper is idled so the fragment transaction that adds the login box has run before
        // it is looked up by tag.
        shadowOf(getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivity());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LoginHelper.TAG_LOGIN_BOX));
    }
}
