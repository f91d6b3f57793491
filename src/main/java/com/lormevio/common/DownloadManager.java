/*
 * Runs a blocking HTTP GET on a shared OkHttpClient and streams the body into a file, then reports
 * the outcome to the callback. setDownloadCallback must be called before downloadFile, because
 * both outcomes call the callback. Success calls complete once. Any IOException or
 * IllegalArgumentException, such as a malformed URL, deletes the temporary file and calls failed
 * instead.
 */
package com.lormevio.common;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Downloads a URL into dir/fileName on the calling thread (it blocks; AppUpdateService calls it
 * from its worker thread). The bytes go to a ".tmp" file first, renamed only when all arrived, so
 * a failed download leaves no partial file under the finished name.
 */
public class DownloadManager {

    /**
     * One client serves all instances: it allows 15 seconds to connect and 30 seconds for each
     * read.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    static {
        sClient.setConnectTimeout(15, TimeUnit.SECONDS);
        sClient.setReadTimeout(30, TimeUnit.SECONDS);
    }

    private DownloadCallback mDownloadCallback;

    public DownloadManager(Context context) {
    }

    public interface DownloadCallback {
        void complete();

        void failed();

        void pause();
    }

    public static class Request {
        final String mUrl;
        final String mDir;
        final String mFileName;

        public Request(String url, String dir, String fileName) {
            mUrl = url;
            mDir = dir;
            mFileName = fileName;
        }
    }

    public void setDownloadCallback(DownloadCallback callback) {
        mDownloadCallback = callback;
    }

    public void downloadFile(Request request) {
        File file = new File(request.mDir, request.mFileName);
        File tmp = new File(request.mDir, request.mFileName + ".tmp");
        try {
            Response response = sClient.newCall(new com.squareup.okhttp.Request.Builder()
                    .url(request.mUrl).build()).execute();
            // A reply outside the 2xx range closes its body and becomes an IOException, so it
            // takes the same failure path as a network error.
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("HTTP " + response.code());
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                // Copies in 8192-byte chunks; read returns -1 at the end of the stream, which ends
                // the loop.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // The streams are closed in finally, so a read or write error still frees the file
                // and the connection before the catch deletes the temporary file.
                out.close();
                in.close();
            }
            // renameTo reports failure by returning false rather than by throwing, so that case is
            // turned into an IOException here.
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot rename " + tmp);
            }
        } catch (IOException | IllegalArgumentException e) {
            tmp.delete();
            mDownloadCallback.failed();
            return;
        }
        // complete is called outside the try, so an exception thrown by the callback itself is not
        // reported as a failed download.
        mDownloadCallback.complete();
    }
}
