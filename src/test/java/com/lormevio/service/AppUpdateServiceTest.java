/*
 * Runs AppUpdateService.onHandleIntent directly on the test thread, with a download intent whose
 * UpgradInfo points at the mock server. A full download writes the APK to
 * AppConfig.getAppUpdatePath() and records the success flag and version through SPUtil. An empty
 * version, an HTTP 404, or a body cut off mid-transfer leaves no file and no stored flags.
 */
package com.lormevio.service;

import android.content.Context;
import android.content.Intent;

import com.lormevio.TestServer;
import com.lormevio.app.AppConfig;
import com.lormevio.data.UpgradInfo;
import com.lormevio.utils.SPUtil;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateServiceTest {

    @Rule
    public TestServer server = new TestServer();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the service as FundMainFragment.startUpdateAppService does and runs its intent. */
    private void download(String version) {
        // Calling onHandleIntent synchronously after create() means the download has finished
        // before download returns and the asserts run.
        UpgradInfo info = new UpgradInfo();
        info.setmAppVersion(version);
        // server.server is the MockWebServer, and url builds the APK address from its host and
        // port.
        info.setmUpgradeUrl(server.server.url("/fund.apk").toString());
        Intent intent = new Intent(context, AppUpdateService.class);
        intent.setAction(AppUpdateService.ACTION_DOWNLOAD_FILE);
        intent.putExtra("APP_DOWNLOAD_UPDATE", info);
        Robolectric.buildService(AppUpdateService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void downloadSavesTheApkAndItsVersion() throws Exception {
        server.reply("APK-BYTES");
        download("9.9.9");

        assertEquals("/fund.apk", server.takeRequest().getPath());
        assertArrayEquals("APK-BYTES".getBytes(), Files.readAllBytes(new File(AppConfig.getAppUpdatePath()).toPath()));
        assertTrue(SPUtil.getBoolean(context, "APP_UPDATE_SUCCESS"));
        assertEquals("9.9.9", SPUtil.getString(context, "APP_UPDATE_VERSION"));
    }

    @Test
    public void invalidInfoOrFailedDownloadStoresNothing() throws Exception {
        // An empty version is rejected before any request is made.
        download("");
        assertEquals(0, server.server.getRequestCount());

        // The 404 body "no" must not be saved as the APK.
        server.server.enqueue(new MockResponse().setResponseCode(404).setBody("no"));
        download("9.9.9");
        // DISCONNECT_DURING_RESPONSE_BODY drops the socket partway through the body, so a partial
        // file must not remain.
        server.server.enqueue(new MockResponse().setBody("APK-BYTES-CUT-SHORT")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        download("9.9.9");

        // Two requests in all: the 404 and the cut-off download. The empty version made none.
        assertEquals(2, server.server.getRequestCount());
        assertFalse(new File(AppConfig.getAppUpdatePath()).exists());
        assertFalse(SPUtil.getBoolean(context, "APP_UPDATE_SUCCESS"));
        // With nothing stored, the version reads back as "".
        assertEquals("", SPUtil.getString(context, "APP_UPDATE_VERSION"));
    }
}
