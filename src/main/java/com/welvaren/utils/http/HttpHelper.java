/*
 * Runs each HttpRequest on a background thread with HttpURLConnection and posts exactly one
 * callback to the main looper. perform encodes params once: GET appends them to the URL, POST
 * writes them as a form body. Status and body are returned for any code, with the body read from
 * the error stream at 400 and above. Any thrown exception, including I/O and timeouts, becomes
 * onFailure with code -1. The instance is a lazily created, synchronized singleton.
 */
package com.welvaren.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.welvaren.utils.Ut;
import com.welvaren.utils.http.core.error.HttpException;
import com.welvaren.utils.http.core.request.HttpRequest;
import com.welvaren.utils.http.core.request.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HttpURLConnection在后台线程执行请求，结果回到主线程
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";
    private static HttpHelper instance;
    /**
     * Cached pool: each concurrent request gets a thread, and idle threads are reused.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper so callbacks can touch UI.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private HttpHelper() {
    }

    public static synchronized HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public void execute(final HttpRequest request, final HttpCallback callback) {
        mExecutor.execute(() -> {
            try {
                final HttpResponse response = perform(request);
                // Posted for every status that was read, including 404 or 500. Only exceptions
                // take the failure path.
                mMainHandler.post(() -> callback.onSuccess(response));
            } catch (Exception e) {
                Ut.logBaseE(TAG, "request failed: " + request.url + ", " + e);
                // The message is the exception's toString, class name included.
                final HttpException failure = new HttpException(-1, e.toString());
                mMainHandler.post(() -> callback.onFailure(failure));
            }
        });
    }

    private HttpResponse perform(HttpRequest request) throws IOException {
        String query = encode(request.params);
        String url = request.url;
        boolean post = request.method == HttpRequest.Method.POST;
        // For GET, the query joins with "&" if the URL already has "?". For example, "h/q?a=1"
        // with "b=2" becomes "h/q?a=1&b=2". Empty params leave the URL unchanged.
        if (!post && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Follows the builder flag, which defaults to false, so 3xx responses come back as
            // they are.
            conn.setInstanceFollowRedirects(request.followRedirects);
            // 15-second limits for both connect and read, in milliseconds.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(request.method.name());
            for (Map.Entry<String, String> e : request.headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (post) {
                // Setting Content-Type after the caller's headers means it replaces any
                // Content-Type the caller gave.
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                // 定长模式：连接断开时不会被静默重发
                conn.setFixedLengthStreamingMode(body.length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // The error stream may be null, in which case read returns "".
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new HttpResponse(code, read(in));
        } finally {
            // Runs on both success and exception, so the connection is always disconnected.
            conn.disconnect();
        }
    }

    /**
     * Keys and values are URL-encoded as UTF-8, and a null value becomes empty. For example, {"a
     * b":"x&y"} gives "a+b=x%26y". Pair order follows HashMap iteration.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        // The body is always decoded as UTF-8, whatever charset the server declares.
        return out.toString("UTF-8");
    }
}
