/*
 * Downloads the signed-in account's avatar from the account server on a BackgroundTasks worker and
 * saves it at Analytics.getAvatarPath(). The body is streamed into a ".part" file beside the
 * target, which is renamed over it only once the copy has finished. The callback hears true with
 * null on success, or false with the server's status message or the I/O error's message, and it
 * always runs on the worker thread.
 */
package com.altatro.dict;

import com.altatro.common.callback.ResultCallback;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.util.Analytics;
import com.altatro.ting.util.UrlUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * Refreshes the signed-in account's local copy (its avatar image) from the account server, off
 * the main thread.
 */
public class AvatarDownloader {
    /**
     * Created on first use; getInstance is synchronized so two threads cannot each create one.
     */
    private static AvatarDownloader instance;

    public static synchronized AvatarDownloader getInstance() {
        if (instance == null) instance = new AvatarDownloader();
        return instance;
    }

    /** Fetches the avatar into Analytics.getAvatarPath(); answers on a worker thread. */
    public void execute(final ResultCallback<String> callback) {
        BackgroundTasks.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token is URL-encoded as UTF-8 so its characters cannot break the query
                    // string; the call runs synchronously on this worker.
                    Response response = BackgroundTasks.getInstance().client.newCall(new Request.Builder()
                            .url(UrlUtils.format("/account/avatar") + "?token="
                                    + URLEncoder.encode(JniApi.getAppSetting("tool_auth_Token"), "UTF-8")).build()).execute();
                    if (!response.isSuccessful()) {
                        // The unused body is closed before the failure is reported.
                        response.body().close();
                        callback.onResult(false, response.message());
                        return;
                    }
                    File file = new File(Analytics.getAvatarPath());
                    // A separate file keeps a partly written image from replacing the avatar at
                    // the real path.
                    File part = new File(file.getPath() + ".part");
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        // Copies 8 KB at a time until read returns -1 at end of stream.
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    } finally {
                        out.close();
                        in.close();
                    }
                    // Success depends on the rename; if it fails the callback hears false with a
                    // null message.
                    callback.onResult(part.renameTo(file), null);
                } catch (IOException e) {
                    // Any I/O error, including one from the encoding, is reported with its
                    // message.
                    callback.onResult(false, e.getMessage());
                }
            }
        });
    }
}
