/*
 * Exercises RequestHelper.request and HttpHelper against a TestServer. request gets a URL, one
 * parameter k=v, a result callback and an optional retry callback, and recorder turns each outcome
 * into one line, so every case becomes a string comparison. send clears the list, fires one
 * request and returns the first line once it arrives. The second test calls HttpHelper directly to
 * check GET, redirects and leaving out common params.
 */
package com.welvaren.utils.common;

import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.login.UserInfo;
import com.welvaren.testing.TestServer;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpException;
import com.welvaren.utils.http.core.request.HttpRequest;
import com.welvaren.utils.http.core.request.HttpResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {
    private final List<String> results = new ArrayList<>();
    private TestServer server;

    /**
     * 把每个结果记成一行文字
     */
    private RequestHelper.ResultCallback<JSONObject> recorder(final String name) {
        return new RequestHelper.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resultData) {
                results.add(name + " ok " + resultData);
            }

            @Override
            public void onFailed(String errorMsg, JSONObject resultData) {
                // For example "cb failed held 206 ot": the message, the code RequestHelper
                // extracts, and the oauth_token.
                results.add(name + " failed " + errorMsg + " " + RequestHelper.getErrorCode(resultData) + " " + resultData.optString("oauth_token"));
            }

            @Override
            public void onException(Exception e) {
                results.add(name + " exception");
            }
        };
    }

    private String send(String path, RequestHelper.ResultCallback<JSONObject> retry) throws Exception {
        results.clear();
        RequestHelper.request(server.host + path, Collections.singletonMap("k", "v"), recorder("cb"), retry);
        TestServer.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void requestRules() throws Exception {
        server = new TestServer();
        UserInfo user = new UserInfo();
        user.uid = "42";
        user.token = "tk";
        // The current user's uid and token become the uid parameter and the Bearer Authorization
        // header, as checked on /ok.
        SdkManager.getInstance().setUserInfo(user);
        server.on("/ok", "{\"code\":0,\"msg\":\"\",\"data\":{\"x\":1}}");
        server.on("/fail", "{\"code\":206,\"msg\":\"held\",\"oauth_token\":\"ot\"}");
        server.on("/text", "oops");
        // /ok returns data, /fail a nonzero code, /text a body that is not JSON, and /drop drops
        // the first connection and then succeeds.
        server.on("/drop", null, "{\"code\":0,\"data\":{\"y\":2}}");

        // onSuccess receives only the data object.
        assertEquals("cb ok {\"x\":1}", send("/ok", null));
        TestServer.Hit hit = server.hits("/ok").get(0);
        // Requests are POSTed with the given parameter plus the common uid parameter.
        assertEquals("POST v 42 Bearer tk", hit.method + " " + hit.params.get("k") + " " + hit.params.get("uid") + " " + hit.auth);
        assertEquals("cb failed held 206 ot", send("/fail", null));
        // A body that is not JSON and a 404 both end in onException.
        assertEquals("cb exception", send("/text", null));
        assertEquals("cb exception", send("/missing", null));
        // 传输失败只用retry再发一次
        assertEquals("retry ok {\"y\":2}", send("/drop", recorder("retry")));
        // The two hits are the dropped request and its retry, whose answer goes to the retry
        // callback.
        assertEquals(2, server.hits("/drop").size());
        // A single null answer drops every request, so the retry fails too and the retry
        // callback's onException runs.
        server.on("/drop", (String) null);
        assertEquals("retry exception", send("/drop", recorder("retry")));
        server.stop();
    }

    @Test
    public void getFollowsRedirectsWithoutCommonParams() throws Exception {
        server = new TestServer();
        server.on("/r", "/page");
        server.on("/page", "hello");
        final List<HttpResponse> responses = new ArrayList<>();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResult) {
                responses.add(httpResult);
            }

            @Override
            public void onFailure(HttpException failureResult) {
            }
        };
        // A GET to /r with query a=1 and common params off; the builder is reused for the second
        // request.
        HttpRequest.Builder builder = new HttpRequest.Builder().url(server.host + "/r?a=1").useCommonParams(false);
        HttpHelper.getInstance().execute(builder.build(), callback);
        TestServer.await(() -> responses.size() == 1);
        HttpHelper.getInstance().execute(builder.followRedirects(true).build(), callback);
        TestServer.await(() -> responses.size() == 2);
        // Without followRedirects the 302 itself is returned; with it, the body of /page.
        assertEquals(302, responses.get(0).getCode());
        assertEquals("hello", responses.get(1).getBody());
        TestServer.Hit hit = server.hits("/r").get(0);
        // The query reaches the server, but no uid is added because common params are off.
        assertEquals("GET 1 null", hit.method + " " + hit.params.get("a") + " " + hit.params.get("uid"));
        server.stop();
    }
}
