/*
 * Robolectric tests for RealNameManager against a local TestServer. setUp points UrlConfig at the
 * server, stubs the page, query and check endpoints, loads an enabled config with scope "yes" and
 * installs a new user. Each test calls checkRealName and judges the outcome by EventReporter log
 * lines, server hits and activities started from the host Activity. Flows are asynchronous, so the
 * tests wait with TestServer.await before asserting.
 */
package com.welvaren.base.plugin.base.extension.realname;

import android.app.Activity;
import android.content.Intent;

import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.extension.realname.webview.RealNameWebViewActivity;
import com.welvaren.base.plugin.base.init.net.UrlConfig;
import com.welvaren.base.plugin.base.login.UserInfo;
import com.welvaren.testing.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RealNameManagerTest {
    private TestServer server;
    private Activity activity;
    /**
     * The manager is a shared instance, so setUp reloads config and user before every test.
     */
    private final RealNameManager manager = RealNameManager.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        UrlConfig.init(server.host);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.on("/page", "<html></html>");
        // The query stub has data but no code field. The check stub returns code 0 with rns_status
        // "yes", the passing case.
        server.on("/query", "{\"data\":{\"is_complete\":1}}");
        server.on("/realname/check", "{\"code\":0,\"data\":{\"rns_status\":\"yes\"}}");
        load(1, "yes");
        user("1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void load(int enable, String scope) throws Exception {
        // token "rn" is the value the first test expects in the query's Authorization header as
        // "Bearer rn".
        manager.loadConfig(new JSONObject().put("enable", enable).put("scope", scope).put("token", "rn")
                .put("query_url", server.host + "/query").put("web_url", server.host + "/page"));
    }

    private void user(String newUser) {
        UserInfo user = new UserInfo();
        user.newUser = newUser;
        SdkManager.getInstance().setUserInfo(user);
    }

    private static boolean event(String name) {
        // Matches the log line "realname <name> " that EventReporter writes. The trailing space
        // makes the event name match exactly, so rn_verify_succ would not match
        // rn_verify_succ_after_submit.
        return TestServer.logged("EventReporter", "realname " + name + " ");
    }

    /**
     * 等实名页被打开，像页面那样提交，返回打开页面的Intent
     */
    private Intent submitPage() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // The page opens only after an asynchronous step, so the test waits for the started
        // Activity before reading it.
        TestServer.await(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        Activity page = Robolectric.buildActivity(RealNameWebViewActivity.class, intent).setup().get();
        // Calling the page's JS "finish" stands in for the user submitting. The page Activity must
        // then be finishing.
        TestServer.callJs(TestServer.webViewIn(page.getWindow()), "finish");
        assertTrue(page.isFinishing());
        return intent;
    }

    @Test
    public void newUserPassesThePageAndTheServerCheck() throws Exception {
        manager.checkRealName(activity);
        Intent intent = submitPage();
        // The page URL comes from web_url with "type=2" appended.
        assertEquals(server.host + "/page?type=2", intent.getStringExtra("url"));
        TestServer.await(() -> event("rn_verify_succ_after_submit"));
        assertEquals("Bearer rn", server.hits("/query").get(0).auth);
        // Exactly one server check follows a single submission.
        assertEquals(1, server.hits("/realname/check").size());
    }

    @Test
    public void configAndScopeDecideWhoIsChecked() throws Exception {
        // With enable 0, rn_disable is logged synchronously, so no await is needed.
        load(0, "yes");
        manager.checkRealName(activity);
        assertTrue(event("rn_disable"));

        // Scope "newly" with an old user ("0") exempts the user, and the page is never probed.
        load(1, "newly");
        user("0");
        manager.checkRealName(activity);
        assertTrue(event("rn_old_user_exempted"));
        assertTrue(server.hits("/page").isEmpty());

        // Scope "yes" with the same old user skips the page and succeeds on the server check
        // alone.
        load(1, "yes");
        manager.checkRealName(activity);
        TestServer.await(() -> event("rn_old_user_ft_verify_succ"));
        assertTrue(server.hits("/page").isEmpty());
    }

    @Test
    public void failedServerCheckReopensThePage() throws Exception {
        // The first check answers "no", which logs the failure and reopens the page. The stub is
        // then switched to "yes", so the second submission succeeds, giving two page hits.
        server.on("/realname/check", "{\"code\":0,\"data\":{\"rns_status\":\"no\"}}");
        manager.checkRealName(activity);
        submitPage();
        TestServer.await(() -> event("rn_verify_failed_after_submit"));
        server.on("/realname/check", "{\"code\":0,\"data\":{\"rns_status\":\"yes\"}}");
        submitPage();
        TestServer.await(() -> event("rn_verify_succ_after_submit"));
        assertEquals(2, server.hits("/page").size());
    }

    @Test
    public void failedPageProbeOpensNoPage() throws Exception {
        // A null body for /page makes the probe fail, so an exception event is logged and no page
        // Activity is started.
        server.on("/page", (String) null);
        manager.checkRealName(activity);
        TestServer.await(() -> event("rn_view_open_exception"));
        assertFalse(event("rn_view_submit"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
