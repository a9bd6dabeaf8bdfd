package com.welvaren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 替身：SDK服务端（真正的服务端不在本项目内）。127.0.0.1随机端口，
 * 每个应答都由请求和本服务自己的状态算出：用户按设备或第三方token创建，实名制按设备记录，订单按purchase_token编号。
 */
public class StubSdkServer {
    public final String host;
    private final HttpServer server;
    private final Map<String, String[]> users = new HashMap<>(); // 登录方式:设备或token -> {uid, token}
    private final Map<String, String> realNameTokens = new HashMap<>(); // 实名token -> 设备
    private final Set<String> realNamed = new HashSet<>(); // 已完成实名的设备
    private final Map<String, String> twitterStates = new HashMap<>(); // 授权页state -> 设备
    private final Map<String, String> orders = new HashMap<>(); // purchase_token -> order_id
    /**
     * One counter feeds both uids and order numbers, so an order placed after user 10001 is
     * created becomes SO10002.
     */
    private int nextId = 10001;

    public StubSdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Query and body parameters merge into one map, and body values overwrite query values of the
     * same name; a missing device_id becomes the string "null", so all such requests share one
     * device key.
     */
    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(read(ex.getRequestBody()), p);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String bearer = auth == null ? "" : auth.replace("Bearer ", "");
        String device = String.valueOf(p.get("device_id"));
        String body;
        int status = 200;
        try {
            switch (ex.getRequestURI().getPath()) {
                case "/sdk/init":
                    body = init(device);
                    break;
                case "/verify":
                    body = page("<button onclick='WelvarenJs.callback(JSON.stringify({result:\"1\",json:\"{}\",idnumber:document.getElementById(\"id\").value}))'>OK</button>");
                    break;
                case "/login/temp":
                    body = ok(login("temp:" + device));
                    break;
                case "/login/facebook":
                case "/login/huawei":
                    body = empty(p.get("token")) ? fail(1001, "token is empty") : ok(login(ex.getRequestURI().getPath() + ":" + p.get("token")));
                    break;
                case "/login/token":
                    String[] held = find(1, p.get("oauth_token"));
                    body = held == null ? fail(1001, "oauth_token is invalid") : ok(loginData(held, false));
                    break;
                case "/login/twitter/url":
                    String state = UUID.randomUUID().toString();
                    twitterStates.put(state, device);
                    body = ok(host + "/twitter/page?state=" + state);
                    break;
                case "/twitter/page":
                    String twitterDevice = twitterStates.remove(p.get("state"));
                    body = twitterDevice == null ? fail(1001, "state is invalid") : login("twitter:" + twitterDevice).toString();
                    break;
                case "/user/unregister":
                    body = unregister(p.get("uid"), p.get("token"));
                    break;
                case "/realname/query":
                    String rnDevice = realNameTokens.get(bearer);
                    status = rnDevice == null ? 401 : 200;
                    body = new JSONObject().put("data", new JSONObject().put("is_complete", realNamed.contains(rnDevice) ? 1 : 0)).toString();
                    break;
                case "/realname/page":
                    body = realNamePage(ex.getRequestMethod(), p);
                    break;
                case "/realname/check":
                    body = find(1, bearer) == null ? fail(1001, "token is invalid")
                            : ok(new JSONObject().put("rns_status", realNamed.contains(device) ? "yes" : "no"));
                    break;
                case "/pay/order":
                case "/pay/promo":
                    body = pay(p);
                    break;
                default:
                    status = 404;
                    body = "not found";
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private String init(String device) throws JSONException {
        String rnToken = null;
        for (Map.Entry<String, String> e : realNameTokens.entrySet()) {
            if (e.getValue().equals(device)) {
                rnToken = e.getKey();
            }
        }
        if (rnToken == null) {
            rnToken = UUID.randomUUID().toString();
            realNameTokens.put(rnToken, device);
        }
        JSONObject realName = new JSONObject().put("enable", 1).put("scope", "yes")
                .put("query_url", host + "/realname/query")
                .put("web_url", host + "/realname/page?token=" + rnToken)
                .put("token", rnToken);
        return ok(new JSONObject().put("verify_url", host + "/verify").put("realname", realName));
    }

    /**
     * 同一登录方式下第一次登录创建用户（new_user为"1"），之后返回同一用户
     */
    private JSONObject login(String key) throws JSONException {
        String[] user = users.get(key);
        boolean created = user == null;
        if (created) {
            user = new String[]{String.valueOf(nextId++), UUID.randomUUID().toString()};
            users.put(key, user);
        }
        return loginData(user, created);
    }

    private static JSONObject loginData(String[] user, boolean created) throws JSONException {
        return new JSONObject().put("uid", user[0]).put("token", user[1]).put("new_user", created ? "1" : "0");
    }

    /**
     * 按uid（0）或token（1）找用户
     */
    private String[] find(int field, String value) {
        for (String[] user : users.values()) {
            if (user[field].equals(value)) {
                return user;
            }
        }
        return null;
    }

    private String unregister(String uid, String token) throws JSONException {
        String[] user = find(0, uid);
        if (user == null || !user[1].equals(token)) {
            return fail(1001, "user not found");
        }
        // Each login key gets its own array, so removing this array through values() drops exactly
        // that user's single entry.
        users.values().remove(user);
        return ok("");
    }

    /**
     * 实名页：GET给出表单，表单POST姓名和证件号后记下该设备已实名
     */
    private String realNamePage(String method, Map<String, String> p) {
        String device = realNameTokens.get(p.get("token"));
        if ("POST".equals(method) && device != null && !empty(p.get("name")) && !empty(p.get("id_number"))) {
            realNamed.add(device);
            return page("<p>OK</p><script>WelvarenJs.finish()</script>");
        }
        return page("<form method='post'><input name='name'><input name='id_number'><button>OK</button></form>");
    }

    private String pay(Map<String, String> p) throws JSONException {
        if (find(0, p.get("uid")) == null || empty(p.get("purchase_token")) || empty(p.get("product_id"))) {
            return fail(1001, "purchase is invalid");
        }
        String orderId = orders.get(p.get("purchase_token"));
        if (orderId == null) {
            orderId = "SO" + nextId++;
            orders.put(p.get("purchase_token"), orderId);
        }
        return ok(new JSONObject().put("order_id", orderId));
    }

    private static String ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString();
    }

    private static String fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    private static String page(String body) {
        return "<html><body>" + body + "</body></html>";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    public static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
