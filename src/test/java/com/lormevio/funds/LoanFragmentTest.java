/*
 * Tests for LoanFragment: cached product lists render as soon as it opens, and the refresh run on
 * open and on pull replaces the lists, the caches and the banner from the loan config reply.
 * Tapping a product sends a count request and opens its page, or asks for login first. The home
 * activity refreshes its loan page when that tab is focused, until a load succeeds. Hosting reuses
 * FundMainToolbarFragmentTest's helpers, and its destroyHosts runs after each test.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.TestServer;
import com.lormevio.data.LoanOrgsData;
import com.lormevio.ui.PullRefreshLayout.PullZoomRefreshLayout;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoanFragmentTest {

    /**
     * One vip product: its range "20;万" splits on ";" into amount and unit, its tag string into
     * two tags, and isLogin "1" makes a tap ask for login when no appId is stored.
     */
    static final String PRO = "[{\"cloanProId\":\"p1\",\"cloanProName\":\"专享贷\",\"clogo\":\"res://gjj_circle_dot_red\","
            + "\"iapplyNum\":12,\"cmoneyRange\":\"20;万\",\"crate\":\"月息0.5%\",\"ctag\":\"快;免抵押\",\"isLogin\":\"1\","
            + "\"iservice\":0,\"itargetType\":1}]";
    /**
     * One general product whose range has no separator, so the unit is empty; its chref is the
     * page a tap opens.
     */
    static final String NORMAL = "[{\"cloanProId\":\"n1\",\"cloanProName\":\"普通贷\",\"cmoneyRange\":\"5000\","
            + "\"imonthMoney\":\"300\",\"isLogin\":\"0\",\"iservice\":1,\"chref\":\"http://loan.example/n1\"}]";
    /**
     * The path suffix of the loan config request, also the key for the per-path replies.
     */
    static final String LOAN = "loan_orgs_config";
    /**
     * A success reply carrying both lists, used to load both tabs.
     */
    static final String BOTH = "{\"code\":1,\"vipLoanPro\":" + PRO + ",\"generalLoanPro\":" + NORMAL + "}";

    @Rule
    public TestServer server = new TestServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FundMainToolbarFragmentTest.destroyHosts();
    }

    /**
     * Runs before each test, so every fragment starts with a one-image local banner.
     */
    @Before
    public void localBanner() {
        Utility.setSpData(context, LoanFragment.LOAN_BANNER_LIST, "[{\"img\":\"res://gjj_circle_dot_grey\"}]");
    }

    private static View find(LoanFragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the refresh the page runs (on open or on pull) to end. */
    static void refreshed(LoanFragment fragment) throws Exception {
        // The cast relies on the layout being a PullZoomRefreshLayout.
        PullZoomRefreshLayout refresh = (PullZoomRefreshLayout) find(fragment, R.id.refresh_layout);
        TestServer.idleUntil(() -> !refresh.isRefreshing());
    }

    /** Drags the list down by 300 px and lets go. */
    private static void pull(LoanFragment fragment) throws Exception {
        View refresh = find(fragment, R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {100, 150, 400, 400};
        for (int i = 0; i < actions.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
        }
        assertTrue(((SwipeRefreshLayout) refresh).isRefreshing());
        // The spinner's move-into-place animation ends by calling the listener; Robolectric does not
        // run that view animation, so the test calls the listener as its end would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /**
     * Returns the resource id of the dot's background, through its shadow.
     */
    private static int dot(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void cachedListsShowAtOnce() {
        Utility.setSpData(context, LoanFragment.LOCAL_LOAN_PRO_LIST, PRO);
        // Appends a second general product whose range "8;" ends with the separator.
        Utility.setSpData(context, LoanFragment.LOCAL_LOAN_NORMAL_LIST, NORMAL.replace("}]", "},{\"cmoneyRange\":\"8;\"}]"));
        // No reply is queued; the assertions run right after hosting and check what the cached
        // lists produced.
        LoanFragment fragment = FundMainToolbarFragmentTest.host(new LoanFragment());
        LinearLayout pro = (LinearLayout) find(fragment, R.id.loan_orgs_pro_layout);
        LinearLayout normal = (LinearLayout) find(fragment, R.id.loan_orgs_normal_layout);
        ViewGroup tabs = (ViewGroup) find(fragment, R.id.loan_switch_title);

        View row = pro.getChildAt(0);
        assertNotNull(((ImageView) row.findViewById(R.id.loan_orgs_logo)).getDrawable());
        assertEquals("专享贷", text(row, R.id.loan_orgs_name));
        assertEquals("12", text(row, R.id.loan_orgs_user_count));
        assertEquals("20", text(row, R.id.loan_orgs_high_amount));
        assertEquals("万", text(row, R.id.loan_orgs_high_amount_unit));
        assertEquals("月息0.5%", text(row, R.id.loan_orgs_high_amount_tip));
        // A vip row hides the monthly block; a general row hides its tags.
        assertEquals(View.GONE, row.findViewById(R.id.loan_orgs_month_amount_layout).getVisibility());
        LinearLayout tags = (LinearLayout) row.findViewById(R.id.loan_orgs_tag_layout);
        assertEquals(2, tags.getChildCount());
        assertEquals("免抵押", ((TextView) tags.getChildAt(1)).getText().toString());
        row = normal.getChildAt(0);
        assertEquals("5000", text(row, R.id.loan_orgs_high_amount));
        assertEquals("", text(row, R.id.loan_orgs_high_amount_unit));
        // With no rate, a general row's tip shows fixed text.
        assertEquals("贷款额度", text(row, R.id.loan_orgs_high_amount_tip));
        assertEquals("300", text(row, R.id.loan_orgs_month_amount));
        assertEquals(View.GONE, row.findViewById(R.id.loan_orgs_tag_layout).getVisibility());
        // a range that ends with the separator: no unit
        assertEquals("8", text(normal.getChildAt(1), R.id.loan_orgs_high_amount));
        assertEquals("", text(normal.getChildAt(1), R.id.loan_orgs_high_amount_unit));

        // With both lists non-empty the tabs show, the first is selected and only the vip list is
        // visible.
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals(View.VISIBLE, pro.getVisibility());
        assertEquals(View.GONE, normal.getVisibility());
        assertEquals(View.GONE, find(fragment, R.id.loan_orgs_empty_view).getVisibility());
        tabs.getChildAt(1).performClick();
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals(View.GONE, pro.getVisibility());
        assertEquals(View.VISIBLE, normal.getVisibility());
    }

    @Test
    public void refreshOnOpenAndOnPull() throws Exception {
        Utility.setSpData(context, LoanFragment.LOCAL_LOAN_PRO_LIST, PRO);
        // Only the general list comes back, with a banner of version 2 and two images.
        server.reply("{\"code\":1,\"banner\":{\"bannerVersion\":2,\"bannerImg\":[{\"img\":\"res://gjj_circle_dot_red\"},"
                + "{\"img\":\"res://gjj_circle_dot_grey\"}]},\"generalLoanPro\":" + NORMAL + "}");
        LoanFragment fragment = FundMainToolbarFragmentTest.host(new LoanFragment());
        refreshed(fragment);
        assertTrue(server.takeRequest().getPath().endsWith(LOAN));
        // The vip cache is emptied because the reply has no vip list, and with one list left the
        // tabs and the vip layout hide.
        assertEquals("", Utility.getSpData(context, LoanFragment.LOCAL_LOAN_PRO_LIST));
        assertTrue(Utility.getSpData(context, LoanFragment.LOCAL_LOAN_NORMAL_LIST).contains("普通贷"));
        assertEquals(View.GONE, find(fragment, R.id.loan_switch_title).getVisibility());
        assertEquals(View.GONE, find(fragment, R.id.loan_orgs_pro_layout).getVisibility());
        assertEquals("普通贷", text(((ViewGroup) find(fragment, R.id.loan_orgs_normal_layout)).getChildAt(0), R.id.loan_orgs_name));

        // The banner version from the reply is stored.
        assertEquals("2", Utility.getSpData(context, LoanFragment.LOAN_BANNER_VERSION));
        ViewPager banner = (ViewPager) find(fragment, R.id.loan_banner);
        ViewGroup dots = (ViewGroup) find(fragment, R.id.loan_banner_dots);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // The dot of the current page is red, the others grey.
        assertEquals(R.drawable.gjj_circle_dot_red, dot(dots.getChildAt(0)));
        assertEquals(R.drawable.gjj_circle_dot_grey, dot(dots.getChildAt(1)));
        // After 3 seconds the banner has moved to page 1 and the red dot follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, banner.getCurrentItem());
        assertEquals(R.drawable.gjj_circle_dot_red, dot(dots.getChildAt(1)));

        // Code 0 clears the general cache and shows the empty view; an empty image list at the
        // same version leaves the two pages.
        server.reply("{\"code\":0,\"banner\":{\"bannerVersion\":2,\"bannerImg\":[]}}");
        pull(fragment);
        refreshed(fragment);
        assertEquals("", Utility.getSpData(context, LoanFragment.LOCAL_LOAN_NORMAL_LIST));
        assertEquals(View.VISIBLE, find(fragment, R.id.loan_orgs_empty_view).getVisibility());
        assertEquals(2, banner.getAdapter().getCount());

        // A failure code toasts its desc, or a fixed message when the reply has none.
        server.reply("{\"code\":3,\"desc\":\"系统维护\"}");
        pull(fragment);
        refreshed(fragment);
        assertEquals("系统维护", ShadowToast.getTextOfLatestToast());
        server.reply("{\"code\":3}");
        pull(fragment);
        refreshed(fragment);
        assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
        // One request on open and one for each of the three pulls.
        assertEquals(4, server.server.getRequestCount());

        // the banner stops turning with its view
        int shown = banner.getCurrentItem();
        // Destroying the host must stop the turning; tearDown's later destroyHosts then finds
        // nothing left.
        FundMainToolbarFragmentTest.destroyHosts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, banner.getCurrentItem());
    }

    @Test
    public void aProductTapCountsAndOpensItsPage() throws Exception {
        server.reply(BOTH);
        LoanFragment fragment = FundMainToolbarFragmentTest.host(new LoanFragment());
        refreshed(fragment);
        // Drains the open request so the next takeRequest returns the count request.
        server.takeRequest();
        View proRow = ((ViewGroup) find(fragment, R.id.loan_orgs_pro_layout)).getChildAt(0);
        View normalRow = ((ViewGroup) find(fragment, R.id.loan_orgs_normal_layout)).getChildAt(0);

        // Answers the count request a tap sends; its desc is toasted after the page has opened.
        server.reply("{\"code\":0,\"desc\":\"今日申请已满\"}");
        // A general row opens its page at once, titled with its name, and counts the tap by
        // product id.
        normalRow.performClick();
        Intent web = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(LoanWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("普通贷", web.getStringExtra(WebActivity.WEBPAGE_TITLE));
        assertEquals("http://loan.example/n1", web.getStringExtra(WebActivity.WEBPAGE_URL));
        assertEquals("loanProductId=n1", server.takeRequest().getBody().readUtf8());
        TestServer.idleUntil(() -> "今日申请已满".equals(ShadowToast.getTextOfLatestToast()));

        // A vip row with no appId stored shows the login toast and box and sends no request, so
        // the count stays at 2.
        proRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNotNull(fragment.getFragmentManager().findFragmentByTag(LoginHelper.TAG_LOGIN_BOX));
        assertEquals(2, server.server.getRequestCount());

        // A stored appId counts as logged in; the code 2 reply gets the fixed failure toast.
        Utility.setSpData(context, "appId", "u1");
        server.reply("{\"code\":2}");
        proRow.performClick();
        // The vip product opens its intro, passing the whole product.
        Intent intro = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(LoanIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("p1", ((LoanOrgsData) intro.getSerializableExtra("LOAN_PRODUCT")).getCloanProId());
        assertEquals("loanProductId=p1", server.takeRequest().getBody().readUtf8());
        TestServer.idleUntil(() -> "网络不给力，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theLauncherLoanPageRefreshesOnFocusUntilLoaded() throws Exception {
        // Replies by path, so every request the home activity sends is answered; concurrent
        // because the test changes it while the server reads it.
        Map<String, String> replies = new ConcurrentHashMap<>();
        replies.put(LOAN, "{\"code\":3,\"desc\":\"维护中\"}");
        Map<String, List<String>> sent = server.answerByPath(replies);
        // Kept so the @After teardown destroys the home activity.
        FundHomeActivity home = FundMainToolbarFragmentTest.keep(Robolectric.buildActivity(FundHomeActivity.class));
        LoanFragment fragment = null;
        // Picks the LoanFragment among the pages the activity added.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof LoanFragment) {
                fragment = (LoanFragment) page;
            }
        }
        // The loan request sent on open gets code 3, so the page is not yet loaded.
        TestServer.idleUntil(() -> sent.containsKey(LOAN));
        List<String> loanAsked = sent.get(LOAN);
        refreshed(fragment);

        // Swapped before the tab tap so the refresh on focus gets the full reply.
        replies.put(LOAN, BOTH);
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.home_tabs);
        assertEquals("贷款", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        TestServer.idleUntil(() -> loanAsked.size() == 2);
        refreshed(fragment);
        assertEquals("专享贷", text(((ViewGroup) find(fragment, R.id.loan_orgs_pro_layout)).getChildAt(0), R.id.loan_orgs_name));

        // Once loaded, leaving the tab and coming back sends no further request: the count stays
        // at 2 after a second.
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, loanAsked.size());
    }
}
