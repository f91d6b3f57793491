package com.lormevio.funds.wxapi;

import com.lormevio.third.WXEntryBaseActivity;

/**
 * 微信回调：WeChat starts this class by its name in the app's wxapi package.
 */
public class WXEntryActivity extends WXEntryBaseActivity {
}
