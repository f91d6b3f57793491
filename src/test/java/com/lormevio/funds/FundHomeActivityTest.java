/*
 * Robolectric tests run FundHomeActivity and its FundMainFragment against a mock web server. The
 * server's dispatcher answers each request from the replies map, keyed by path without the leading
 * slash, and returns 404 for any path not in the map. A latch placed in gates holds back one path
 * so a test can check the screen while that request is still in flight. Each answered path is
 * appended to asked, so tests can check how many requests were made and in what order. Helpers
 * open a fresh activity, wait until its refresh spinner stops, and read child fragments or text by
 * view id.
 */
package com.lormevio.funds;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.TestServer;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.nets.AppStart;
import com.lormevio.push.service.CyPushService;
import com.lormevio.service.AppUpdateService;
import com.lormevio.ui.AdvertisingDialog;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.SPUtil;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, each run from the launcher. The server answers by request path. */
@RunWith(RobolectricTestRunner.class)
public class FundHomeActivityTest {

    /**
     * The rule owns the mock web server; answerByPath replaces its dispatcher before every test.
     */
    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Response body for each path. A test can overwrite an entry before opening the screen to
     * change what the app receives; the map is concurrent because the server thread reads it.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * While a path has a latch here, the dispatcher waits up to 10 seconds before answering it;
     * tests release the request by removing the latch and counting it down.
     */
    private final Map<String, CountDownLatch> gates = new ConcurrentHashMap<>();
    /**
     * A path is recorded only after its gate opens, so the order follows answers rather than
     * arrivals; copy-on-write because the server thread appends while the test thread reads.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private ActivityController<FundHomeActivity> controller;

    @Before
    public void answerByPath() {
        // Both location permissions are granted so the home screen's location lookup can run in
        // the city tests.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Utility.setSpData(app, AppStart.ADVERTISING_DISPLAY, "0");
        // Default replies all carry code 1. They supply one account with balance 100.00, one news
        // row titled 新闻一, and one supported city, 杭州, with code 0571.
        replies.put("start", "{\"code\":1,\"results\":{\"app\":{},\"config\":{}}}");
        replies.put("home_new", "{\"code\":1,\"results\":{\"accountList\":[{\"businessType\":0,\"balance\":\"100.00\"}]}}");
        replies.put("policy_news", "{\"code\":1,\"results\":{\"data\":[{\"ntitle\":\"新闻一\"}],\"page\":{}}}");
        replies.put("support_cities", "{\"code\":1,\"results\":{\"list\":[{\"ccityname\":\"杭州\",\"ccitycode\":\"0571\"}]}}");
        server.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The recorded path begins with a slash, so "/home_new" becomes the key
                // "home_new".
                String path = request.getPath().substring(1);
                CountDownLatch gate = gates.get(path);
                if (gate != null) {
                    // The wait is bounded and its result is ignored, so a latch left closed delays
                    // the answer by 10 seconds instead of hanging the test.
                    gate.await(10, TimeUnit.SECONDS);
                }
                asked.add(path);
                String body = replies.get(path);
                // A path with no reply gets a 404, which exercises the app's failure handling
                // rather than a hang.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
    }

    @After
    public void reset() {
        close();
        // These statics outlive the activity, so they are reset to let the next test start from
        // home type 0 with no cached user data.
        LormevioFund.sHomeFragmentType = 0;
        NetEntryHelper.homeGjjUserData = null;
    }

    private void close() {
        if (controller != null) {
            // Runs the lifecycle down in order so the earlier activity is torn down before another
            // is built.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Only one activity exists at a time. setup drives it to resumed and visible; the first
     * fragment is cast to FundMainFragment, and settle waits for its first load.
     */
    private FundMainFragment open() throws Exception {
        close();
        controller = Robolectric.buildActivity(FundHomeActivity.class).setup();
        FundMainFragment home = (FundMainFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        settle();
        return home;
    }

    private void settle() throws Exception {
        RefreshLayout refresh = (RefreshLayout) controller.get().findViewById(R.id.refresh_layout_main);
        // The first load counts as finished once the main refresh layout stops refreshing.
        TestServer.idleUntil(() -> !refresh.isRefreshing());
    }

    private static Fragment child(FundMainFragment home, int containerId) {
        return home.getChildFragmentManager().findFragmentById(containerId);
    }

    /**
     * Number of answered requests for a path, used to prove a reload happened exactly once or not
     * at all.
     */
    private int count(String path) {
        return Collections.frequency(asked, path);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        // Searches the whole decor view, so ids from any child fragment are found.
        return text(controller.get().getWindow().getDecorView(), id);
    }

    @Test
    public void eachHomeTypeBuildsItsChildrenInTheirModes() throws Exception {
        // Default home type 0: each container holds its fragment, and the balance shows the seeded
        // 100.00.
        FundMainFragment home = open();
        assertTrue(child(home, R.id.toolbar_fragment_containor) instanceof FundMainToolbarFragment);
        assertTrue(child(home, R.id.top_fragment_containor) instanceof FundMainBalanceFragment);
        assertTrue(child(home, R.id.entrys_fragment_containor) instanceof FundMainEntrysFragment);
        assertTrue(child(home, R.id.news_fragment_containor) instanceof FundMainNewsFragment);
        assertTrue(child(home, R.id.banner_fragment_containor) instanceof NormalBannerFragment);
        assertEquals("100.00", text(R.id.home_balance_amount));
        // the seeded second banner's http image never loads here: its placeholder shows
        ArrayList<View> banners = new ArrayList<>();
        // The content-description flag matches the banner by its description; get(0) fails if no
        // banner carries it.
        controller.get().getWindow().getDecorView().findViewsWithText(banners, "交行信用卡申请", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertNotNull(((ImageView) banners.get(0)).getDrawable());

        // Type 1 re-reads the entry info for that type and clears the cached user data so the
        // screen loads it again.
        LormevioFund.sHomeFragmentType = 1;
        AppStart.initEntryInfo(app);
        NetEntryHelper.homeGjjUserData = null;
        home = open();
        assertTrue(child(home, R.id.top_fragment_containor) instanceof NormalBannerFragment);
        assertTrue(child(home, R.id.news_fragment_containor) instanceof FundMainNewsFragment);
        assertNull(child(home, R.id.banner_fragment_containor));
        View banner = child(home, R.id.top_fragment_containor).getView().findViewById(R.id.home_banner);
        // With type 1 the banner sits in the top container at the activity's default top height.
        assertEquals(FundHomeActivity.getTopFragmentDefaultHeight(controller.get()), banner.getLayoutParams().height);
        TextView secondEntry = (TextView) ((ViewGroup) child(home, R.id.entrys_fragment_containor).getView())
                .getChildAt(1).findViewById(R.id.home_entry_title);
        assertEquals("查社保", secondEntry.getText().toString());
        assertEquals(app.getResources().getColor(R.color.gjj_entry_color_2), secondEntry.getCurrentTextColor());
        // Waits until the type-1 screen has filled the cached user data before switching type.
        TestServer.idleUntil(() -> NetEntryHelper.homeGjjUserData != null);

        // Type 2 shows the balance on top, has no news container, and the banner carries the tile
        // margin on its left.
        LormevioFund.sHomeFragmentType = 2;
        home = open();
        assertTrue(child(home, R.id.top_fragment_containor) instanceof FundMainBalanceFragment);
        assertNull(child(home, R.id.news_fragment_containor));
        banner = child(home, R.id.banner_fragment_containor).getView().findViewById(R.id.home_banner);
        int margin = app.getResources().getDimensionPixelSize(R.dimen.gjj_home_banner_tile_margin);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) banner.getLayoutParams()).leftMargin);
    }

    @Test
    public void pullLoadsTopThenNewsAndLoginOrAccountEventsForceTheTop() throws Exception {
        // Holding home_new keeps the top refresh in flight, so the loading toast and the spinner
        // can be checked.
        gates.put("home_new", new CountDownLatch(1));
        controller = Robolectric.buildActivity(FundHomeActivity.class).setup();
        RefreshLayout refresh = (RefreshLayout) controller.get().findViewById(R.id.refresh_layout_main);
        shadowOf(getMainLooper()).idle();
        refresh.autoRefresh();
        shadowOf(getMainLooper()).idle();
        assertEquals("加载中...", ShadowToast.getTextOfLatestToast());
        assertTrue(refresh.isRefreshing());
        // The latch is removed before it is counted down, so later home_new requests pass straight
        // through.
        gates.remove("home_new").countDown();
        settle();
        // Compares first occurrences: the first news request is answered only after the first home
        // request.
        assertTrue(asked.indexOf("home_new") < asked.indexOf("policy_news"));
        assertEquals("新闻一", text(R.id.notice_subtitle));

        int homeCalls = count("home_new");
        // Each of the three broadcasts must cause exactly one more home_new request. settle
        // between them keeps one refresh from overlapping the next.
        for (String action : new String[]{FundMainFragment.HOME_REFRESH_BCAST, "MSG_LOGIN_SUCCESS", "ACTION_GJJ_LOGIN_SUCCESS"}) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
            // A fresh final copy is needed for the lambda.
            int expected = ++homeCalls;
            TestServer.idleUntil(() -> count("home_new") == expected);
            settle();
        }
        // After an account change, 1900 ms of looper time plus 300 ms of real time for a stray
        // request to arrive show no new home_new. One more 100 ms step brings it, so the reload is
        // posted with a delay between 1900 and 2000 ms.
        BusProvider.getEventBus().post(new ChangeAccountEvent());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        Thread.sleep(300);
        assertEquals(homeCalls, count("home_new"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        int expected = homeCalls + 1;
        TestServer.idleUntil(() -> count("home_new") == expected);
    }

    @Test
    public void startReplyStartsPushAndReplacesOnlyNewerLists() throws Exception {
        // This start reply sets a chat URL pointing at message_state, msgControl 1, entry list
        // version 12 with one entry, and banner list version 5 with no items. Its advertising
        // config has display 1 and one item.
        replies.put("start", "{\"code\":1,\"results\":{\"app\":{},\"config\":{\"chatUrl\":\"message_state\",\"msgControl\":1,"
                + "\"entryVersion\":12,\"entryList\":[{\"type\":0,\"title\":\"新入口\",\"img\":\"res://gjj_extract\"}],"
                + "\"bannerVersion\":5,\"bannerList\":[]},\"activityConfig\":{\"advertisingVersion\":2,\"advertisingDisplay\":1,"
                + "\"advertisingList\":[{\"type\":0,\"img\":\"res://gjj_home_ad\",\"target\":\"http://ad.example\"}]}}}");
        replies.put("message_state", "{\"code\":1,\"results\":{\"msgState\":1}}");
        FundMainFragment home = open();
        // Waiting for entry version 12 to be stored shows the start reply has been handled.
        TestServer.idleUntil(() -> "12".equals(Utility.getSpData(app, AppStart.ENTRY_VERSION)));
        assertEquals("1", Utility.getSpData(app, AppStart.ONLINE_SERVICE_TYPE));
        ViewGroup grid = (ViewGroup) child(home, R.id.entrys_fragment_containor).getView();
        // The newer entry list replaces the grid, leaving the single entry 新入口.
        assertEquals(1, grid.getChildCount());
        assertEquals("新入口", text(grid.getChildAt(0), R.id.home_entry_title));
        // The stored banner version remains 11 rather than taking the reply's 5, so the empty,
        // older banner list is not applied.
        assertEquals("11", Utility.getSpData(app, AppStart.BANNER_VERSION));
        Dialog advert = ShadowDialog.getLatestDialog();
        assertTrue(advert instanceof AdvertisingDialog && advert.isShowing());

        // Handling the start reply started CyPushService. The test starts it by hand; the service
        // asks message_state, and msgState 1 makes the message hint visible.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(CyPushService.class.getName(), push.getComponent().getClassName());
        Robolectric.buildService(CyPushService.class, push).create().startCommand(0, 1);
        View hint = controller.get().findViewById(R.id.message_hint_view);
        TestServer.idleUntil(() -> hint.getVisibility() == View.VISIBLE);

        advert.dismiss();
        // The second start reply has an empty config: no new advert appears, the push service
        // stops itself, and message_state is still asked only once.
        replies.put("start", "{\"code\":1,\"results\":{\"app\":{},\"config\":{}}}");
        open();
        // Waits for the second start request before checking that no new dialog appeared.
        TestServer.idleUntil(() -> count("start") == 2);
        shadowOf(getMainLooper()).idle();
        assertSame(advert, ShadowDialog.getLatestDialog());
        // no chat URL: the push service asks nothing and stops
        push = shadowOf(app).getNextStartedService();
        assertTrue(shadowOf(Robolectric.buildService(CyPushService.class, push).create().startCommand(0, 2).get()).isStoppedBySelf());
        assertEquals(1, count("message_state"));
    }

    @Test
    public void updatePromptShowsOnceADayOrDownloadsOnWifiAndWaitsWhileStopped() throws Exception {
        replies.put("start", "{\"code\":1,\"results\":{\"app\":{\"appVersion\":\"9.9.9\",\"content\":\"新功能\","
                + "\"upgradeUrl\":\"http://u.example/a.apk\"},\"config\":{}}}");
        // Holding start until the activity is paused and stopped shows that the version is saved
        // while no dialog opens.
        gates.put("start", new CountDownLatch(1));
        controller = Robolectric.buildActivity(FundHomeActivity.class).setup();
        controller.pause().stop();
        gates.remove("start").countDown();
        TestServer.idleUntil(() -> "9.9.9".equals(Utility.getSpData(app, AppStart.UPGRADE_VERSION)));
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // After restart and resume with this flag set, the update prompt opens and
        // CHECK_UPDATE_TIME is stored as a 10-character value.
        SPUtil.putBoolean(app, "APP_UPDATE_SUCCESS", true);
        controller.restart().resume();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof AlertDialog && update.isShowing());
        assertEquals(Utility.getSpData(app, AppStart.CHECK_UPDATE_TIME).length(), 10);
        update.dismiss();
        // Another resume after dismissal shows nothing new while CHECK_UPDATE_TIME keeps that
        // value.
        controller.pause().resume();
        assertSame(update, ShadowDialog.getLatestDialog());

        // With the flag off, the check time cleared and Wi-Fi as the active network, resume starts
        // AppUpdateService and shows no prompt.
        shadowOf(app).clearStartedServices();
        SPUtil.putBoolean(app, "APP_UPDATE_SUCCESS", false);
        Utility.setSpData(app, AppStart.CHECK_UPDATE_TIME, "");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        controller.pause().resume();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), download.getComponent().getClassName());
        assertSame(update, ShadowDialog.getLatestDialog());
    }

    /** Geocoder's answer under Robolectric: the city set here */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Written by locate on the test thread and read by the shadow, which may run on another
         * thread.
         */
        static volatile String city;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }

    /**
     * The coordinates do not matter, because the shadow geocoder returns the configured city for
     * any fix.
     */
    private void locate(String city) {
        CityGeocoder.city = city;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2);
        fix.setLongitude(120.1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void locatedCityAsksToSwitchOnlyWhenSupportedAndNew() throws Exception {
        // The saved city 北京 differs from the located 杭州, which support_cities lists, so the screen
        // asks whether to switch.
        Utility.setSpData(app, Utility.PARAMS_USER_CITY, "北京");
        open();
        locate("杭州");
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clearing asked counts only requests made after the switch is confirmed.
        asked.clear();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming stores 杭州's code 0571 from support_cities, retitles the screen, and reloads
        // the news once.
        assertEquals("0571", Utility.getSpData(app, Utility.PARAMS_USER_CITYCODE));
        assertEquals("杭州", text(R.id.home_title));
        settle();
        assertEquals(1, count("policy_news"));

        // With the last located city cleared, locating 杭州 again saves it as LAST_LOCATION_CITY.
        Utility.setSpData(app, "LAST_LOCATION_CITY", "");
        open();
        locate("杭州");
        TestServer.idleUntil(() -> "杭州".equals(Utility.getSpData(app, "LAST_LOCATION_CITY")));
        open();
        asked.clear();
        // 苏州 is not in support_cities: the list is asked once and no new dialog appears, so the
        // latest dialog is still the first one.
        locate("苏州");
        TestServer.idleUntil(() -> count("support_cities") == 1);
        shadowOf(getMainLooper()).idle();
        assertSame(ask, ShadowDialog.getLatestDialog());
    }

    @Test
    public void toolbarCityChangeReloadsNewsAndPullingNewsUpOpensPolicyNews() throws Exception {
        FundMainFragment home = open();
        asked.clear();
        // A city change updates the title and clears the news rows at once; after settling, one
        // news request refills one row.
        Utility.setSpData(app, Utility.PARAMS_USER_CITY, "上海");
        BusProvider.getEventBus().post(new CityChangeEvent(null));
        assertEquals("上海", text(R.id.home_title));
        assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.gjj_location_list)).getChildCount());
        settle();
        assertEquals(1, count("policy_news"));
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.gjj_location_list)).getChildCount());

        // a top refresh that ends while the news still loads leaves the spinner on until the news is in
        gates.put("policy_news", new CountDownLatch(1));
        // The city change starts a news load held by the gate, and the broadcast starts a top
        // refresh.
        BusProvider.getEventBus().post(new CityChangeEvent(null));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(FundMainFragment.HOME_REFRESH_BCAST));
        FundMainBalanceFragment top = (FundMainBalanceFragment) child(home, R.id.top_fragment_containor);
        // Waits until the top request is answered and the top fragment reports its token canceled;
        // the short sleep and idle let its completion run before the spinner is checked.
        TestServer.idleUntil(() -> count("home_new") == 1 && top.getTokenIsCanceled());
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        assertTrue(((RefreshLayout) controller.get().findViewById(R.id.refresh_layout_main)).isRefreshing());
        gates.remove("policy_news").countDown();
        settle();
        // Releasing the gate lets the news finish, and the spinner stops; the news path has now
        // been answered twice.
        assertEquals(2, count("policy_news"));

        View stretch = controller.get().findViewById(R.id.gjj_content_scrollview);
        // A large scroll offset takes the content to its end before the drag.
        stretch.scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        // Drags up 300 px, from y 400 to 100, within 100 ms of event time, then lifts; this opens
        // PolicyNewsActivity.
        stretch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        stretch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        stretch.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PolicyNewsActivity.class.getName(), next.getComponent().getClassName());
    }
}
