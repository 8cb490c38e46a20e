package com.altatro.ting.io.request;

import android.content.Context;

import com.altatro.common.callback.RequestCallback;
import com.altatro.dict.util.NetworkUtils;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.util.UrlUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * A GET on the content server, run by BackgroundTasks. Each answer is saved; by its cache policy a
 * request falls back on the saved answer when the network fails or the device is offline.
 */
public abstract class BaseRequest<T> implements Runnable {
    /** The network first, else the saved answer. */
    public static final int CACHE_POLICY_NETWORK_ELSE_CACHE = 2;
    /** The network only, as for a refresh. */
    public static final int CACHE_POLICY_NETWORK_ONLY = 4;

    public int cachePolicy;
    final Context context;
    final RequestCallback<T> callback;

    protected BaseRequest(Context context, int cachePolicy, RequestCallback<T> callback) {
        this.context = context.getApplicationContext();
        this.cachePolicy = cachePolicy;
        this.callback = callback;
    }

    /** The path and query on the content server. */
    protected abstract String path();

    protected abstract T parse(String body) throws IOException;

    /** What names the saved answer: the path, unless a request asks the same thing otherwise. */
    String cacheKey() {
        return path();
    }

    File cacheFile() {
        File dir = new File(context.getCacheDir(), "requests");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(cacheKey().hashCode()));
    }

    @Override
    public void run() {
        Request request = new Request.Builder().url(UrlUtils.format(path())).build();
        File cache = cacheFile();
        try {
            if (!NetworkUtils.isConnected(context)) {
                callback.onSuccess(cachePolicy == CACHE_POLICY_NETWORK_ELSE_CACHE && cache.exists() ? parse(read(cache)) : null);
                return;
            }
            Response response = BackgroundTasks.getInstance().client.newCall(request).execute();
            if (!response.isSuccessful()) {
                callback.onSuccess(null);
                return;
            }
            String body = response.body().string();
            T result = parse(body);
            try (FileOutputStream out = new FileOutputStream(cache)) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            callback.onSuccess(result);
        } catch (IOException e) {
            T saved = null;
            try {
                if (cachePolicy == CACHE_POLICY_NETWORK_ELSE_CACHE && cache.exists()) saved = parse(read(cache));
            } catch (IOException ignored) {
            }
            if (saved != null) callback.onSuccess(saved);
            else callback.onFailure(request, e);
        }
    }

    static String read(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
