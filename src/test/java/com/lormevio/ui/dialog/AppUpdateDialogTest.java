/*
 * Tests for the upgrade dialog that AppUpdateDialog.Builder makes from an UpgradInfo. In the
 * forced case the dialog cannot be cancelled, hides its negative button and opens the upgrade URL.
 * When an APK was already downloaded, the dialog asks to install it through a content URI instead.
 * That second form is expected only when three conditions all hold: a file at
 * AppConfig.getAppUpdatePath(), the APP_UPDATE_SUCCESS flag set to true, and APP_UPDATE_VERSION
 * newer than the installed 2.9.3. setUp fixes the installed version, show() builds and shows a
 * dialog, and confirm() presses the positive button and returns the Intent it started.
 */
package com.lormevio.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lormevio.app.AppConfig;
import com.lormevio.data.UpgradInfo;
import com.lormevio.service.AppUpdateService;
import com.lormevio.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateDialogTest {

    /**
     * The title view's id comes from the appcompat library, because the dialogs are
     * support-library AlertDialogs.
     */
    private static final int TITLE = android.support.v7.appcompat.R.id.alertTitle;

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Sets the installed versionName that the dialog compares against. The tests expect 2.10.0
        // to count as newer than 2.9.3, which a plain string compare would reverse, since "1"
        // sorts before "9".
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.9.3";
        // a new process: the background download ran before the app restarted, not in this one
        AppUpdateService.APK_UPDATE_PATH = null;
    }

    private AlertDialog show(int type, String version) {
        UpgradInfo info = new UpgradInfo();
        info.setmType(type);
        info.setmAppVersion(version);
        // The content uses ';' between items. The assertions expect each ';' to show up as a line
        // break in the message.
        info.setmContent("修复问题;提升速度");
        info.setmUpgradeUrl("http://u.example/fund.apk");
        AlertDialog dialog = new AppUpdateDialog.Builder(activity).setUpgradeInfo(info).createBuilder().create();
        dialog.show();
        // Idling the main looper runs whatever the dialog posted to the main thread before the
        // test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Intent confirm(AlertDialog dialog) {
        // The looper is idled after the click so that work the click posted has run before the
        // started Intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void forcedUpdateOpensTheUpgradeUrl() {
        // Type 1 is the forced update, as the assertions below show: the dialog is not cancelable
        // and the negative button is GONE.
        AlertDialog dialog = show(1, "2.10.0");

        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("发现新版本", text(dialog, TITLE));
        assertEquals("修复问题\n提升速度", text(dialog, android.R.id.message));

        Intent started = confirm(dialog);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://u.example/fund.apk"), started.getData());
    }

    @Test
    public void predownloadedApkIsInstalled() throws Exception {
        // Writes a file at the update path, which is one of the three conditions the last test
        // varies.
        Files.write(new File(AppConfig.getAppUpdatePath()).toPath(), "APK".getBytes());
        SPUtil.putBoolean(activity, "APP_UPDATE_SUCCESS", true);
        SPUtil.putString(activity, "APP_UPDATE_VERSION", "2.10.0");
        AlertDialog dialog = show(0, "2.10.0");

        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The predownloaded form puts the version from the info into the title. Its message adds a
        // prefix line before the content, with ';' again turned into line breaks.
        assertEquals("新版本 2.10.0 已在Wi-Fi下为您下载完成", text(dialog, TITLE));
        assertEquals("已在wifi状态下为你准备好新版本的安装包\n修复问题\n提升速度", text(dialog, android.R.id.message));

        Intent started = confirm(dialog);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The install Intent uses the APK MIME type and a content URI from the app's provider. It
        // also grants read permission on that URI, so the installer can open the file.
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertEquals("content://com.lormevio.funds.updateprovider/update/fund_update.apk", started.getData().toString());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void predownloadCountsOnlyWithFlagFileAndNewerVersion() throws Exception {
        SPUtil.putBoolean(activity, "APP_UPDATE_SUCCESS", true);
        SPUtil.putString(activity, "APP_UPDATE_VERSION", "2.10.0");
        // no file yet
        assertEquals("发现新版本", text(show(0, "2.10.0"), TITLE));

        Files.write(new File(AppConfig.getAppUpdatePath()).toPath(), "APK".getBytes());
        SPUtil.putString(activity, "APP_UPDATE_VERSION", "2.9.3");
        // From here the file written just above exists, so this case fails only because 2.9.3 is
        // not newer than the installed version.
        assertEquals("发现新版本", text(show(0, "2.9.3"), TITLE));

        SPUtil.putBoolean(activity, "APP_UPDATE_SUCCESS", false);
        SPUtil.putString(activity, "APP_UPDATE_VERSION", "2.10.0");
        // The file and a newer version are both present here, so the false flag alone keeps the
        // plain title.
        assertEquals("发现新版本", text(show(0, "2.10.0"), TITLE));
    }
}
