package com.welvaren.testing;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvaren.stub.StubSdkServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowLog;

/**
 * 测试用的本地HTTP服务（127.0.0.1，随机端口）：按路径排好的应答，记下收到的请求
 */
public class TestServer {
    /**
     * One received request, with its query parameters and form-body parameters both parsed into
     * params.
     */
    public static class Hit {
        public String method;
        public String auth;
        public final Map<String, String> params = new HashMap<>();
    }

    public final String host;
    private final HttpServer server;
    /**
     * Answer queues per path; on replaces the whole queue for a path.
     */
    private final Map<String, LinkedList<String>> answers = new ConcurrentHashMap<>();
    /**
     * Lists are synchronized because the server thread appends to them while the test thread
     * copies them.
     */
    private final Map<String, List<Hit>> hits = new ConcurrentHashMap<>();

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read into host after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context on / routes every path to handle.
        server.createContext("/", this::handle);
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * 应答依次给出，最后一个一直重复；null断开连接，"/"开头的是302跳转；没有应答的路径回404
     */
    public void on(String path, String... bodies) {
        // Calling on again restarts a path's sequence. With no bodies the queue is empty, peek
        // gives null, and each request is dropped.
        answers.put(path, new LinkedList<>(Arrays.asList(bodies)));
    }

    public List<Hit> hits(String path) {
        List<Hit> list = hits.get(path);
        // Returns a copy, so later requests don't change a list the test is reading.
        return list == null ? Collections.<Hit>emptyList() : new ArrayList<>(list);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Hit hit = new Hit();
        hit.method = ex.getRequestMethod();
        hit.auth = ex.getRequestHeaders().getFirst("Authorization");
        StubSdkServer.parse(ex.getRequestURI().getRawQuery(), hit.params);
        StubSdkServer.parse(StubSdkServer.read(ex.getRequestBody()), hit.params);
        // The hit is recorded before any answer is chosen, so 404s and dropped connections are
        // counted too.
        hits.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(hit);
        LinkedList<String> queue = answers.get(path);
        // With answers [null, A], the first request polls null, the second peeks A, and every
        // later request also gets A.
        String body = queue == null ? "" : queue.size() > 1 ? queue.poll() : queue.peek();
        if (queue == null) {
            // Length -1 means no response body.
            ex.sendResponseHeaders(404, -1);
        } else if (body != null && body.startsWith("/")) {
            ex.getResponseHeaders().add("Location", body);
            ex.sendResponseHeaders(302, -1);
        } else if (body != null) {
            byte[] bytes = body.getBytes("UTF-8");
            // The declared length is the UTF-8 byte count, which differs from the string length
            // for non-ASCII text.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        }
        // When body is null no headers were sent, so closing drops the connection and the client
        // sees a transport failure.
        ex.close();
    }

    /**
     * 请求在后台线程，回调投递到暂停的主Looper：反复执行主Looper直到条件成立（最多5秒）
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each round runs every queued main-Looper task before checking the condition, so a
        // condition of true simply drains the Looper once. After 5000 ms the assertion fails the
        // test, and the 10 ms sleep lets background request threads progress.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * 对话框或Activity里作为内容的WebView
     */
    public static WebView webViewIn(Window window) {
        // Expects the WebView to be the first child of the content frame; any other view there
        // throws ClassCastException.
        return (WebView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * 像页面那样调用WebView上的 WelvarenJs.method(args)
     */
    public static void callJs(WebView webView, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("WelvarenJs");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        // The method is looked up by name with as many String parameters as there are args;
        // setAccessible lets it be invoked even when the bridge class is not public.
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    /**
     * 某个tag下是否记过含text的日志
     */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // This is a substring match, so "103001" also matches "103001 m2".
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
