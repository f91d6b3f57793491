/*
 * Fills an AlertDialog.Builder for an app upgrade prompt from an UpgradInfo. The nested Builder
 * collects the context and the upgrade info; createBuilder makes the prompt non-cancelable with no
 * cancel button when the type is 1. It also checks whether an installer was already downloaded and
 * uses that to pick the title and the confirm action: install the local file or open the upgrade
 * URL. The message lists the semicolon-separated content one item per line.
 */
package com.lormevio.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lormevio.app.AppConfig;
import com.lormevio.data.UpgradInfo;
import com.lormevio.utils.AppUtil;
import com.lormevio.utils.FileUtil;
import com.lormevio.utils.SPUtil;
import com.lormevio.utils.StringUtil;
import com.gjj.dg.R;

public class AppUpdateDialog {
    private AlertDialog.Builder mAlertDialogBuilder;

    public AppUpdateDialog(Context context) {
        mAlertDialogBuilder = new AlertDialog.Builder(context);
    }

    /**
     * Only the nested Builder reads this, to fill the builder that createBuilder returns.
     */
    private AlertDialog.Builder getAlertDialogBuilder() {
        return mAlertDialogBuilder;
    }


    public static class Builder {
        private Context mContext;
        private UpgradInfo mUpgradeInfo;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setUpgradeInfo(UpgradInfo upgradeInfo) {
            mUpgradeInfo = upgradeInfo;
            return this;
        }

        /**
         * setUpgradeInfo must be called first; mUpgradeInfo is dereferenced here without a null
         * check.
         */
        public AlertDialog.Builder createBuilder() {
            AppUpdateDialog appUpdateDialog = new AppUpdateDialog(mContext);
            AlertDialog.Builder alertDialogBuilder = appUpdateDialog.getAlertDialogBuilder();
            final boolean isForceUpgrade = mUpgradeInfo.getmType() == 1;
            alertDialogBuilder.setCancelable(!isForceUpgrade);

            // True only when all three hold, checked in order with short-circuiting: a saved
            // success flag, an existing file at the update path, and AppUtil.checkAppUpdate on the
            // current version name and the stored version.
            final boolean wifiDownloadSuccess = SPUtil.getBoolean(mContext, "APP_UPDATE_SUCCESS")
                    && FileUtil.isFileExists(AppConfig.getAppUpdatePath())
                    && AppUtil.checkAppUpdate(AppUtil.getAppInfo(mContext).getVersionName(),
                    SPUtil.getString(mContext, "APP_UPDATE_VERSION"));

            if (wifiDownloadSuccess) { //是否提前下载
                // The title includes the new version number only when a downloaded package is
                // ready.
                alertDialogBuilder.setTitle(mContext.getString(R.string.app_update_tip, mUpgradeInfo.getmAppVersion()));
            } else {
                alertDialogBuilder.setTitle(mContext.getString(R.string.app_update));
            }

            alertDialogBuilder.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (wifiDownloadSuccess) { //已提前下载好升级安装包,选择安装
                        AppUtil.installApk(mContext, AppConfig.getAppUpdatePath());
                    } else {
                        //通过升级链接更新
                        AppUtil.updateWithIntent(mContext, mUpgradeInfo.getmUpgradeUrl());
                    }
                }
            });
            String updateMsg = buildUpdateMsg(wifiDownloadSuccess, mUpgradeInfo);
            // A null listener still closes the dialog, since AlertDialog buttons dismiss it by
            // default.
            if (!isForceUpgrade) { //非强制升级
                alertDialogBuilder.setNegativeButton(mContext.getString(R.string.cancel), null);
                alertDialogBuilder.setMessage(updateMsg);
            } else {
                alertDialogBuilder.setMessage(updateMsg);
            }
            return alertDialogBuilder;
        }

        /**
         * Returns "" for null info or empty content. With content "Fix bugs;Faster start" the
         * result is "Fix bugs\nFaster start", and a ready-download line is put first when
         * isWifiDownloaded is true. String.split drops trailing empty items, so "a;b;" gives two
         * lines.
         */
        private String buildUpdateMsg(boolean isWifiDownloaded, UpgradInfo upgradeInfo) {
            if (upgradeInfo != null && !StringUtil.isNullOrEmpty(upgradeInfo.getmContent())) {
                String[] contents = upgradeInfo.getmContent().split(";");
                if (!StringUtil.isArrayEmpty(contents)) {
                    StringBuilder sb = new StringBuilder();
                    if (isWifiDownloaded) {
                        sb.append("已在wifi状态下为你准备好新版本的安装包\n");
                    }
                    for (int i = 0; i < contents.length; i++) {
                        sb.append(contents[i]);
                        // Puts a newline between items, not after the last one.
                        if (i != contents.length - 1) sb.append("\n");
                    }
                    return sb.toString();
                }

            }
            return "";
        }
    }
}
