/*
 * Checks AppStart. initEntryInfo seeds the entry, banner and advertising lists into shared
 * preferences according to the home fragment type. doStartTask posts to the start URL, stores the
 * upgrade fields, chat group id and contact numbers from the reply, and hands an UpgradInfo to its
 * callback. LormevioFund.sHomeFragmentType is static state shared across tests, so resetHomeType
 * sets it back to 0 after each test.
 */
package com.lormevio.nets;

import android.content.Context;

import com.lormevio.TestServer;
import com.lormevio.data.UpgradInfo;
import com.lormevio.funds.LormevioFund;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TestServer server = new TestServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetHomeType() {
        LormevioFund.sHomeFragmentType = 0;
    }

    @Test
    public void firstStartSeedsEachListOnce() {
        // LormevioFund.onCreate has run initEntryInfo for home type 0
        assertTrue(Utility.getSpData(context, AppStart.ENTRY_LIST).contains("查社保"));
        assertTrue(Utility.getSpData(context, AppStart.BANNER_LIST).contains("gjj_banner_loan"));
        assertTrue(Utility.getSpData(context, AppStart.ADVERTISING_LIST).contains("gjj_home_ad"));
        // The first start for type 0 also stores the loan banner version "1".
        assertEquals("1", Utility.getSpData(context, "LOAN_BANNER_VERSION"));

        // Running again for type 0 leaves both lists at "[]", so an already seeded type is not
        // seeded over.
        Utility.setSpData(context, AppStart.ENTRY_LIST, "[]");
        Utility.setSpData(context, AppStart.ADVERTISING_LIST, "[]");
        AppStart.initEntryInfo(context);
        assertEquals("[]", Utility.getSpData(context, AppStart.ENTRY_LIST));
        assertEquals("[]", Utility.getSpData(context, AppStart.ADVERTISING_LIST));

        // Type 1 overwrites the entry and banner lists with its own resources even though entry
        // held "[]". Seeding therefore follows the home type, not whether a list is empty, and the
        // advertising list is kept.
        LormevioFund.sHomeFragmentType = 1;
        AppStart.initEntryInfo(context);
        assertTrue(Utility.getSpData(context, AppStart.ENTRY_LIST).contains("gjj_inquiry_2"));
        assertTrue(Utility.getSpData(context, AppStart.BANNER_LIST).contains("gjj_banner_loan_3"));
        assertEquals("[]", Utility.getSpData(context, AppStart.ADVERTISING_LIST));
    }

    @Test
    public void startTaskStoresTheReplyAndCallsBack() throws Exception {
        // qqlist has an empty number in the middle. Only non-empty numbers are stored, each
        // followed by a comma, so 123 and 456 give "123,456,".
        server.reply("{\"code\":1,\"results\":{"
                + "\"app\":{\"content\":\"a;b\",\"appVersion\":\"9.9.9\",\"type\":1,\"upgradeUrl\":\"http://u.example/a.apk\"},"
                + "\"config\":{\"mqgid\":\"g7\"},"
                + "\"qqlist\":[{\"cqqnum\":\"123\"},{\"cqqnum\":\"\"},{\"cqqnum\":\"456\"}]}}");
        AtomicReference<UpgradInfo> info = new AtomicReference<>();
        AppStart.doStartTask(context, info::set);
        RecordedRequest request = server.takeRequest();
        TestServer.idleUntil(() -> info.get() != null);

        // The only form field sent is skin=0.
        assertEquals("skin=0", request.getBody().readUtf8());
        assertEquals("9.9.9", info.get().getmAppVersion());
        assertEquals("9.9.9", Utility.getSpData(context, AppStart.UPGRADE_VERSION));
        assertEquals("1", Utility.getSpData(context, AppStart.UPGREADE_TYPE));
        assertEquals("http://u.example/a.apk", Utility.getSpData(context, AppStart.UPGREADE_URL));
        assertEquals("g7", Utility.getSpData(context, "mqgid"));
        assertEquals("123,456,", Utility.getSpData(context, AppStart.SP_CONTACT_QQ));

        info.set(null);
        // A list holding only empty numbers leaves the stored contacts as they were, while the
        // callback still fires.
        server.reply("{\"code\":1,\"results\":{\"app\":{},\"config\":{},\"qqlist\":[{\"cqqnum\":\"\"}]}}");
        AppStart.doStartTask(context, info::set);
        TestServer.idleUntil(() -> info.get() != null);
        assertEquals("123,456,", Utility.getSpData(context, AppStart.SP_CONTACT_QQ));
    }

    @Test
    public void replyWithoutConfigKeepsUpgradeFieldsAndSkipsCallback() throws Exception {
        Utility.setSpData(context, AppStart.SP_CONTACT_QQ, "777,");
        // This reply has no config object. The upgrade version is still stored, but the callback
        // never runs and the stored contacts stay "777," even though qqlist has a number.
        server.reply("{\"code\":1,\"results\":{\"app\":{\"appVersion\":\"3.0.0\"},\"qqlist\":[{\"cqqnum\":\"1\"}]}}");
        AtomicReference<UpgradInfo> info = new AtomicReference<>();
        AppStart.doStartTask(context, info::set);
        server.takeRequest();
        // No callback marks the end here, so the test polls the stored version instead.
        TestServer.idleUntil(() -> "3.0.0".equals(Utility.getSpData(context, AppStart.UPGRADE_VERSION)));
        assertNull(info.get());
        assertEquals("777,", Utility.getSpData(context, AppStart.SP_CONTACT_QQ));
    }
}
