/*
 * Robolectric tests that host FundMainToolbarFragment in a bare FragmentActivity and drive its
 * toolbar. Tapping the city title opens the city picker, and the picked city is stored and posted
 * on the event bus. The advert dialog shows once per advert version or on its button. The message
 * button asks for login until a login succeeds. The static helpers keep, host and destroyHosts are
 * also called from LoanFragmentTest: each activity they set up is recorded in HOSTS and torn down
 * after the test, so no host outlives its test.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormevio.TestServer;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.MessageDeliver;
import com.lormevio.common.BusProvider;
import com.lormevio.funds.FundMainToolbarFragment.MainToolbarMode;
import com.lormevio.ui.AdvertisingDialog;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FundMainToolbarFragmentTest {

    /**
     * Queues the replies and records the requests of the code under test; a reply must be queued
     * before the action that sends its request.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * The Robolectric application; preferences written through Utility with it are the ones the
     * fragment reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Static so LoanFragmentTest's teardown can empty the same list; it holds set-up controllers
     * in start order.
     */
    static final List<ActivityController<?>> HOSTS = new ArrayList<>();

    /** Sets up; destroyHosts() (@After) destroys it, off the static bus. */
    static <A extends Activity> A keep(ActivityController<A> host) {
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist when this returns.
        HOSTS.add(host.setup());
        return host.get();
    }

    @After
    public void tearDown() {
        destroyHosts();
    }

    /**
     * Removes each controller before destroying it, so a second call (a mid-test call followed by
     * tearDown) finds the list empty and does nothing.
     */
    static void destroyHosts() {
        while (!HOSTS.isEmpty()) {
            // Runs pause and stop before destroy, following the activity lifecycle order.
            HOSTS.remove(0).pause().stop().destroy();
        }
    }

    /**
     * commitNow adds the fragment synchronously, so getView() is non-null as soon as this returns.
     */
    static <T extends BaseFragment> T host(T fragment) {
        keep(Robolectric.buildActivity(FragmentActivity.class)).getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * The mode reaches the fragment only through the arguments built by getStartArgs.
     */
    private FundMainToolbarFragment start(MainToolbarMode mode) {
        FundMainToolbarFragment fragment = new FundMainToolbarFragment();
        fragment.setArguments(FundMainToolbarFragment.getStartArgs(mode));
        return host(fragment);
    }

    @Test
    public void cityTitleOpensThePickerAndThePickedCityIsPosted() throws Exception {
        // Seeded before the fragment starts so the title shows it as soon as the view exists.
        Utility.setSpData(context, Utility.PARAMS_USER_CITY, "北京");
        FundMainToolbarFragment fragment = start(MainToolbarMode.Default);
        assertEquals("北京", ((TextView) fragment.getView().findViewById(R.id.home_title)).getText().toString());
        fragment.getView().findViewById(R.id.home_title).performClick();
        ShadowActivity host = shadowOf(fragment.getActivity());
        // The tap starts the picker for a result; the same intent later launches the picker and is
        // handed back with the result.
        Intent pickIntent = host.getNextStartedActivityForResult().intent;
        assertEquals(CityChooseActivity.class.getName(), pickIntent.getComponent().getClassName());

        // Queued before the picker is set up, because the picker asks for its city list while it
        // opens.
        server.reply("{\"code\":1,\"results\":{\"list\":[{\"ccityname\":\"上海\",\"ccitycode\":\"3100\"},"
                + "{\"ccityname\":\"深圳\",\"ccitycode\":\"4403\"}]}}");
        CityChooseActivity picker = Robolectric.buildActivity(CityChooseActivity.class, pickIntent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        // The list fills asynchronously; waiting for two rows means the reply has been applied.
        TestServer.idleUntil(() -> list.getCount() == 2);
        // Position 1 is the second entry, so its name and code (4403) are what must be saved.
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("深圳", Utility.getCity(context));
        assertEquals("4403", Utility.getSpData(context, Utility.PARAMS_USER_CITYCODE));

        // The subscriber is registered only around receiveResult, so it collects just the event
        // caused by delivering this result.
        List<CityChangeEvent> events = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onCity(CityChangeEvent event) {
                events.add(event);
            }
        };
        BusProvider.getEventBus().register(subscriber);
        // Delivering the picker's result to the host activity is what leads the fragment to post
        // the CityChangeEvent.
        host.receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        BusProvider.getEventBus().unregister(subscriber);
        assertEquals("深圳", events.get(0).getEntity().getCcityname());

        // A second host in Gray mode; it is recorded in HOSTS like the first and destroyed after
        // the test.
        View gray = start(MainToolbarMode.Gray).getView();
        assertEquals(0xFF333333, ((TextView) gray.findViewById(R.id.home_title)).getCurrentTextColor());
        assertEquals(R.drawable.gjj_map_logo_2, iconOf(gray, R.id.home_map_img));
        assertEquals(R.drawable.gjj_message_2, iconOf(gray, R.id.home_message_img));
        assertEquals(R.drawable.gjj_advertising_2, iconOf(gray, R.id.home_advertising_img));
    }

    /**
     * Reads the resource id the view's drawable was created from, through its Robolectric shadow.
     */
    private static int iconOf(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Looks only at the most recent dialog, and is true only if it is an AdvertisingDialog still
     * showing.
     */
    private static boolean advertShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AdvertisingDialog && dialog.isShowing();
    }

    @Test
    public void advertShowsOncePerVersionAndDisplayValueAndOnTheButton() {
        Utility.setSpData(context, "appId", "a1");
        // The seeded value is treated as a JSON array: its closing bracket is cut off and a second
        // advert plus a new bracket appended, so "[A]" becomes "[A,{...}]".
        String seeded = Utility.getSpData(context, "ADVERTISING_LIST");
        Utility.setSpData(context, "ADVERTISING_LIST", seeded.substring(0, seeded.length() - 1)
                + ",{\"img\":\"http://ad.example/a.png\",\"type\":\"0\",\"target\":\"http://ad.example/a\"}]");
        // The first start shows the advert; after dismissing it, a second start shows nothing.
        start(MainToolbarMode.Default);
        assertTrue(advertShowing());
        ShadowDialog.getLatestDialog().dismiss();
        start(MainToolbarMode.Default);
        assertFalse(advertShowing());
        // Raising the version to 2 with the display flag at 0 still keeps the advert from showing
        // on start.
        Utility.setSpData(context, "ADVERTISING_VERSION", "2");
        Utility.setSpData(context, "ADVERTISING_DISPLAY", "0");
        FundMainToolbarFragment fragment = start(MainToolbarMode.Default);
        assertFalse(advertShowing());

        // The button shows the dialog whatever the version and display flag.
        fragment.getView().findViewById(R.id.home_advertising_btn).performClick();
        assertTrue(advertShowing());
        // Runs pending main-looper work so the dialog is laid out before its views are inspected.
        shadowOf(getMainLooper()).idle();
        // The dialog's content holds a ScrollView whose first child has one view per advert.
        ScrollView scroll = (ScrollView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Scrolling down is possible only when the content is taller than the visible area.
        assertTrue(scroll.canScrollVertically(1));
        ViewGroup items = (ViewGroup) scroll.getChildAt(0);
        // the second advert's http image never loads here: its placeholder shows
        assertNotNull(((ImageView) items.getChildAt(1)).getDrawable());
        // Tapping the first advert dismisses the dialog and starts its page.
        items.getChildAt(0).performClick();
        assertFalse(advertShowing());
        // the seeded advert's intent: target opens as an intent although its type is 0
        Intent loan = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(LoanWebActivity.class.getName(), loan.getComponent().getClassName());
        assertEquals("http://fund.example/down/loan/hdsq.html?cloanproid=xiaoying001", loan.getStringExtra(WebActivity.WEBPAGE_URL));
    }

    @Test
    public void messageButtonAsksForLoginAndTheLoginBoxStoresTheUser() throws Exception {
        FundMainToolbarFragment fragment = start(MainToolbarMode.Default);
        fragment.getView().findViewById(R.id.home_message_btn).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Runs the pending transaction that adds the login box fragment.
        shadowOf(getMainLooper()).idle();
        FragmentManager fm = fragment.getFragmentManager();
        View box = fm.findFragmentByTag(LoginHelper.TAG_LOGIN_BOX).getView();
        // The box must be at least 280dp wide, converted to pixels for this display.
        assertTrue(box.getWidth() >= Utility.dip2px(context, 280));
        View submit = box.findViewById(R.id.login_submit);
        submit.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) box.findViewById(R.id.login_mobile)).setText("13800000000");
        submit.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Both empty-field checks stop before any request is sent.
        assertEquals(0, server.server.getRequestCount());

        ((EditText) box.findViewById(R.id.login_password)).setText("pw");
        // A code 0 reply is a failed login whose desc is toasted.
        server.reply("{\"code\":0,\"desc\":\"密码错误\"}");
        submit.performClick();
        // The login is sent as a form body of mobile and password.
        assertEquals("mobile=13800000000&password=pw", server.takeRequest().getBody().readUtf8());
        TestServer.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        List<Intent> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // Registered before the successful login so the broadcast it sends is caught.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("MSG_LOGIN_SUCCESS"));
        server.reply("{\"code\":1,\"results\":{\"appId\":\"a1\",\"accessToken\":\"t1\"}}");
        submit.performClick();
        // Waits both for the broadcast and for the login box fragment to be removed.
        TestServer.idleUntil(() -> !broadcasts.isEmpty() && fm.findFragmentByTag(LoginHelper.TAG_LOGIN_BOX) == null);
        assertEquals("a1", Utility.getSpData(context, "appId"));
        assertEquals("t1", Utility.getSpData(context, "accessToken"));

        // Once logged in, the same button opens the message list instead of asking for login.
        fragment.getView().findViewById(R.id.home_message_btn).performClick();
        assertEquals(MyMessageActivity.class.getName(),
                shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());

        View hint = fragment.getView().findViewById(R.id.message_hint_view);
        // The assertion right after each post relies on the bus delivering on the calling thread:
        // a count of 1 shows the hint and 0 hides it.
        BusProvider.getEventBus().post(new MessageDeliver(1));
        assertEquals(View.VISIBLE, hint.getVisibility());
        BusProvider.getEventBus().post(new MessageDeliver(0));
        assertEquals(View.GONE, hint.getVisibility());
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
