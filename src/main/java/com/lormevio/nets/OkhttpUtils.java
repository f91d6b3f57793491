/*
 * Sends form or multipart POSTs asynchronously through one shared OkHttp client with a 15 second
 * connect and 30 second read timeout. postRequest and postFileRequest add the stored credentials
 * and pass the built body to post, which enqueues the call and turns a network failure, a non-2xx
 * status or the parsed body into a RequestMsg. deliver then hands that message to the callback on
 * the main thread, so callers can update views directly.
 */
package com.lormevio.nets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lormevio.data.RequestMsg;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * POSTs to the server off the main thread and hands the reply to postResult on the main thread.
 * The stored appId and accessToken go with each request when the user is logged in.
 */
public final class OkhttpUtils {

    /**
     * One client for every request, so the timeouts set in the static block apply to all of them.
     */
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    static {
        sClient.setConnectTimeout(15, TimeUnit.SECONDS);
        sClient.setReadTimeout(30, TimeUnit.SECONDS);
    }

    private OkhttpUtils() {
    }

    public static void postRequest(Context context, String url, FormEncodingBuilder builder, CyHttpInterface callback) {
        // A null builder is accepted; the body then holds only the credentials, or nothing when
        // the user is logged out.
        if (builder == null) {
            builder = new FormEncodingBuilder();
        }
        String appId = Utility.getSpData(context, "appId");
        String accessToken = Utility.getSpData(context, "accessToken");
        // Both values must be non-empty; if either is missing the request goes without
        // credentials.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(accessToken)) {
            builder.add("appId", appId);
            builder.add("accessToken", accessToken);
        }
        post(url, builder.build(), callback);
    }

    public static void postFileRequest(Context context, String url, MultipartBuilder builder, CyHttpInterface callback) {
        // Unlike postRequest, the builder must not be null; it is set to multipart/form-data.
        builder.type(MultipartBuilder.FORM);
        String appId = Utility.getSpData(context, "appId");
        String accessToken = Utility.getSpData(context, "accessToken");
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(accessToken)) {
            builder.addFormDataPart("appId", appId);
            builder.addFormDataPart("accessToken", accessToken);
        }
        post(url, builder.build(), callback);
    }

    private static void post(String url, RequestBody body, final CyHttpInterface callback) {
        Request request = new Request.Builder().url(url).post(body).build();
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Any IOException becomes the same fixed error message; the exception itself is
                // dropped.
                deliver(callback, RequestMsg.error("网络连接失败"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status check; a 500 reply yields the message ending
                // in 500.
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    deliver(callback, RequestMsg.error("服务器错误 " + response.code()));
                } else {
                    deliver(callback, RequestMsg.parse(body));
                }
            }
        });
    }

    private static void deliver(final CyHttpInterface callback, final RequestMsg msg) {
        // OkHttp calls onFailure and onResponse on its worker threads, so the result is posted to
        // the main looper before the callback runs.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.postResult(msg);
            }
        });
    }
}
