/*
 * Runs a home entry's action. It may first require a login, then either opens the target as a web
 * page or parses it as an intent URI and starts the activity it names. Anything that cannot be
 * started ends in an "unsupported" toast.
 */
package com.lormevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.funds.R;

import java.net.URISyntaxException;

/**
 * 执行首页入口、横幅、广告等条目的动作：type 0 打开网页，type 1 打开 intent URI（其中 pkg 代表本应用的包名）；
 * 以 intent: 开头的目标不论 type 都按 intent URI 打开。
 */
public final class NetEntryHelper {

    /** 首页最近一次读到的用户数据 */
    public static GjjDefaultUserData homeGjjUserData;

    private NetEntryHelper() {
    }

    /**
     * logincheck 为 1 且未登录时不执行动作，有 fragmentManager 时打开登录框。
     */
    public static void executeEntryAction(Context context, FragmentManager fragmentManager, GjjHomeEntryItemData item) {
        // Without a FragmentManager, a login-required entry just returns with no feedback.
        if (item.getLogincheck() == 1 && !Utility.isLogined(context)) {
            if (fragmentManager != null) {
                LoginHelper.switchLoginPage(fragmentManager, LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
            }
            return;
        }
        // An "intent:" target overrides type, so even a type 0 item skips the web page.
        boolean intentTarget = item.getTarget() != null && item.getTarget().startsWith("intent:");
        if (item.getType() == 0 && !intentTarget) {
            Utility.gotoWeb(context, item.getTitle(), item.getTarget());
            return;
        }
        Intent intent = null;
        if ((item.getType() == 1 && item.getTarget() != null) || intentTarget) {
            try {
                // The placeholder pkg becomes this app's package, so component=pkg/com.x.A turns
                // into component=<package>/com.x.A.
                intent = Intent.parseUri(item.getTarget().replace("component=pkg/",
                        "component=" + context.getPackageName() + "/"), Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                intent = null;
            }
        }
        // A target that does not parse, that nothing resolves, or whose type is neither 0 nor 1
        // reaches this toast instead of making startActivity throw.
        if (intent == null || context.getPackageManager().resolveActivity(intent, 0) == null) {
            Toast.makeText(context, R.string.gjj_entry_unsupported, Toast.LENGTH_SHORT).show();
            return;
        }
        // Starting from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
