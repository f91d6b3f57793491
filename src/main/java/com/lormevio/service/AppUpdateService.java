/*
 * IntentService that downloads an upgrade APK in the background and records the result. An
 * ACTION_DOWNLOAD_FILE intent carries an UpgradInfo extra, which is validated before its URL is
 * handed to DownloadManager. The file goes to the external cache directory as fund_update.apk.
 * This class is the download callback, so complete() writes the success flag and version to
 * preferences, while failed() and pause() ignore the event.
 */
package com.lormevio.service;

import android.app.IntentService;
import android.content.Intent;

import com.lormevio.common.DownloadManager;
import com.lormevio.common.log.Logger;
import com.lormevio.data.UpgradInfo;
import com.lormevio.utils.AppUtil;
import com.lormevio.utils.SPUtil;

/**
 * 离线下载升级APK
 */

public class AppUpdateService extends IntentService implements DownloadManager.DownloadCallback {

    // IntentService can perform, e.g. ACTION_DOWNLOAD_FILE
    public static final String ACTION_DOWNLOAD_FILE = "ACTION_DOWNLOAD_FILE";
    /**
     * Static target directory, set in onCreate. If the external cache is unavailable it keeps its
     * previous value, which is null the first time.
     */
    public static String APK_UPDATE_PATH;
    /**
     * Kept as a field so complete(), which runs later through the callback, can read the version
     * of the package being downloaded.
     */
    private UpgradInfo mUpgradeInfo;

    public AppUpdateService() {
        super("AppUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (getExternalCacheDir() != null) {
            APK_UPDATE_PATH = getExternalCacheDir().getAbsolutePath();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_FILE.equals(action)) {
                // The extra is cast straight to UpgradInfo. Only info that
                // AppUtil.validateUpdateInfo accepts leads to a download; anything else is
                // silently dropped.
                mUpgradeInfo = (UpgradInfo) intent.getSerializableExtra("APP_DOWNLOAD_UPDATE");
                // 检验升级包是否合法
                if (AppUtil.validateUpdateInfo(mUpgradeInfo)) {
                    downloadApk(mUpgradeInfo.getmUpgradeUrl());
                }
            }
        }
    }

    private void downloadApk(String url) {
        DownloadManager downloadManager = new DownloadManager(this);
        downloadManager.setDownloadCallback(this);
        // The same file name is used for every download, so a later update overwrites the earlier
        // APK in the cache directory.
        downloadManager.downloadFile(new DownloadManager.Request(url, APK_UPDATE_PATH, "fund_update.apk"));
    }

    @Override
    public void complete() {
        Logger.i("app下载更新完成");
        // 保存更新成功状态，更新版本号
        SPUtil.putBoolean(this, "APP_UPDATE_SUCCESS", true);
        // If no upgrade info was stored, the version is saved as an empty string while the success
        // flag is still set to true.
        SPUtil.putString(this, "APP_UPDATE_VERSION", mUpgradeInfo != null ? mUpgradeInfo.getmAppVersion() : "");
    }

    @Override
    public void failed() {
    }

    @Override
    public void pause() {
    }
}
