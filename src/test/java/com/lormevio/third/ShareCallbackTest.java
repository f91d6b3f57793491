/*
 * Robolectric tests checking that Weibo and WeChat share results reach the callback registered
 * with ShareHelper, together with the matching toast. The callback writes each event into heard as
 * a space-ended token, so each test compares the whole record after a series of shares. For Weibo,
 * startShare leaves WBShareBaseActivity stopped as though the Weibo app or page covered it, and
 * the result is then fed in through newIntent or a restart. For WeChat, WXEntryActivity is built
 * straight from a response Intent. A result for a share type other than the registered one is
 * expected only to close the screen.
 */
package com.lormevio.third;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.LoadingDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gjj.dg.R;
import com.lormevio.funds.wxapi.WXEntryActivity;
import com.lormevio.utils.Utility;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.component.WeiboSdkBrowser;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareCallbackTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The three callback methods append tokens such as "ok2 ", "cancel2 " or "fail2:message ".
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * record.
     */
    private final StringBuilder heard = new StringBuilder();
    private final ShareHelper.IShareCallback callback = new ShareHelper.IShareCallback() {
        @Override public void onShareOk(int type) {
            heard.append("ok").append(type).append(' ');
        }

        @Override public void onShareCanceled(int type) {
            heard.append("cancel").append(type).append(' ');
        }

        // Only failures carry the message, taken from the response, which the assertions match as
        // for example fail2:网络错误.
        @Override public void onShareFailed(int type, String msg, Throwable cause) {
            heard.append("fail").append(type).append(':').append(msg).append(' ');
        }
    };

    /** The share screen started with a request, left stopped behind the Weibo app or page. */
    private ActivityController<WBShareBaseActivity> startShare(String requestClass) {
        // The request carries only the text under WeiboMessage.KEY_TEXT. The tests look for this
        // same text in the Intent sent to the Weibo app and as the title parameter of the web
        // page.
        Bundle request = new Bundle();
        request.putString(WeiboMessage.KEY_TEXT, "住房公积金查询");
        Intent intent = new Intent(context, WBShareBaseActivity.class)
                .putExtra(WBShareBaseActivity.PARAM_REQUEST, request)
                .putExtra(WBShareBaseActivity.PARAM_REQUEST_CLASS, requestClass);
        // setup() takes the screen through create, start and resume, and it then starts the Weibo
        // Intent. pause() and stop() then stand for the Weibo app or page coming to the front,
        // which is the state a returning result finds the screen in.
        return Robolectric.buildActivity(WBShareBaseActivity.class, intent).setup().pause().stop();
    }

    /**
     * The message is put on every response, but the callback shows it only on failure, for example
     * code 2 gives "fail2:网络错误 ".
     */
    private static Intent weiboResult(int errCode) {
        return new Intent().putExtra(WBConstants.Response.ERRCODE, errCode)
                .putExtra(WBConstants.Response.ERRMSG, "网络错误");
    }

    @Test
    public void weiboAppGetsTheRequestAndItsResultReachesTheCallback() {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.applicationInfo = new ApplicationInfo();
        weibo.applicationInfo.packageName = weibo.packageName;
        // A package named com.sina.weibo in the shadow package manager makes the app look
        // installed. The share is then expected to go to that package rather than to the web page
        // that the second test uses.
        shadowOf(context.getPackageManager()).installPackage(weibo);
        // The callback is registered for share type 2, and that number appears in every token it
        // records, as in ok2.
        ShareHelper.getInstance().setShare(2, callback);

        // The loop indexes this array by the error code itself. It therefore relies on the codes
        // from ERR_OK to ERR_FAIL being 0, 1 and 2, in the order success, cancel, error.
        String[] toasts = {"分享成功！", "分享取消！", "分享出错！"};
        for (int code = WBConstants.ErrorCode.ERR_OK; code <= WBConstants.ErrorCode.ERR_FAIL; code++) {
            // The first pass names the multi-message request class and the others the
            // single-message one, so both class names are tried. The last case of this test shows
            // that an unknown name sends nothing.
            ActivityController<WBShareBaseActivity> share = startShare(code == 0
                    ? SendMultiMessageToWeiboRequest.class.getName() : SendMessageToWeiboRequest.class.getName());
            // This takes the Intent the share screen started, which Robolectric records without
            // launching anything.
            Intent sent = shadowOf(share.get()).getNextStartedActivity();
            assertEquals("com.sina.weibo", sent.getPackage());
            assertEquals("住房公积金查询", sent.getStringExtra(WeiboMessage.KEY_TEXT));
            // newIntent hands the result to the stopped screen. For each code the screen is
            // expected to finish, show the toast for that code and call the callback once.
            share.newIntent(weiboResult(code));
            assertTrue(share.get().isFinishing());
            assertEquals(toasts[code], ShadowToast.getTextOfLatestToast());
        }
        // Trace: code 0 adds "ok2 ", code 1 adds "cancel2 ", and code 2 adds "fail2:网络错误 ", giving
        // the three tokens in loop order.
        assertEquals("ok2 cancel2 fail2:网络错误 ", heard.toString());

        // coming back with no result counts as cancelled
        ActivityController<WBShareBaseActivity> share = startShare(SendMessageToWeiboRequest.class.getName());
        // Coming back through restart and resume with no newIntent stands for the user leaving
        // Weibo without a result. The test expects this to be reported as cancel2.
        share.restart().resume();
        assertTrue(share.get().isFinishing());
        assertEquals("ok2 cancel2 fail2:网络错误 cancel2 ", heard.toString());

        // another share type: the result only closes the screen
        ShareHelper.getInstance().setShare(0, callback);
        // The registered type is now 0 while this share still runs as type 2. The toast count
        // taken here lets the test prove the ok result below adds no toast and no token.
        int toastCount = ShadowToast.shownToastCount();
        share = startShare(SendMessageToWeiboRequest.class.getName());
        share.newIntent(weiboResult(WBConstants.ErrorCode.ERR_OK));
        assertTrue(share.get().isFinishing());
        assertEquals(toastCount, ShadowToast.shownToastCount());
        assertEquals("ok2 cancel2 fail2:网络错误 cancel2 ", heard.toString());

        // an unknown request class closes the screen, sending nothing
        shadowOf(share.get()).clearNextStartedActivities();
        share = startShare("com.lormevio.third.NoSuchRequest");
        assertTrue(share.get().isFinishing());
        // The clearing just above drops the Weibo Intent left by the previous share, which was
        // never read. So null here can only mean that the unknown request class made the screen
        // finish without starting anything.
        assertNull(shadowOf(share.get()).getNextStartedActivity());
    }

    @Test
    public void withoutWeiboAppTheWebPageSharesAndTheNewTokenIsStored() {
        // No Weibo package is installed in this test, so the share is expected to open the SDK's
        // browser page instead. The stored old-token is what that page is expected to use.
        ShareHelper.getInstance().setShare(2, callback);
        Utility.setSpData(context, "SINA_WEIBO_ACCESS_TOKEN", "old-token");
        ActivityController<WBShareBaseActivity> share = startShare(SendMessageToWeiboRequest.class.getName());

        Intent page = shadowOf(share.get()).getNextStartedActivity();
        // Robolectric only records the started Intent, so the test builds the browser activity
        // from it itself.
        WeiboSdkBrowser browser = Robolectric.buildActivity(WeiboSdkBrowser.class, page).setup().get();
        // The WebView is taken to be the first child of the browser's content view.
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The loaded URL is expected to carry the stored token as access_token and the shared text
        // as title.
        assertEquals("old-token", url.getQueryParameter("access_token"));
        assertEquals("住房公积金查询", url.getQueryParameter("title"));

        // the page has the user log in again, shares and closes itself
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "sinaweibo://browser/close?code=0&access_token=new-token&expires_in=3600");
        // When the page's close URL is overridden with code=0 and access_token=new-token, the
        // browser is expected to store that token, replacing old-token, and to finish.
        assertEquals("new-token", Utility.getSpData(context, "SINA_WEIBO_ACCESS_TOKEN"));
        assertTrue(browser.isFinishing());
        // The Intent the browser started on closing is passed to the share screen as its result,
        // as the app would receive it, and it yields the success toast and "ok2 ".
        share.newIntent(shadowOf(browser).getNextStartedActivity());
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("ok2 ", heard.toString());
    }

    /**
     * Builds the WeChat entry screen from an Intent holding the command type, the error code and a
     * fixed error string under the WXAPIFactory keys. setup() runs it to resume, so each check
     * happens once it has handled the response.
     */
    private WXEntryActivity weChatReturns(int type, int errCode) {
        Intent intent = new Intent(context, WXEntryActivity.class).putExtra(WXAPIFactory.KEY_COMMAND_TYPE, type)
                .putExtra(WXAPIFactory.KEY_ERRCODE, errCode).putExtra(WXAPIFactory.KEY_ERRSTR, "签名错误");
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void weChatSendResultReachesTheCallbackOnChannel0() {
        // Registers type 0, so the tokens read ok0, cancel0 and fail0.
        ShareHelper.getInstance().setShare(0, callback);
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL,
                BaseResp.ErrCode.ERR_SENT_FAILED, BaseResp.ErrCode.ERR_BAN};
        // ERR_SENT_FAILED and ERR_BAN are both expected to give the same failure toast and a fail0
        // token with the error string.
        String[] toasts = {"分享成功！", "分享取消！", "分享失败！", "分享失败！"};
        for (int i = 0; i < codes.length; i++) {
            // Command type 2 is the response this test expects to be handled as a share result.
            WXEntryActivity entry = weChatReturns(2, codes[i]);
            // While it handles the response, the screen's loading view is expected to have a
            // LoadingDrawable as its background.
            assertTrue(entry.findViewById(R.id.loading).getBackground() instanceof LoadingDrawable);
            assertTrue(entry.isFinishing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // Trace over the four codes: "ok0 ", "cancel0 ", then "fail0:签名错误 " twice, once for
        // sent-failed and once for banned.
        assertEquals("ok0 cancel0 fail0:签名错误 fail0:签名错误 ", heard.toString());

        // another response type (1, a login) only closes the screen
        int toastCount = ShadowToast.shownToastCount();
        assertTrue(weChatReturns(1, BaseResp.ErrCode.ERR_OK).isFinishing());
        // Equal toast counts before and after show that the type 1 response added no toast, and
        // the unchanged record shows that it made no callback.
        assertEquals(toastCount, ShadowToast.shownToastCount());
        assertEquals("ok0 cancel0 fail0:签名错误 fail0:签名错误 ", heard.toString());
    }
}
