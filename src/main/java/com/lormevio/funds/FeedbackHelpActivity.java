/*
 * A WebActivity for help and feedback, with two more launch extra keys for the city code and the
 * office name.
 */
package com.lormevio.funds;

/**
 * 帮助与反馈页：WebActivity 显示帮助页；启动参数另有城市代码 CITY_CODE 和机构名 GJJ_LOC_NAME。
 */
public class FeedbackHelpActivity extends WebActivity {

    public static final String CITY_CODE = "CITY_CODE";
    public static final String GJJ_LOC_NAME = "GJJ_LOC_NAME";
}
