/*
 * Robolectric tests host FundMainNewsFragment on its own, call its doAction on a worker thread as
 * the home screen does, and check the request body it sends, the rows it builds, and what each row
 * opens. A stub main fragment captures the city-change listener, so the test can show that a city
 * change clears the rows. Error replies check the toast shown for each non-success code. The hosts
 * are destroyed after each test.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.TestServer;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.AsyncTokenActionCancelException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FundMainNewsFragmentTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void tearDown() {
        // Shared helper from the toolbar test that destroys every host activity those tests
        // created.
        FundMainToolbarFragmentTest.destroyHosts();
    }

    /** Runs doAction on a worker thread, as the home screen does, and returns what it wakes with. */
    private static Integer doAction(FundMainNewsFragment fragment) throws Exception {
        AtomicReference<Integer> result = new AtomicReference<>();
        // The token comes from the fragment itself, as the home screen would obtain it.
        AsyncToken<Integer> token = fragment.contructAsyncToken();
        new Thread(() -> {
            try {
                // doAction blocks on the network, so it runs off the main thread while the test
                // thread waits.
                result.set(fragment.doAction(token, false));
            } catch (AsyncTokenActionCancelException ignored) {
            }
        }).start();
        // Waits until the worker thread has stored doAction's result.
        TestServer.idleUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void doActionListsTheRowsAndARowOpensItsArticle() throws Exception {
        FundMainNewsFragment fragment = FundMainToolbarFragmentTest.host(new FundMainNewsFragment());
        AtomicReference<IFundMainFragment.OnHomeCityChangedListener> cityListener = new AtomicReference<>();
        // The stub records only the city listener; the other callbacks do nothing here.
        fragment.setMainFragment(new IFundMainFragment() {
            @Override
            public void addOnHomeCityChangedListener(OnHomeCityChangedListener listener) {
                cityListener.set(listener);
            }

            @Override
            public void addOnHomeActionCallBackListener(OnHomeActionCallBackListener listener) {
            }

            @Override
            public void doHomeAction(int actionType, boolean isEnforce) {
            }
        });
        // Two rows: only the first has an image and an article path. The page block reports 2 rows
        // over 1 page.
        server.reply("{\"code\":1,\"results\":{\"data\":[{\"ntitle\":\"公积金新政\",\"ndate\":\"2026-12-01\","
                + "\"img\":\"/i/1.png\",\"arcUrl\":\"/a/1.html\"},{\"ntitle\":\"额度调整\",\"ndate\":\"2026-12-02\"}],"
                + "\"page\":{\"tr\":2,\"tp\":1,\"pn\":1}}}");
        // doAction returns the reply's code, 1, and posts the first page with a page size of 15.
        assertEquals(Integer.valueOf(1), doAction(fragment));
        assertEquals("articleType=0&pn=1&ps=15", server.takeRequest().getBody().readUtf8());

        View view = fragment.getView();
        LinearLayout list = (LinearLayout) view.findViewById(R.id.gjj_location_list);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        View last = list.getChildAt(1);
        assertEquals("公积金新政", ((TextView) first.findViewById(R.id.notice_subtitle)).getText().toString());
        assertEquals("2026-12-01", ((TextView) first.findViewById(R.id.notice_date)).getText().toString());
        // The thumbnail shows only for a row with an image, and the bottom divider is hidden on
        // the last row.
        assertEquals(View.VISIBLE, first.findViewById(R.id.notice_thumbnails_img).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.notice_thumbnails_img).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.notice_bootom_line).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.notice_bootom_line).getVisibility());
        // The news container is visible once rows exist.
        assertEquals(View.VISIBLE, view.findViewById(R.id.gjj_home_house_containor).getVisibility());

        // A row without an article path opens nothing. The first row opens WebActivity with its
        // relative path joined to the news host, the title 资讯, and sharing enabled.
        last.findViewById(R.id.notice_list_content).performClick();
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());
        first.findViewById(R.id.notice_list_content).performClick();
        Intent web = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://cms.example/a/1.html", web.getStringExtra("WEBPAGE_URL"));
        assertEquals("资讯", web.getStringExtra("WEBPAGE_TITLE"));
        assertTrue(web.getBooleanExtra("WEBPAGE_IS_SHARE", false));

        // A city change empties the list and hides the container until the next load.
        cityListener.get().onHomeCityChanged();
        assertEquals(0, list.getChildCount());
        assertEquals(View.GONE, view.findViewById(R.id.gjj_home_house_containor).getVisibility());
    }

    @Test
    public void anotherCodeToastsItsDescOrTheFriendlyError() throws Exception {
        FundMainNewsFragment fragment = FundMainToolbarFragmentTest.host(new FundMainNewsFragment());
        // Code 0 toasts the reply's desc; code 2 has no desc and toasts the generic network
        // message. doAction returns the code in both cases.
        server.reply("{\"code\":0,\"desc\":\"城市暂未开通\"}");
        assertEquals(Integer.valueOf(0), doAction(fragment));
        assertEquals("城市暂未开通", ShadowToast.getTextOfLatestToast());
        server.reply("{\"code\":2}");
        assertEquals(Integer.valueOf(2), doAction(fragment));
        assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
