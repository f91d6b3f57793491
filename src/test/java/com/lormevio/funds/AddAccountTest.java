/*
 * Exercises the add-account screen through its network traffic. Each test opens the form the way a
 * home entry does, answers requests by path from the replies map, and checks both what the app
 * sent and what it showed. setUp stores a login, the city code 3201 and a default notify reply.
 * openFromHomeEntry serves a login config built around each test's fields, then waits for the
 * first config request and the expected input count. The cases cover tabs, help and recreation;
 * failed, stepped and successful direct logins; captcha and SMS countdown; the hidden web page
 * with encrypted user data; and the reminder toggle.
 */
package com.lormevio.funds;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.TestServer;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.GjjLoginStepConfig;
import com.lormevio.nets.AppStart;
import com.lormevio.push.utils.LormevioEncrypt;
import com.lormevio.ui.WebView.InvokeWebView;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-account form, opened from the home entry "查社保" (business type 1); the server answers per path. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

    /**
     * Gives each test a fresh server and Config property, torn down after it.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * paramsubmit names the field sent to the server (account=u1); paramsubmit_reflection names
     * the key used toward the web page ({"username":"u1"}).
     */
    private static final String ACCOUNT = "{\"paramname\":\"账号\",\"paramsubmit\":\"account\",\"paramsubmit_reflection\":\"username\",\"hint\":\"请输入账号\"}";
    /**
     * Likewise yzm is the submitted field and code the web page key. In the tests below, a form
     * with this input fetches a captcha.
     */
    private static final String YZM = "{\"paramname\":\"验证码\",\"paramsubmit\":\"yzm\",\"paramsubmit_reflection\":\"code\"}";
    /**
     * Every POST body ends with this tail; the stored token t+k is form-encoded as t%2Bk.
     */
    private static final String TOKEN = "&appId=a1&accessToken=t%2Bk";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Tests write to it while server threads read it, so it must be concurrent.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private Map<String, List<String>> sent;
    /**
     * Collects the bus event and the broadcast in arrival order, which
     * directLoginFailsStepsAndSucceeds checks.
     */
    private final List<Object> received = new CopyOnWriteArrayList<>();
    private ActivityController<AddAccountActivity> controller;
    private AddAccountActivity activity;

    @Before
    public void setUp() {
        // A stored appId passes the entry's login check, and both tokens appear in the requests.
        Utility.setSpData(app, "appId", "a1");
        Utility.setSpData(app, "accessToken", "t+k");
        // The city code that requests carry as addressCode or city.
        Utility.setSpData(app, Utility.PARAMS_USER_CITYCODE, "3201");
        // Default gjj_set_notify answer for tests that do not care; results "0" reads as no
        // reminder set.
        replies.put("gjj_set_notify", "{\"code\":1,\"results\":\"0\"}");
        sent = server.answerByPath(replies);
    }

    /**
     * Creates the list on first use, so a test can poll the size for a path no request has reached
     * yet.
     */
    private List<String> sent(String path) {
        return sent.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
    }

    /**
     * n is 1-based: awaitSent(path, 2) waits for a second request and returns its record.
     */
    private String awaitSent(String path, int n) throws Exception {
        TestServer.idleUntil(() -> sent(path).size() >= n);
        return sent(path).get(n - 1);
    }

    /** Runs the home grid's entry for the form as the home screen does, starts what it opens, and waits for the form. */
    private View openFromHomeEntry(String results, int inputCount) throws Exception {
        // Every config reply is a success whose locname becomes the activity title, with the
        // test's own fields inside.
        replies.put("gjj_login_config", "{\"code\":1,\"results\":{\"locname\":\"南京社保\"," + results + "}}");
        // Picks the stored entry whose target names AddAccountActivity, as the home grid would.
        for (GjjHomeEntryItemData item : JsonUtil.decodeToList(Utility.getSpData(app, AppStart.ENTRY_LIST), GjjHomeEntryItemData.class)) {
            if (item.getTarget().contains("AddAccountActivity")) {
                // The application context makes NetEntryHelper add FLAG_ACTIVITY_NEW_TASK. No
                // FragmentManager is needed because setUp already stored a login.
                NetEntryHelper.executeEntryAction(app, null, item);
                break;
            }
        }
        // Robolectric only records the start, so the activity is built from that intent here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(AddAccountActivity.class, intent).setup();
        activity = controller.get();
        // The first config request must carry the stored city and business type 1.
        assertTrue(awaitSent("gjj_login_config", 1).startsWith("addressCode=3201&businessType=1"));
        View page = form(1).getView();
        // inputCount is the number of fields the shown tab builds; it is 0 for a maintenance reply
        // without config.
        TestServer.idleUntil(() -> inputs(page).size() == inputCount);
        return page;
    }

    /**
     * Pages are told apart by their ADDACCOUNT_TYPE argument; this fails when no page of that type
     * exists.
     */
    private Fragment form(int businessType) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("ADDACCOUNT_TYPE") == businessType) {
                return f;
            }
        }
        throw new AssertionError();
    }

    /**
     * Only rows holding an input_edittxt count, in layout order, so fill(page, a, b) writes the
     * first two fields.
     */
    private static List<EditText> inputs(View page) {
        List<EditText> edits = new ArrayList<>();
        ViewGroup box = (ViewGroup) page.findViewById(R.id.gjj_login_inputs);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i).findViewById(R.id.input_edittxt) != null) {
                edits.add((EditText) box.getChildAt(i).findViewById(R.id.input_edittxt));
            }
        }
        return edits;
    }

    /**
     * Fields beyond the given values are left as they are.
     */
    private static void fill(View page, String... values) {
        for (int i = 0; i < values.length; i++) {
            inputs(page).get(i).setText(values[i]);
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Gets ChangeAccountEvent only while a test has registered this object on the bus.
     */
    @Subscribe
    public void onChangeAccount(ChangeAccountEvent event) {
        received.add(event);
    }

    @Test
    public void formBuildsTabsRegardsAndHelp() throws Exception {
        // Two login configs give two tabs. The second tab has one input with a hint, and there is
        // one regard and one help question.
        View page = openFromHomeEntry("\"config\":[{\"lname\":\"账号登录\",\"lparam\":\"L1\",\"input\":[" + ACCOUNT + ",{\"paramname\":\"密码\"}]},"
                + "{\"lname\":\"身份证登录\",\"lparam\":\"L2\",\"input\":[{\"paramname\":\"身份证\",\"hint\":\"请输入身份证号\"}]}],"
                + "\"regards\":[{\"rtitle\":\"注意\",\"rsummary\":\"一;二\"}],\"questions\":[{\"ques\":\"忘记密码\",\"qlink\":\"http://q.example/\"}]", 2);
        assertEquals("南京社保", activity.getTitle().toString());
        ViewGroup tabs = (ViewGroup) page.findViewById(R.id.gjj_type_linear);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("身份证登录", text(tabs.getChildAt(2)));
        // Semicolons in rsummary become line breaks.
        assertEquals("一\n二", text(page.findViewById(R.id.gjj_regards_summary)));

        View submit = page.findViewById(R.id.gjj_login_submit);
        // With only the first of two fields filled, submit stays unclickable; filling both enables
        // it.
        fill(page, "u1");
        assertFalse(submit.isClickable());
        fill(page, "u1", "p1");
        assertTrue(submit.isClickable());
        // the second tab's input is empty while the button stays lit: a tap toasts its hint
        tabs.getChildAt(2).performClick();
        // Switching tabs rebuilds the inputs for the second config.
        assertEquals(1, inputs(page).size());
        submit.performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.gjj_login_help).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        // The help list starts with the server's questions. Item 1, after the single question,
        // opens FeedbackHelpActivity with the city code.
        assertEquals("忘记密码", shadowOf(help).getItems()[0].toString());
        shadowOf(help).clickOnItem(1);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackHelpActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("3201", feedback.getStringExtra(FeedbackHelpActivity.CITY_CODE));

        // turned: the restored pages get the stored city code and the shown form loads again
        activity = controller.recreate().get();
        assertTrue(awaitSent("gjj_login_config", 2).startsWith("addressCode=3201&businessType=1"));
        TestServer.idleUntil(() -> inputs(form(1).getView()).size() == 2);

        // the housing-fund page loads when shown; -3000 shows the not-supported view
        replies.put("gjj_login_config", "{\"code\":-3000}");
        ((ViewPager) activity.findViewById(R.id.add_account_pager)).setCurrentItem(0);
        // The request for the swiped-to page carries businessType=0.
        assertTrue(awaitSent("gjj_login_config", 3).startsWith("addressCode=3201&businessType=0"));
        View fundPage = form(0).getView();
        TestServer.idleUntil(() -> fundPage.findViewById(R.id.iv_service_status).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fundPage.findViewById(R.id.gjj_accout_normal).getVisibility());

        // turned on the page swiped to: that page loads again
        activity = controller.recreate().get();
        // form(0) is now the restored page, which must load again without another swipe.
        View restored = form(0).getView();
        TestServer.idleUntil(() -> restored.findViewById(R.id.iv_service_status).getVisibility() == View.VISIBLE);
    }

    @Test
    public void directLoginFailsStepsAndSucceeds() throws Exception {
        // A single config hides the tab row; the YZM input makes the form fetch its first captcha
        // at once.
        View page = openFromHomeEntry("\"config\":[{\"lparam\":\"L1\",\"input\":[" + ACCOUNT + "," + YZM + "]}]", 2);
        assertEquals(View.GONE, page.findViewById(R.id.gjj_type_linear).getVisibility());
        awaitSent("gjj_yzm", 1);
        fill(page, "u1", "1234");
        View submit = page.findViewById(R.id.gjj_login_submit);

        // a first plain failure toasts its desc, the second shows the server's error guide
        String guide = "\"errorguide\":{\"ccontent\":\"请稍后再试\",\"btnlist\":[]}";
        replies.put("gjj_account_login", "{\"code\":-1,\"desc\":\"密码错误\",\"results\":{" + guide + "}}");
        submit.performClick();
        // Body order: login type, city, business type, then each input under its paramsubmit in
        // layout order, then the stored tokens.
        assertEquals("clogintype=L1&city=3201&businessType=1&account=u1&yzm=1234" + TOKEN, awaitSent("gjj_account_login", 1));
        TestServer.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No dialog yet after the first failure.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Every failure fetches a fresh captcha, so the count grows by one per attempt.
        awaitSent("gjj_yzm", 2);
        replies.put("gjj_account_login", "{\"code\":-1,\"results\":{" + guide + "}}");
        submit.performClick();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("请稍后再试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        awaitSent("gjj_yzm", 3);

        // -1150 shows it at the first failure (the count restarts with new inputs); a button runs its entry action
        ReflectionHelpers.setField(form(1), "mLoginErrorCount", 0);
        // The button's intent: URL names the app's own activity through the pkg placeholder.
        replies.put("gjj_account_login", "{\"code\":-1150,\"results\":{\"errorguide\":{\"ccontent\":\"请找回密码\",\"btnlist\":[{\"cbtnname\":\"找回\","
                + "\"cbtntype\":1,\"android_btnurl\":\"intent:#Intent;component=pkg/com.lormevio.funds.FeedbackHelpActivity;end\"}]}}}");
        submit.performClick();
        TestServer.idleUntil(() -> "请找回密码".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The first child of the dialog's custom view is the guide's only button.
        View button = ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        assertEquals("找回", text(button));
        button.performClick();
        assertEquals(FeedbackHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        awaitSent("gjj_yzm", 4);

        // -4 opens the step page with the login type that was sent; no new captcha
        replies.put("gjj_account_login", "{\"code\":-4,\"results\":{\"input\":[{\"paramname\":\"短信码\"}]}}");
        submit.performClick();
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent step = shadowOf(activity).getNextStartedActivity();
        assertEquals("L1", ((GjjLoginStepConfig) step.getSerializableExtra(AddAccountStepActivity.PARAM_STEP_CONFIG)).getResults().getLparam());
        assertEquals("短信码", text(Robolectric.buildActivity(AddAccountStepActivity.class, step).setup().get().findViewById(R.id.input_name)));
        // The pause gives any captcha request time to arrive; the count staying at 4 shows that -4
        // fetched none.
        Thread.sleep(300);
        assertEquals(4, sent("gjj_yzm").size());

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        // Registered only now, so only the success reply below can reach received.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(GjjAddAccountFragment.ACTION_GJJ_LOGIN_SUCCESS));
        BusProvider.getEventBus().register(this);
        replies.put("gjj_account_login", "{\"code\":1,\"results\":{}}");
        submit.performClick();
        // The wait ends once AccountListActivity reports 1 as the default business type.
        TestServer.idleUntil(() -> AccountListActivity.getDefaultBusinessType(app) == 1);
        // 800 ms of looper time lets the progress dialog reach 100%, then start GjjQueryActivity,
        // toast and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals("100%", text(ShadowDialog.getLatestDialog().findViewById(com.gjj.dg.R.id.progress_text)));
        assertEquals(GjjQueryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("账户添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Neither the bus event nor the broadcast has arrived yet. Both come after another 300 ms:
        // first the event with business type -1, then the broadcast.
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(-1, ((ChangeAccountEvent) received.get(0)).getBusinessType());
        assertEquals(GjjAddAccountFragment.ACTION_GJJ_LOGIN_SUCCESS, ((Intent) received.get(1)).getAction());
        // Unregistered so neither this test object nor the receiver stays attached after the test.
        BusProvider.getEventBus().unregister(this);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void captchaUrlAndSmsCodeCountdown() throws Exception {
        // Three inputs: phone, captcha, and an SMS code row with its own send button.
        View page = openFromHomeEntry("\"config\":[{\"lparam\":\"L3\",\"input\":[{\"paramname\":\"手机号\",\"paramsubmit\":\"phone\"},"
                + YZM + ",{\"paramname\":\"短信码\",\"paramsubmit\":\"sms\",\"btn\":\"发送\"}]}]", 3);
        String first = awaitSent("gjj_yzm", 1);
        // The captcha is a GET whose query carries city, tokens, business type and login type,
        // ending in an rn value the test does not pin. Here the plus sign is encoded as %2b.
        assertTrue(first, first.startsWith("/gjj_yzm?city=3201&appId=a1&accessToken=t%2bk&businessType=1&clogintype=L3&rn="));
        page.findViewById(R.id.input_yzm).performClick();
        // Tapping the captcha image requests a new one with a different URL.
        assertFalse(awaitSent("gjj_yzm", 2).equals(first));

        // The SMS field stays empty and is left out of the prelogin body below.
        fill(page, "138", "1234");
        TextView send = (TextView) page.findViewById(R.id.input_sendbtn);
        replies.put("gjj_account_prelogin", "{\"code\":1,\"desc\":\"已发送\"}");
        send.performClick();
        assertEquals("clogintype=L3&city=3201&businessType=1&phone=138&yzm=1234" + TOKEN, awaitSent("gjj_account_prelogin", 1));
        // While counting, the button text ends in 秒 and the button cannot be clicked.
        TestServer.idleUntil(() -> text(send).endsWith("秒"));
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isClickable());
        // a real timer ticks once a second: start near the end
        ReflectionHelpers.setField(form(1), "mReverseCount", 2);
        // When the count runs out, the button is clickable again with its original label.
        TestServer.idleUntil(send::isClickable);
        assertEquals("获取验证码", text(send));

        // leaving while it counts: no tick reaches the closed screen
        send.performClick();
        TestServer.idleUntil(() -> text(send).endsWith("秒"));
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from the timer's thread are collected instead of ending the run; the
        // old handler comes back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            controller.pause().stop().destroy();
            // 1.5 seconds covers at least one tick after destroy.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void webViewLoginRunsThroughTheHiddenPage() throws Exception {
        // invokeurl makes the form log in through a hidden web view that loads this page.
        String url = "http://gjj.funds.example/login.html";
        View page = openFromHomeEntry("\"invokeurl\":\"" + url + "\",\"config\":[{\"lparam\":\"L1\",\"input\":[" + ACCOUNT + "," + YZM + "]}]", 2);
        // The web view comes from a private field; its shadow records loads and evaluated scripts.
        InvokeWebView web = ReflectionHelpers.getField(form(1), "mInnerWebView");
        ShadowWebView shadowWeb = shadowOf(web);
        // what the page calls
        InvokeWebView.JsBridge pageJs = (InvokeWebView.JsBridge) shadowWeb.getJavascriptInterface(InvokeWebView.JS_INTERFACE_NAME);
        ImageView captcha = (ImageView) page.findViewById(R.id.input_yzm_2);
        // With a web page, the normal captcha image is gone and input_yzm_2 shows the page's
        // captcha.
        assertEquals(View.GONE, page.findViewById(R.id.input_yzm).getVisibility());

        // Two rounds: the first ends in a page error, and the second goes on to the details.
        for (int attempt = 1; attempt <= 2; attempt++) {
            assertEquals(url, shadowWeb.getLastLoadedUrl());
            // Until the page sends a captcha, the image shows the refresh drawable.
            assertEquals(R.drawable.yzm_refresh, shadowOf(captcha.getDrawable()).getCreatedFromResId());
            // Reporting the page's title and finish makes the form ask the page for a captcha with
            // getCode(true).
            shadowWeb.getWebChromeClient().onReceivedTitle(web, "gjj.funds.example");
            shadowWeb.getWebViewClient().onPageFinished(web, url);
            assertEquals("getCode(true);", shadowWeb.getLastEvaluatedJavascript());
            // The page answers with a data-URI image, which replaces the refresh drawable.
            pageJs.osCallbackVerifyCode("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
            TestServer.idleUntil(() -> shadowOf(captcha.getDrawable()).getCreatedFromResId() != R.drawable.yzm_refresh);

            // The apostrophe checks escaping: the JSON goes inside a single-quoted script string,
            // so it appears there as \'.
            fill(page, "u1", "12'34");
            page.findViewById(R.id.gjj_login_submit).performClick();
            TestServer.idleUntil(() -> shadowWeb.getLastEvaluatedJavascript().startsWith("osCallbackJson('getGjjData'"));
            // The keys are the paramsubmit_reflection names, username and code.
            assertEquals("osCallbackJson('getGjjData', '{\"username\":\"u1\",\"code\":\"12\\'34\"}');", shadowWeb.getLastEvaluatedJavascript());
            if (attempt == 1) {
                // the page fails: its message toasts and the page loads again
                pageJs.osCallbackJson("processError", "{\"msg\":\"账号错误\"}");
                // After processError the page loads again, so the captcha returns to the refresh
                // drawable.
                TestServer.idleUntil(() -> shadowOf(captcha.getDrawable()).getCreatedFromResId() == R.drawable.yzm_refresh);
                assertEquals("账号错误", ShadowToast.getTextOfLatestToast());
            }
        }
        // An empty getGjjData reply makes the form ask the page for the details.
        pageJs.osCallbackJson("getGjjData", "{}");
        TestServer.idleUntil(() -> shadowWeb.getLastEvaluatedJavascript().contains("getGjjDetails"));
        // The expected start date is today minus five years, in yyyy-MM-dd.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.YEAR, -5);
        String startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(start.getTime());
        assertEquals("osCallbackJson('getGjjDetails', '{\"start_date\": \"" + startDate + "\"}');", shadowWeb.getLastEvaluatedJavascript());

        String details = "[{\"date\":\"2020-01\",\"amount\":\"100\"}]";
        // The details reach the server only inside the encrypted cuserdata of the login POST.
        pageJs.osCallbackJson("getGjjDetails", details);
        String body = awaitSent("gjj_account_login", 1);
        // The apostrophe is form-encoded as %27, and cuserdataflag=1 marks the attached data.
        assertTrue(body, body.startsWith("clogintype=L1&city=3201&businessType=1&account=u1&yzm=12%2734&cuserdataflag=1&cuserdata="));
        // cuserdata is URL-decoded, then Base64-decoded without line wraps.
        byte[] raw = Base64.decode(URLDecoder.decode(body.replaceAll(".*cuserdata=([^&]*).*", "$1"), "UTF-8"), Base64.NO_WRAP);
        byte[] key = ReflectionHelpers.getStaticField(LormevioEncrypt.class, "KEY");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes are the IV; the rest is AES-CBC ciphertext with PKCS5 padding under
        // LormevioEncrypt's KEY.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(raw, 0, 16));
        // Decrypting must give back the exact details string.
        assertEquals(details, new String(cipher.doFinal(raw, 16, raw.length - 16), "UTF-8"));

        // turned while the page works: the cancelled login of the closed form ends quietly
        page.findViewById(R.id.gjj_login_submit).performClick();
        TestServer.idleUntil(() -> shadowWeb.getLastEvaluatedJavascript().startsWith("osCallbackJson('getGjjData'"));
        // Recreates while the page works; the test passes if nothing is thrown during the pause
        // and idle that follow.
        controller.recreate();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notifyMeShowsAndTogglesTheStoredState() throws Exception {
        // results "1" means a reminder is set.
        replies.put("gjj_set_notify", "{\"code\":1,\"results\":\"1\"}");
        // maintainflag true with no config shows the maintenance state, so the form builds no
        // inputs.
        View page = openFromHomeEntry("\"maintainflag\":\"true\"", 0);
        // The state is retrieved with the stored city, a lower-case businesstype key and the
        // tokens.
        assertEquals("addressCode=3201&businesstype=1&handle=retrieve" + TOKEN, awaitSent("gjj_set_notify", 1));
        TextView notify = (TextView) page.findViewById(R.id.tv_notify_service);
        TestServer.idleUntil(() -> notify.getVisibility() == View.VISIBLE && text(notify).equals("已设置提醒，服务恢复后通知您"));
        assertEquals(View.GONE, page.findViewById(R.id.gjj_accout_normal).getVisibility());
        assertEquals("南京社保", activity.getTitle().toString());

        replies.put("gjj_set_notify", "{\"code\":1,\"results\":\"0\"}");
        // Tapping while a reminder is set sends handle=delete; the reply "0" switches the label
        // back.
        notify.performClick();
        assertTrue(awaitSent("gjj_set_notify", 2).contains("handle=delete"));
        TestServer.idleUntil(() -> text(notify).equals("服务恢复后提醒我"));
        replies.put("gjj_set_notify", "{\"code\":1,\"results\":\"1\"}");
        // Tapping while unset sends handle=add; the reply "1" shows the set text again.
        notify.performClick();
        assertTrue(awaitSent("gjj_set_notify", 3).contains("handle=add"));
        TestServer.idleUntil(() -> text(notify).equals("已设置提醒，服务恢复后通知您"));
    }
}
