/*
 * A JUnit rule around a MockWebServer. Before each test it starts the server and points Config at
 * it through the system property; after the test it clears the property and shuts the server down.
 * Tests answer either in queue order with reply or per path with answerByPath. They call idleUntil
 * to run the Robolectric main looper while OkHttp threads complete the requests.
 */
package com.lormevio;

import android.os.Looper;

import com.lormevio.utils.Config;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A MockWebServer that Config points at, and a wait that runs the main looper while the
 * OkHttp threads answer.
 */
public class TestServer extends ExternalResource {

    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws Throwable {
        server.start();
        // The URL for "/" becomes the base the app sends its requests to.
        System.setProperty(Config.SERVER_PROPERTY, server.url("/").toString());
    }

    @Override
    protected void after() {
        // The property is cleared first, so a later test never reads this server's address.
        System.clearProperty(Config.SERVER_PROPERTY);
        try {
            // Shutdown failures are ignored so they cannot hide the test's own result.
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    public void reply(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** Replies by path (no "/" or query), else 404; returns what each path got (GET: path, else body). */
    public Map<String, List<String>> answerByPath(Map<String, String> replies) {
        Map<String, List<String>> sent = new ConcurrentHashMap<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Drops the leading slash and the query, so "/gjj_yzm?city=3201" becomes
                // "gjj_yzm".
                String path = request.getPath().substring(1).split("\\?")[0];
                // Runs on server threads, hence the concurrent map and lists. A GET records its
                // full path with query; other methods record their body.
                sent.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>())
                        .add("GET".equals(request.getMethod()) ? request.getPath() : request.getBody().readUtf8());
                // replies is read on each request, so a test may change an answer between calls.
                String body = replies.get(path);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        return sent;
    }

    public RecordedRequest takeRequest() throws InterruptedException {
        // Waits up to 10 seconds and fails the test instead of returning null.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    /** Runs the main looper until condition holds (at most 10 s). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The condition is checked only after an idle pass, so callbacks already posted by
            // replies run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The short sleep gives OkHttp's threads time to finish and post to the looper.
            Thread.sleep(10);
        }
        fail("timed out waiting on the main looper");
    }
}
