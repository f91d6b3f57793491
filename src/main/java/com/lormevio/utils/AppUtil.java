package com.lormevio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lormevio.data.UpgradInfo;

import java.io.File;

public final class AppUtil {

    /** The FileProvider (see the manifest) that lends the downloaded APK to the installer. */
    private static final String UPDATE_PROVIDER = ".updateprovider";

    private AppUtil() {
    }

    public static class AppInfo {
        private final String mVersionName;

        AppInfo(String versionName) {
            mVersionName = versionName;
        }

        public String getVersionName() {
            return mVersionName;
        }
    }

    /** The installed app's version. */
    public static AppInfo getAppInfo(Context context) {
        try {
            return new AppInfo(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version name instead of throwing.
            return new AppInfo("");
        }
    }

    /** True when newer is a higher dotted version than current ("2.10.0" over "2.9.3"); a missing part counts as 0. */
    public static boolean checkAppUpdate(String current, String newer) {
        // split takes a regex, so the dot has to be escaped.
        String[] cur = current.split("\\.");
        String[] neu = newer.split("\\.");
        for (int i = 0; i < Math.max(cur.length, neu.length); i++) {
            // Parts compare as numbers, not text, so 10 beats 9, and "2.1" equals "2.1.0".
            int c = i < cur.length ? NumberUtil.getInt(cur[i]) : 0;
            int n = i < neu.length ? NumberUtil.getInt(neu[i]) : 0;
            if (n != c) {
                return n > c;
            }
        }
        // Equal versions are not an update.
        return false;
    }

    /** An update that can be acted on: it has a download URL and a version. */
    public static boolean validateUpdateInfo(UpgradInfo info) {
        return info != null && !StringUtil.isNullOrEmpty(info.getmUpgradeUrl())
                && !StringUtil.isNullOrEmpty(info.getmAppVersion());
    }

    /** Hands the APK at path to the system installer (through the FileProvider from Android 7 on). */
    public static void installApk(Context context, String path) {
        File apk = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + UPDATE_PROVIDER, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** Opens the upgrade URL in a browser. */
    public static void updateWithIntent(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
