/*
 * Tests OkhttpUtils.postRequest: it posts a form, appends the stored appId and accessToken, and
 * delivers a RequestMsg on the main looper; a failed call or a non-JSON body arrives as code -1
 * with a non-empty desc. Also covers JsonUtil decoding into GjjLoginConfig and the wait and notify
 * contract of AsyncToken.
 */
package com.lormevio.nets;

import android.content.Context;
import android.os.Looper;

import com.lormevio.TestServer;
import com.lormevio.data.GjjLoginConfig;
import com.lormevio.data.RequestMsg;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OkhttpUtilsTest {

    @Rule
    public TestServer server = new TestServer();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Waits until the callback has run and fails if it ran on any thread other than the main
     * looper's.
     */
    private RequestMsg post(String url, FormEncodingBuilder builder) throws Exception {
        AtomicReference<RequestMsg> msg = new AtomicReference<>();
        AtomicBoolean onMain = new AtomicBoolean();
        OkhttpUtils.postRequest(context, url, builder, result -> {
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            msg.set(result);
        });
        TestServer.idleUntil(() -> msg.get() != null);
        assertTrue(onMain.get());
        return msg.get();
    }

    @Test
    public void replyArrivesOnMainThreadWithTheStoredLogin() throws Exception {
        Utility.setSpData(context, "appId", "A1");
        // The "+" in the token must reach the server percent-encoded as %2B.
        Utility.setSpData(context, "accessToken", "t+k");
        server.reply("{\"code\":1,\"desc\":\"ok\",\"results\":{\"n\":2}}");
        RequestMsg msg = post(Config.getInstanceConfig(context).getURL_USER_INFO(),
                new FormEncodingBuilder().add("a", "b"));
        assertEquals(1, msg.getCode());
        assertEquals("ok", msg.getDesc());
        // getResult holds the whole parsed reply, so results is read out of it.
        assertEquals(2, msg.getResult().optJSONObject("results").optInt("n"));
        // The login fields follow the caller's own fields, in the order appId, then accessToken.
        assertEquals("a=b&appId=A1&accessToken=t%2Bk", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void failedCallAndUnreadableReplyArriveAsMinusOne() throws Exception {
        server.reply("not json");
        // A null builder is accepted and sends no caller fields.
        RequestMsg bad = post(Config.getInstanceConfig(context).getURL_START(), null);
        assertEquals(-1, bad.getCode());
        assertFalse(bad.getDesc().isEmpty());

        // Shutting the mock server down makes the next call fail at connect time, which also
        // yields code -1.
        server.server.shutdown();
        RequestMsg failed = post(Config.getInstanceConfig(context).getURL_START(), null);
        assertEquals(-1, failed.getCode());
        assertFalse(failed.getDesc().isEmpty());
    }

    @Test
    public void jsonUtilBindsALoginConfigReply() {
        GjjLoginConfig config = JsonUtil.decode("{\"code\":1,\"desc\":\"d\",\"results\":{\"locname\":\"杭州\","
                + "\"invokeurl\":\"/invoke/x\",\"config\":[{\"lname\":\"账号\",\"lparam\":\"1\","
                + "\"input\":[{\"paramname\":\"账号\",\"paramsubmit\":\"cuser\",\"hint\":\"请输入\"}]}],"
                + "\"newquestions\":[{\"type\":\"0\",\"title\":\"q\",\"target\":\"http://q.example\"}]}}",
                GjjLoginConfig.class);
        assertEquals(1, config.getCode());
        assertEquals("杭州", config.getResults().getLocname());
        // The relative "/invoke/x" becomes Config.getBaseUrl() followed by "invoke/x", without its
        // leading slash.
        assertEquals(Config.getBaseUrl() + "invoke/x", config.getResults().getInvokeurl());
        assertEquals("cuser", config.getResults().getConfig().get(0).getInput().get(0).getParamsubmit());
        assertEquals("q", config.getResults().getNewquestions().get(0).getTitle());
        // Empty or malformed JSON decodes to null, and decodeToList given an object instead of an
        // array returns null.
        assertNull(JsonUtil.decode("", GjjLoginConfig.class));
        assertNull(JsonUtil.decode("{broken", GjjLoginConfig.class));
        assertNull(JsonUtil.decodeToList("{}", GjjLoginConfig.class));
    }

    @Test
    public void asyncTokenWakesItsWaiterOnResultAndOnCancel() throws Exception {
        // Runs the result path and then the cancel path, each with a fresh token and waiter.
        for (boolean cancel : new boolean[]{false, true}) {
            AsyncToken<Integer> token = new AsyncToken<>();
            AtomicReference<Object> seen = new AtomicReference<>();
            Thread waiter = new Thread(() -> {
                // The waiter holds the token's monitor, so setResult and cancel must notify on
                // that same object to wake it.
                synchronized (token) {
                    try {
                        token.wait();
                        seen.set(token.isCanceled() ? "canceled" : token.getResult());
                    } catch (InterruptedException ignored) {
                    }
                }
            });
            waiter.start();
            // Waiting for the WAITING state makes sure the notify happens after wait starts. An
            // earlier notify would be lost, and the join would time out.
            TestServer.idleUntil(() -> waiter.getState() == Thread.State.WAITING);
            if (cancel) {
                token.cancel();
            } else {
                token.setResult(7);
            }
            // The 5-second cap turns a missing notify into a failed assert rather than a hang.
            waiter.join(5000);
            assertEquals(cancel ? "canceled" : 7, seen.get());
        }
        AsyncToken<Integer> quiet = new AsyncToken<>();
        // cancelNoException marks the token canceled without throwing, even with nobody waiting.
        quiet.cancelNoException();
        assertTrue(quiet.isCanceled());
    }
}
