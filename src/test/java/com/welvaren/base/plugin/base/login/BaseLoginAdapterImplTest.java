/*
 * Drives the BaseLoginAdapterImpl singleton end to end under Robolectric against a local
 * TestServer. Each test scripts the answers for some paths, then calls login, unregister or
 * parseLoginResult, or clicks children of mViewLogin. TestServer.await pumps the paused main
 * Looper, and the test checks the lines the shared callback collected and the requests the server
 * recorded. Because the adapter instance outlives each test, setUp clears its dialog and view and
 * installs a fresh UserInfo before every test.
 */
package com.welvaren.base.plugin.base.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.init.net.UrlConfig;
import com.welvaren.base.plugin.base.login.agreement.AgreementStore;
import com.welvaren.testing.TestServer;
import com.welvaren.third.callback.ResultCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseLoginAdapterImplTest {
    private TestServer server;
    private Activity activity;
    /**
     * The same instance serves every test, so any field one test sets stays set unless setUp
     * clears it.
     */
    private final BaseLoginAdapterImpl adapter = BaseLoginAdapterImpl.getInstance();
    private final List<String> results = new ArrayList<>();
    /**
     * Records each result as "code uid", for example "0 7" after a successful login of uid 7;
     * tests compare either the first line or the whole list.
     */
    private final ResultCallback callback = (code, msg, out) -> results.add(code + " " + out.get("uid"));

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Hands the server's host to UrlConfig before any adapter call, so the adapter's requests
        // reach the answers scripted here.
        UrlConfig.init(server.host);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter.mDialog = null;
        adapter.mViewLogin = null;
        SdkManager.getInstance().setUserInfo(new UserInfo());
        // The default init answer carries no verify_url; guestLoginIsVerifiedOnceThenSilent
        // overrides it with one.
        server.on("/sdk/init", "{\"code\":0,\"data\":{}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String login(String uid) {
        // For uid "7" this gives data with uid 7, token t7 and new_user "0".
        return "{\"code\":0,\"data\":{\"uid\":\"" + uid + "\",\"token\":\"t" + uid + "\",\"new_user\":\"0\"}}";
    }

    /**
     * 登录：初始化后游客登录没有应答，失败后打开登录框；uid的用户已同意用户协议
     */
    private void openLoginView(String uid) throws Exception {
        adapter.login(activity, callback);
        // /login/temp has no scripted answer, so the server replies 404, and the guest login falls
        // back to building mViewLogin.
        TestServer.await(() -> adapter.mViewLogin != null);
        UserInfo user = new UserInfo();
        user.uid = uid;
        // Only this uid is marked as agreed, so a login that returns a different uid still meets
        // the terms prompt.
        AgreementStore.setAgreed(user, true);
    }

    private void click(int button) {
        // Buttons are addressed by child index in mViewLogin: in these tests, 1 reaches
        // /login/facebook, 2 reaches /login/huawei and 3 reaches /login/twitter/url.
        adapter.mViewLogin.getChildAt(button).performClick();
    }

    private void clickAlert(int which) throws Exception {
        // Waits until an alert is actually showing before clicking the button given by its
        // DialogInterface constant; the trailing await with a true condition idles the Looper
        // exactly once.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // 按钮的回调经主Looper投递
        TestServer.await(() -> true);
    }

    private void awaitResult(String expected) throws Exception {
        // Only the first result is asserted; later results stay in the list for tests that compare
        // all of them.
        TestServer.await(() -> !results.isEmpty());
        assertEquals(expected, results.get(0));
    }

    @Test
    public void guestLoginIsVerifiedOnceThenSilent() throws Exception {
        // The verify_url makes the guest login open a WebView dialog at /verify before /login/temp
        // is called.
        server.on("/sdk/init", "{\"code\":0,\"data\":{\"verify_url\":\"" + server.host + "/verify\"}}");
        server.on("/login/temp", login("7"));
        adapter.login(activity, callback);
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        WebView page = TestServer.webViewIn(ShadowDialog.getLatestDialog().getWindow());
        assertEquals(server.host + "/verify", shadowOf(page).getLastLoadedUrl());
        // The page's callback passes id number A1; confirming the alert that follows finishes the
        // login as uid 7.
        TestServer.callJs(page, "callback", "{\"result\":\"1\",\"json\":\"{}\",\"idnumber\":\"A1\"}");
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        awaitResult("0 7");

        // A second login shows no dialog and sends no id_number, so verification runs once and the
        // later guest login is silent.
        adapter.login(activity, callback);
        TestServer.await(() -> results.size() == 2);
        assertEquals(Arrays.asList("0 7", "0 7"), results);
        assertEquals("A1", server.hits("/login/temp").get(0).params.get("id_number"));
        assertEquals(null, server.hits("/login/temp").get(1).params.get("id_number"));
    }

    @Test
    public void facebookLoginIsRetriedOnceAfterTransportFailure() throws Exception {
        // The null answer drops the first connection, so "0 8" only arrives if the adapter sends
        // the request a second time.
        server.on("/login/facebook", null, login("8"));
        openLoginView("8");
        click(1);
        awaitResult("0 8");
        assertEquals(2, server.hits("/login/facebook").size());
        // A successful login closes the login dialog.
        assertFalse(adapter.mDialog.isShowing());
    }

    @Test
    public void huaweiLogin() throws Exception {
        server.on("/login/huawei", login("9"));
        openLoginView("9");
        click(2);
        awaitResult("0 9");
        // Only the prefix of the token that the Huawei step sends is checked.
        assertTrue(server.hits("/login/huawei").get(0).params.get("token").startsWith("hw-"));
    }

    @Test
    public void twitterLoginThroughItsPage() throws Exception {
        // The answer's data is the page address as a plain string, and the adapter opens that
        // address in a dialog of its own.
        server.on("/login/twitter/url", "{\"code\":0,\"data\":\"" + server.host + "/tw\"}");
        openLoginView("10");
        click(3);
        // The Twitter page is the newest dialog, distinct from the login dialog.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != adapter.mDialog);
        WebView page = TestServer.webViewIn(ShadowDialog.getLatestDialog().getWindow());
        assertEquals(server.host + "/tw", shadowOf(page).getLastLoadedUrl());
        // The page's callback carries uid and token, and the login finishes with uid 10.
        TestServer.callJs(page, "callback", "{\"uid\":\"10\",\"token\":\"t10\"}");
        awaitResult("0 10");
    }

    @Test
    public void heldLoginContinuesWithItsToken() throws Exception {
        // Code 206 holds the login; once the user confirms the alert, the adapter sends the
        // returned oauth_token to /login/token, which answers uid 11.
        server.on("/login/huawei", "{\"code\":206,\"msg\":\"held\",\"oauth_token\":\"OT\"}");
        server.on("/login/token", login("11"));
        openLoginView("11");
        click(2);
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        awaitResult("0 11");
        assertEquals("OT", server.hits("/login/token").get(0).params.get("oauth_token"));
    }

    @Test
    public void termsPromptHoldsTheLoginUntilAgreed() throws Exception {
        openLoginView("");
        // uid 12 has not agreed, so parseLoginResult holds the callback until the terms alert is
        // accepted.
        adapter.parseLoginResult(3, new JSONObject("{\"uid\":\"12\",\"token\":\"t12\"}"), callback);
        assertTrue(results.isEmpty());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0 12", results.get(0));
        // Accepting stores the agreement for the user that is now current.
        assertTrue(AgreementStore.isAgreed(SdkManager.getInstance().getUserInfo()));
    }

    @Test
    public void unregister() throws Exception {
        // One request succeeds and the other fails with code 1001. The callbacks may receive them
        // in either order, hence containsAll; code 1001 reaches the callback as 1.
        server.on("/user/unregister", "{\"code\":0,\"data\":\"\"}", "{\"code\":1001,\"msg\":\"gone\"}");
        UserInfo user = new UserInfo();
        user.uid = "13";
        user.token = "t13";
        SdkManager.getInstance().setUserInfo(user);
        adapter.unregister((code, msg, out) -> results.add(code + " " + msg));
        adapter.unregister((code, msg, out) -> results.add(code + " " + msg));
        TestServer.await(() -> results.size() == 2);
        assertTrue(results.containsAll(Arrays.asList("0 注销成功！", "1 gone")));
        // The current user's token is sent as the token parameter.
        assertEquals("t13", server.hits("/user/unregister").get(0).params.get("token"));
    }

    @Test
    public void silentLoginOfBoundAccountFailsWithoutToast() throws Exception {
        // With temp login enabled, this login runs silently; the 2001 answer makes it fail.
        adapter.mUserManager.setTempLogin(activity, true);
        server.on("/login/temp", "{\"code\":2001,\"msg\":\"bound\"}");
        adapter.login(activity, callback);
        TestServer.await(() -> adapter.mViewLogin != null);
        // A silent failure shows no toast, clears mIsSilentLogin and still ends on the login view.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(adapter.mIsSilentLogin);
    }

    @Test
    public void replenishInfoRestoresTheAccountLoginView() throws Exception {
        server.on("/login/huawei", "{\"code\":3001,\"msg\":\"need info\"}");
        openLoginView("");
        // The dialog is dismissed first, so its showing again below proves the 3001 path reopens
        // it.
        adapter.mDialog.dismiss();
        click(2);
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("need info", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(adapter.mDialog.isShowing());
        // The replenish path hides child 0 of the login view.
        assertEquals(View.GONE, adapter.mViewLogin.getChildAt(0).getVisibility());
    }

    @Test
    public void failedLoginsFallBackToTheLoginView() throws Exception {
        // The three answers are used in order. 1001 toasts m1 without any ErrorReporter log. 5000
        // toasts m2 and logs 103001 with that message. 206 without an oauth_token asks for
        // confirmation.
        server.on("/login/facebook", "{\"code\":1001,\"msg\":\"m1\"}", "{\"code\":5000,\"msg\":\"m2\"}", "{\"code\":206,\"msg\":\"held\"}");
        openLoginView("");
        click(1);
        TestServer.await(() -> "m1".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TestServer.logged("ErrorReporter", "103001"));
        click(1);
        TestServer.await(() -> "m2".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestServer.logged("ErrorReporter", "103001 m2"));
        adapter.mDialog.dismiss();
        click(1);
        // Cancelling the hold alert toasts the cancel text, reopens the login dialog and never
        // calls the callback.
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("取消登入", ShadowToast.getTextOfLatestToast());
        assertTrue(adapter.mDialog.isShowing());
        assertTrue(results.isEmpty());
    }
}
