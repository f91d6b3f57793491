package com.lormevio.app;

import com.lormevio.service.AppUpdateService;

public final class AppConfig {

    private AppConfig() {
    }

    /** 升级包的下载位置：AppUpdateService 的下载目录下的 fund_update.apk */
    public static String getAppUpdatePath() {
        return AppUpdateService.APK_UPDATE_PATH + "/fund_update.apk";
    }
}
