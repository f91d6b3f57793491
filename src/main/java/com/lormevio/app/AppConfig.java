/*
 * Gives the fixed path of the downloaded update package, inside the application's external cache
 * directory.
 */
package com.lormevio.app;

import com.lormevio.funds.LormevioFund;

public final class AppConfig {

    private AppConfig() {
    }

    /** 升级包的下载位置：AppUpdateService 的下载目录（应用的外部缓存目录）下的 fund_update.apk */
    public static String getAppUpdatePath() {
        return LormevioFund.getInstance().getExternalCacheDir() + "/fund_update.apk";
    }
}
