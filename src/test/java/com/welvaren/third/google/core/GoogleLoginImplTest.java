/*
 * Checks GoogleLoginImpl under Robolectric. setUp puts a gms version and an OAuth client id into
 * the app's metadata and installs a package that handles browsable http and https VIEW intents, so
 * AppAuth has a browser to choose. The tests then call init, login and onLoginResult directly and
 * inspect the started activity or the code passed to the callback.
 */
package com.welvaren.third.google.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.welvaren.third.param.ParamBundle;

import net.openid.appauth.AuthorizationException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginImplTest {
    private Activity activity;
    private int code;
    private ParamBundle out;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        Bundle meta = new Bundle();
        meta.putInt("com.google.android.gms.version", 12451000);
        meta.putString("com.welvaren.google.android.oauthclientid", "CLIENT_ID");
        // The metadata is set on the package info Robolectric keeps for this app, so the
        // Activity's PackageManager returns it.
        pm.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        // 装一个浏览器给AppAuth
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.browser";
        // AppAuth's browser selection reads the package's signatures, so the package is given one.
        browser.signatures = new Signature[]{new Signature("00")};
        pm.installPackage(browser);
        ComponentName c = new ComponentName("com.browser", "com.browser.Main");
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_BROWSABLE);
        f.addDataScheme("http");
        f.addDataScheme("https");
        // A browser is found through an activity with this VIEW filter for browsable http and
        // https links.
        pm.addIntentFilterForActivity(c, f);
    }

    @Test
    public void loginStartsAppAuth() {
        GoogleLoginImpl login = new GoogleLoginImpl();
        assertTrue(login.init(activity, null, null));
        login.login(activity, null, null);
        // login starts an activity for result with request code 43998. The authIntent extra holds
        // the browser intent, aimed at com.browser, with the metadata client id in its query.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(43998, started.requestCode);
        Intent browser = started.intent.getParcelableExtra("authIntent");
        assertEquals("com.browser", browser.getPackage());
        assertEquals("CLIENT_ID", browser.getData().getQueryParameter("client_id"));
    }

    @Test
    public void signInResult() {
        GoogleLoginImpl login = new GoogleLoginImpl();
        Intent data = new Intent();
        data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // A sign-in result Intent holding a success status and an account whose id token is
        // ID_TOKEN.
        data.putExtra("googleSignInAccount", GoogleSignInAccount.zaa("id", "ID_TOKEN", "a@b.c", "Name", null, null, null,
                0L, "obf", new HashSet<>()));
        // Request code 43999 is handled here without calling init first.
        login.onLoginResult(43999, Activity.RESULT_OK, data, (c, msg, b) -> {
            code = c;
            out = b;
        });
        assertEquals(0, code);
        assertEquals("ID_TOKEN", out.get("googleLoginToken"));
        // A canceled result with status 12501 gives callback code 2.
        login.onLoginResult(43999, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)),
                (c, msg, b) -> code = c);
        assertEquals(2, code);
    }

    @Test
    public void browserStepEndsWithCancelOrFailure() {
        GoogleLoginImpl login = new GoogleLoginImpl();
        assertTrue(login.init(activity, null, null));
        // -1 makes a callback that never runs fail the first assertion.
        code = -1;
        // For the browser step, AppAuth's user-cancel error gives 2 and access-denied gives 1 even
        // with RESULT_OK, so the error in the intent decides the code.
        login.onLoginResult(43998, Activity.RESULT_CANCELED,
                AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.toIntent(), (c, msg, b) -> code = c);
        assertEquals(2, code);
        login.onLoginResult(43998, Activity.RESULT_OK,
                AuthorizationException.AuthorizationRequestErrors.ACCESS_DENIED.toIntent(), (c, msg, b) -> code = c);
        assertEquals(1, code);
    }
}
