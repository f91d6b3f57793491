/*
 * Tests for PolicyNewsActivity's paged list: the first page loads on open, and tapping the
 * load-more footer requests the next page and appends its rows. The footer hides once the loaded
 * page number reaches the total page count, shows a failure text when a page fails, and a tap then
 * retries the same page. A tapped row opens its article URL.
 */
package com.lormevio.funds;

import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.TestServer;
import com.lormevio.ui.loadMore.LoadMoreFooter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PolicyNewsActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Set by open(), so each test must call it first.
     */
    private ListView mList;
    private LoadMoreFooter mFooter;

    private PolicyNewsActivity open() {
        PolicyNewsActivity activity = Robolectric.buildActivity(PolicyNewsActivity.class,
                PolicyNewsActivity.getStartIntent(RuntimeEnvironment.getApplication(), "0")).setup().get();
        mList = (ListView) activity.findViewById(R.id.list_view);
        // The footer is the last adapter item, so getView at the last position returns it.
        mFooter = (LoadMoreFooter) mList.getAdapter().getView(mList.getAdapter().getCount() - 1, null, mList);
        return activity;
    }

    /**
     * Builds a success reply for page pn of tp pages, with one row per title linking to
     * "/a/<title>.html"; tr is 2*tp, so page(1, 2, "n1", "n2") gives tr 4.
     */
    private static String page(int pn, int tp, String... titles) {
        StringBuilder rows = new StringBuilder();
        for (String title : titles) {
            rows.append(rows.length() == 0 ? "" : ",").append("{\"ntitle\":\"").append(title)
                    .append("\",\"ndate\":\"2026-12-01\",\"arcUrl\":\"/a/").append(title).append(".html\"}");
        }
        return "{\"code\":1,\"results\":{\"data\":[" + rows + "],\"page\":{\"tr\":" + (tp * 2) + ",\"tp\":" + tp
                + ",\"pn\":" + pn + "}}}";
    }

    private int rows() {
        // Counts rows without the footer.
        return mList.getAdapter().getCount() - mList.getFooterViewsCount();
    }

    private String footerText() {
        return ((TextView) mFooter.findViewById(R.id.load_more_footer_desc)).getText().toString();
    }

    private int footerVisibility() {
        // The footer view stays in the list; only its first child shows or hides.
        return mFooter.getChildAt(0).getVisibility();
    }

    @Test
    public void footerTapsAppendPagesUntilTheLast() throws Exception {
        server.reply(page(1, 2, "n1", "n2"));
        PolicyNewsActivity activity = open();
        TestServer.idleUntil(() -> rows() == 2);
        // Page 1, size 15, with the article type taken from the start intent.
        assertEquals("articleType=0&pn=1&ps=15", server.takeRequest().getBody().readUtf8());
        assertEquals(VISIBLE, footerVisibility());
        assertEquals("点击加载更多", footerText());

        // Position 1 is the second row; its relative arcUrl becomes an absolute URL.
        mList.performItemClick(null, 1, 1);
        assertEquals("http://cms.example/a/n2.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("WEBPAGE_URL"));

        server.reply(page(2, 2, "n3"));
        // Tapping the footer shows the loading text and asks for page 2; since page 2 of 2 is the
        // last, the footer then hides.
        mFooter.performClick();
        assertEquals("加载中...", footerText());
        TestServer.idleUntil(() -> rows() == 3);
        assertEquals("articleType=0&pn=2&ps=15", server.takeRequest().getBody().readUtf8());
        assertEquals(GONE, footerVisibility());
    }

    @Test
    public void aFailedPageShowsTheErrorAndATapRetriesIt() throws Exception {
        // Code 0 fails the first page and leaves the footer showing the failure text.
        server.reply("{\"code\":0,\"desc\":\"busy\"}");
        open();
        TestServer.idleUntil(() -> "加载失败".equals(footerText()));
        assertEquals(VISIBLE, footerVisibility());

        server.reply(page(1, 1, "n1"));
        mFooter.performClick();
        TestServer.idleUntil(() -> rows() == 1);
        // Drains the failed request so the next takeRequest returns the retry, still page 1.
        server.takeRequest();
        assertEquals("articleType=0&pn=1&ps=15", server.takeRequest().getBody().readUtf8());
        assertEquals(GONE, footerVisibility());
    }
}
