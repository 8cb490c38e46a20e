/*
 * Builds help-desk requests and runs them on one single-thread executor, so they run one at a time
 * in the order they were submitted, and every callback fires on that worker thread. Each send...
 * method turns its arguments into a relative path, with paging added by page, and for POSTs a form
 * body, then hands them to send, which calls request and routes the outcome to the callback.
 * request reads the base URL and the token from SDKPreference only when it runs, so a changed
 * setting applies to requests that have not started yet. Uploads go the same way, but read the
 * file on the worker first.
 */
package com.cyvelix.internet;

import android.content.Context;
import android.net.Uri;

import com.cyvelix.utils.SDKPreference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the help desk's requests one after another on a worker thread. The address is the
 * setting SDKPreference.getHelpDeskUrl; the user's token from the SDK init goes in X-Token.
 */
public class HttpRequestManager {
    /**
     * The one instance and its single worker serve the whole process, so a slow request delays
     * every later one, uploads included.
     */
    private static final HttpRequestManager INSTANCE = new HttpRequestManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * context is not used; every caller gets the same instance.
     */
    public static HttpRequestManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Builds the query suffix: page(2, 20) gives "?page=2&per_page=20", so the ticket list path
     * becomes "requests?page=2&per_page=20".
     */
    private static String page(int page, int perPage) {
        return "?page=" + page + "&per_page=" + perPage;
    }

    public void sendInitUserRequest(Context context, Map<String, String> params, HttpRequestCallBack callBack) {
        send(context, "POST", "users/init", form(params), "application/x-www-form-urlencoded", callBack);
    }

    public void sendGetTicketForumListRequest(Context context, int page, int perPage, HttpRequestCallBack callBack) {
        send(context, "GET", "forums" + page(page, perPage), null, null, callBack);
    }

    public void sendGetTicketForumByIDRequest(Context context, String id, int page, int perPage, HttpRequestCallBack callBack) {
        send(context, "GET", "categories/" + Uri.encode(id) + "/forums" + page(page, perPage), null, null, callBack);
    }

    public void sendGetForumPostsRequest(Context context, String id, int page, int perPage, HttpRequestCallBack callBack) {
        send(context, "GET", "forums/" + Uri.encode(id) + "/posts" + page(page, perPage), null, null, callBack);
    }

    public void sendGetPostDetailRequest(Context context, String id, HttpRequestCallBack callBack) {
        send(context, "GET", "posts/" + Uri.encode(id), null, null, callBack);
    }

    public void sendSearchDocumentRequest(Context context, String query, HttpRequestCallBack callBack) {
        send(context, "GET", "posts/search?query=" + Uri.encode(query), null, null, callBack);
    }

    public void sendGetTicketListRequest(Context context, int page, int perPage, HttpRequestCallBack callBack) {
        send(context, "GET", "requests" + page(page, perPage), null, null, callBack);
    }

    public void sendCreateTicketRequest(Context context, Map<String, String> params, HttpRequestCallBack callBack) {
        send(context, "POST", "requests", form(params), "application/x-www-form-urlencoded", callBack);
    }

    public void sendGetTicketCommentsRequest(Context context, String ticketId, int page, int perPage, HttpRequestCallBack callBack) {
        send(context, "GET", "requests/" + Uri.encode(ticketId) + "/comments" + page(page, perPage), null, null, callBack);
    }

    /** params: content, ticket_id and, when there are attachments, uploads (a JSON array of tokens). */
    public void sendReplyTicketRequest(Context context, Map<String, String> params, HttpRequestCallBack callBack) {
        // ticket_id is taken from params for the path and also stays in the form body, because
        // form writes every entry whose value is not null.
        send(context, "POST", "requests/" + Uri.encode(params.get("ticket_id")) + "/comments", form(params),
                "application/x-www-form-urlencoded", callBack);
    }

    public void sendGetTicketAttributeRequest(Context context, String ticketId, HttpRequestCallBack callBack) {
        send(context, "GET", "requests/" + ticketId + "/fields", null, null, callBack);
    }

    public void sendUploadAttachmentRequest(final Context context, final File file, final HttpRequestCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file is read on the worker thread, so a missing file, which raises
                    // FileNotFoundException (an IOException), reaches onFailure.
                    byte[] body = read(new FileInputStream(file));
                    callBack.onSuccess(request(context, "POST", "attachments?name=" + Uri.encode(file.getName()), body, "application/octet-stream"));
                } catch (IOException e) {
                    // String.valueOf turns a null exception message into the text "null", so the
                    // callback always receives a string.
                    callBack.onFailure(String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /**
     * Encodes the pairs in the map's iteration order and drops null values, so optional fields can
     * be put as null: {content="a b", uploads=null} gives "content=a%20b".
     */
    private static byte[] form(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) continue;
            if (body.length() > 0) body.append('&');
            body.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return body.toString().getBytes();
    }

    private void send(final Context context, final String method, final String path, final byte[] body, final String type,
            final HttpRequestCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    // Only the network call is inside the try; onSuccess is called after it, so an
                    // exception thrown inside onSuccess is not also reported through onFailure.
                    result = request(context, method, path, body, type);
                } catch (IOException e) {
                    callBack.onFailure(String.valueOf(e.getMessage()));
                    return;
                }
                callBack.onSuccess(result);
            }
        });
    }

    /** Any answer with a body counts as an answer, error statuses too: the body then carries "error" and "message". */
    private static String request(Context context, String method, String path, byte[] body, String type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SDKPreference.getHelpDeskUrl(context) + "/" + path).openConnection();
        // A connect wait over 15 s or a read wait over 30 s throws SocketTimeoutException, an
        // IOException, which ends in onFailure.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Token", SDKPreference.getUserToken(context));
        // Only calls given a body (the POSTs) set output and Content-Type; GET requests send
        // headers only.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        try {
            // For status 400 and above the error stream is read, so a 404 that carries a JSON body
            // reaches onSuccess; with no error body getErrorStream gives null, which becomes the
            // IOException "HTTP 404".
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) throw new IOException("HTTP " + connection.getResponseCode());
            // The answer bytes are decoded as UTF-8 whatever charset the server declares.
            return new String(read(in), "UTF-8");
        } finally {
            // Disconnects after the body has been read or a failure has been thrown.
            connection.disconnect();
        }
    }

    /**
     * Drains the stream in 8 KB chunks until read returns -1 and closes it even when reading
     * fails, so callers never close it themselves.
     */
    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
