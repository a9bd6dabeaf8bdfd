/*
 * Signs a user in with Google by one of two paths, chosen by whether Google Play services reports
 * SUCCESS. With Play, it sends a Credential Manager request for a Google ID token, retries once on
 * a non-cancel error, and then falls back to the legacy GoogleSignIn intent. Without Play, it runs
 * an AppAuth authorization-code flow and exchanges the code for tokens. init must run first,
 * because it builds the objects each path needs. Intent results return through onLoginResult,
 * keyed by request codes 43999 and 43998. Each success calls back 0 with the ID token under
 * "googleLoginToken", failures call back 1 and cancellations 2.
 */
package com.welvaren.third.google.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.param.ParamBundle;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.log.CommonLogger;
import com.welvaren.utils.report.stat.StatReporter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

public class GoogleLoginImpl implements ILogin {
    /**
     * Set by init and used for the Credential Manager requests and the token exchange, rather than
     * the Activity passed to login.
     */
    private Context context;
    /**
     * Built only on the Play path of init. The legacy sign-in fallback and logout use it.
     */
    private GoogleApiClient googleApiClient;
    private AuthorizationServiceConfiguration serviceConfig;
    /**
     * Set only on the non-Play path of init and cleared by release. handleAuthorizationResponse
     * reports a failure without calling back when it is null.
     */
    private AuthState authState;
    /**
     * Null unless init took the Play path. In that case the Play branch of login returns without
     * any callback.
     */
    private CredentialManager credentialManager;
    /**
     * A single thread on which the Credential Manager delivers results, so
     * handleCredentialResponse and the result callback run off the caller's thread.
     */
    ExecutorService executor;

    @Override
    public boolean init(Context context, ParamBundle params, ResultCallback resultCallback) {
        this.context = context;
        try {
            // A null context counts as Play available, so the Credential Manager is created with
            // it.
            if (isGooglePlayAvailable(context)) {
                credentialManager = CredentialManager.create(context);
                executor = Executors.newSingleThreadExecutor();
                // A failure here is only printed, so googleApiClient can stay null while init
                // still reports success.
                try {
                    // The ID token is requested for the client ID in manifest meta-data
                    // "com.welvaren.google.oauthclientid", the same key login uses.
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestProfile()
                            .requestIdToken(Ut.getMetaDataString(context, "com.welvaren.google.oauthclientid"))
                            .build();
                    googleApiClient = new GoogleApiClient.Builder(context)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                            .build();
                    googleApiClient.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Starts from an empty state. handleAuthorizationResponse later fills it with the
                // authorization and token responses.
                authState = AuthState.jsonDeserialize("{}");
                serviceConfig = new AuthorizationServiceConfiguration(
                        Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"), /* authorization endpoint */
                        Uri.parse("https://www.googleapis.com/oauth2/v4/token") /* token endpoint */
                );
            }
            return true;
        } catch (Throwable e) {
            Ut.logCommonE("GoogleLoginImpl", "Google init e: " + e.getMessage());
            Ut.logCommonException("GoogleLoginImpl", e);
            return false;
        }
    }

    /**
     * Calls back only for a Google ID token credential. Passkey, password and other credential
     * types, and an ID token that fails to parse, are only logged, and the caller receives no
     * callback for them.
     */
    private void handleCredentialResponse(GetCredentialResponse response, ResultCallback resultCallback) {
        Credential credential = response.getCredential();
        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            Log.i("GoogleLoginImpl", "json:" + responseJson);
        } else if (credential instanceof PasswordCredential) {
            PasswordCredential password = (PasswordCredential) credential;
            Log.i("GoogleLoginImpl", "username:" + password.getId());
        } else if (credential instanceof CustomCredential) {
            CustomCredential customCredential = (CustomCredential) credential;
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(customCredential.getType())) {
                // Create Google ID Token
                try {
                    GoogleIdTokenCredential googleCredential = GoogleIdTokenCredential.createFrom(customCredential.getData());
                    // Logs whether a token is present rather than the token itself.
                    Log.i("GoogleLoginImpl", "token received:" + (googleCredential.getIdToken() != null));
                    Log.i("GoogleLoginImpl", "id:" + googleCredential.getId());
                    Log.i("GoogleLoginImpl", "DisplayName:" + googleCredential.getDisplayName());

                    ParamBundle extraInfo = new ParamBundle();
                    extraInfo.put("googleLoginToken", googleCredential.getIdToken());
                    resultCallback.onCallback(0, "google login success", extraInfo);
                } catch (Exception e) {
                    CommonLogger.logError("Received an invalid google id token response", e);
                }


            } else {
                // Catch any unrecognized custom credential type here.
                CommonLogger.logDebug("Unexpected type of credential");
            }
        } else {
            CommonLogger.logDebug("Unexpected type of credential");
        }
    }

    /**
     * Checks whether the Play sign-in library is on the classpath by loading one of its classes by
     * name.
     */
    @Override
    public boolean hasLib() {
        try {
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInOptions");
            return true;
        } catch (ClassNotFoundException e) {
            Ut.logBaseException(e);
            return false;
        }
    }

    /**
     * No commands are handled here.
     */
    public boolean invoke(String paramString, ParamBundle params, ResultCallback resultCallback) {
        //return false是默认什么都不做
        return false;
    }

    /**
     * Play path: a Credential Manager request; on a non-cancel error, a second request with the
     * same options; if that also fails, the legacy intent (43999). Other path: an AppAuth
     * authorization intent (43998). Cancellation calls back 2.
     */
    @Override
    public void login(Activity activity, ParamBundle params, ResultCallback resultCallback) {
        try {
            Ut.logCommonI("GoogleLoginImpl", "start google singin");
            if (isGooglePlayAvailable(activity)) {
                // No callback is made here, so a caller that skipped init, or whose init took the
                // non-Play path, gets no result.
                if (credentialManager == null) {
                    return;
                }
                // Offers every Google account on the device, not only ones that already authorized
                // the app. Auto-select lets a single matching credential be chosen without a
                // prompt. The server client ID comes from the same meta-data key init uses.
                GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                        .setFilterByAuthorizedAccounts(false)
                        .setServerClientId(Ut.getMetaDataString(activity, "com.welvaren.google.oauthclientid"))
                        .setAutoSelectEnabled(true)
                        .build();

                // 使用GetCredentialRequest构建凭据请求
                GetCredentialRequest request = new GetCredentialRequest.Builder()
                        .addCredentialOption(googleIdOption)
                        .build();
                // Uses the context from init, with no cancellation signal. Both outcomes are
                // delivered on the single-thread executor.
                credentialManager.getCredentialAsync(
                        context,
                        request,
                        null,
                        executor,
                        new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                            @Override
                            public void onResult(GetCredentialResponse result) {
                                handleCredentialResponse(result, resultCallback);
                            }

                            @Override
                            public void onError(GetCredentialException e) {
                                Ut.logBaseI("登录失败,走二次登录：" + e.getMessage());
                                // Stat 203012 marks a first-attempt failure, 203013 a retry
                                // failure, and 203010 the other failures in this class.
                                StatReporter.getInstance().report(203012, e.getMessage());
                                // Cancellation is detected only by the substring "cancelled" in
                                // the message. A null message or any other text goes to the retry.
                                if (e.getMessage() != null && e.getMessage().contains("cancelled")) {
                                    //取消了
                                    Ut.logBaseI("用户登录取消");
                                    resultCallback.onCallback(2, "google login canceled", null);
                                } else {
                                    // 如果是其它失败，再次请求凭据
                                    GetGoogleIdOption retryGoogleIdOption = new GetGoogleIdOption.Builder()
                                            .setFilterByAuthorizedAccounts(false)
                                            .setServerClientId(Ut.getMetaDataString(activity, "com.welvaren.google.oauthclientid"))
                                            .setAutoSelectEnabled(true)
                                            .build();

                                    // 使用GetCredentialRequest构建凭据请求
                                    GetCredentialRequest request = new GetCredentialRequest.Builder()
                                            .addCredentialOption(retryGoogleIdOption)
                                            .build();
                                    credentialManager.getCredentialAsync(
                                            context,
                                            request,
                                            null,
                                            executor,
                                            new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                                                @Override
                                                public void onResult(GetCredentialResponse result) {
                                                    handleCredentialResponse(result, resultCallback);
                                                }

                                                @Override
                                                public void onError(GetCredentialException e) {
                                                    Ut.logBaseI("登录失败：" + e.getMessage());
                                                    StatReporter.getInstance().report(203013, e.getMessage());
                                                    if (e.getMessage() != null && e.getMessage().contains("cancelled")) {
                                                        //取消了
                                                        Ut.logBaseI("用户登录取消");
                                                        resultCallback.onCallback(2, "google login canceled", null);
                                                    } else {
                                                        //调用旧的google登录
                                                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                                                        activity.startActivityForResult(signInIntent, 43999);
                                                    }
                                                }

                                            });
                                }
                            }
                        });
            } else {
                // This path reads a different meta-data key from the Play path, so both keys may
                // need to be set.
                String clientId = Ut.getMetaDataString(activity, "com.welvaren.google.android.oauthclientid");
                if (Ut.isStringEmpty(clientId)) {
                    Ut.logCommonI("GoogleLoginImpl", "google android clienid is empty");
                    // Returns without a callback when no client ID is configured.
                    return;
                }
                // The redirect URI is the package name plus ":/oauth2redirect", so a package x.y
                // redirects to x.y:/oauth2redirect.
                AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                        serviceConfig,
                        clientId,
                        "code", /* 需要请求授权码使用 "code" ，
                         * 如果仅请求 ID 令牌则使用 "id_token" */
                        Uri.parse(activity.getPackageName() + ":/oauth2redirect")
                );
                builder.setScopes("openid", "email", "profile");
                AuthorizationRequest req = builder.build();
                AuthorizationService service = new AuthorizationService(activity);
                Intent authIntent = service.getAuthorizationRequestIntent(req);
                // The service is needed here only to build the intent. The token exchange later
                // creates its own service.
                service.dispose();
                activity.startActivityForResult(authIntent, 43998);
            }

        } catch (Exception e) {
            // Exceptions from either path are logged and reported but produce no callback.
            Ut.logCommonI("GoogleLoginImpl", "google singin e:" + e.toString());
            StatReporter.getInstance().report(203010, e.getMessage());
        }
    }

    /**
     * Signs out of the legacy client and clears Credential Manager state. A second sign-out
     * follows in its own try, so it still runs when the first block throws.
     */
    @Override
    public void logout() {
        try {
            Auth.GoogleSignInApi.signOut(googleApiClient);
            if (credentialManager != null) {
                ClearCredentialStateRequest request = new ClearCredentialStateRequest();
                // The clear result is only logged, and logout itself returns before it completes.
                credentialManager.clearCredentialStateAsync(request, null, executor, new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        Log.i("GoogleLoginImpl", "退出成功");
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        Log.i("GoogleLoginImpl", "退出失败");
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is ignored, so logout never fails visibly to the caller.
        try {
            Auth.GoogleSignInApi.signOut(googleApiClient);
        } catch (Exception ignored) {
        }
    }

    /**
     * 登录结果回调处理
     *
     * @param requestCode    ActivityResult的requestCode
     * @param resultCode     ActivityResult的resultCode
     * @param data           ActivityResult的data
     * @param resultCallback 登录结果回调
     */
    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data, ResultCallback resultCallback) {
        // With no callback, nothing is processed or reported, not even failures.
        if (resultCallback == null) {
            return;
        }
        // 43999 is the legacy sign-in intent started by login's second fallback.
        if (requestCode == 43999) {
            GoogleSignInResult result =
                    Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Ut.logCommonI("GoogleLoginImpl", "google sign in result:" + result.getStatus().getStatusCode());

            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // A successful status can still carry no account. That case is treated as a
                // failure and reported.
                if (account != null) {
                    // 登录成功
                    ParamBundle extraInfo = new ParamBundle();
                    extraInfo.put("googleLoginToken", account.getIdToken());
                    resultCallback.onCallback(0, "google login success", extraInfo);
                    Ut.logCommonI("GoogleLoginImpl", "google sign in successful");
                } else {
                    // 无法获取账户信息
                    resultCallback.onCallback(1, "google login failed", null);
                    Ut.logCommonE("GoogleLoginImpl", "google sign in successful, but account is null");
                    StatReporter.getInstance().report(203010, "google login successful, but account is null");
                }
            } else {
                // 检查用户是否取消了登录
                if (result.getStatus().isCanceled() || result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    resultCallback.onCallback(2, "google login canceled", null);
                    Ut.logCommonE("GoogleLoginImpl", "google sign in canceled");
                } else {
                    // 登录失败
                    resultCallback.onCallback(1, "google login failed", null);
                    Ut.logCommonE("GoogleLoginImpl", "google sign in failed");
                    StatReporter.getInstance().report(203010, "google login failed: code=" +
                            result.getStatus().getStatusCode() + ",message=" + result.getStatus().getStatusMessage());
                }
            }
        } else if (requestCode == 43998) {
            handleAuthorizationResponse(data, resultCallback);
        }
    }

    /**
     * No callback is made when authState is null (Play-path init or after release). A browser
     * step that returns an error calls back 2 when the user cancelled, else 1.
     */
    private void handleAuthorizationResponse(Intent intent, ResultCallback resultCallback) {
        if (authState != null) {
            AuthorizationResponse resp =
                    AuthorizationResponse.fromIntent(intent);
            AuthorizationException ex = AuthorizationException.fromIntent(intent);
            // The state records the outcome before it is checked, so it holds the authorization
            // code or the error.
            authState.update(resp, ex);
            // A response with no error moves on to exchanging the authorization code for tokens.
            if (ex == null && resp != null) {
                Ut.logCommonI(String.format("Handled Authorization Response %s ", authState.jsonSerializeString()));
                // Uses the context from init. The service is disposed inside the callback, once
                // the exchange has finished.
                AuthorizationService service = new AuthorizationService(context);
                service.performTokenRequest(resp.createTokenExchangeRequest(), new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex) {
                        service.dispose();
                        if (ex != null) {
                            resultCallback.onCallback(1, "google login failed", null);
                            // The error string from the AppAuth exception is what gets reported.
                            StatReporter.getInstance().report(203010, ex.error);
                        } else {
                            if (response != null) {
                                Ut.logCommonI("Token Response received");
                                /* 交换成功，更新授权状态 */
                                authState.update(response, ex);
                                ParamBundle extraInfo = new ParamBundle();
                                extraInfo.put("googleLoginToken", response.idToken);
                                resultCallback.onCallback(0, "google login success", extraInfo);
                                Ut.logCommonI("GoogleLoginImpl", "google sign in successful");
                            } else {
                                // 登录失败
                                resultCallback.onCallback(1, "google login failed", null);
                                StatReporter.getInstance().report(203010, "google login failed: response is null");
                            }
                        }
                    }
                });
            } else if (ex != null) {
                // 用户取消回调2，其他错误回调1
                if (ex.code == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code) {
                    resultCallback.onCallback(2, "google login canceled", null);
                } else {
                    resultCallback.onCallback(1, "google login failed", null);
                }
                // Both the cancel and the other-error cases are reported under 203010.
                StatReporter.getInstance().report(203010, "google login error:" + ex.getMessage());
            }
        } else {
            StatReporter.getInstance().report(203010, "google login failed: authState is null");
        }
    }

    /**
     * Clears only the AppAuth state. The Credential Manager, executor and Play client are left as
     * they are, and a later 43998 result then hits the null-authState branch.
     */
    public void release() {
        authState = null;
        serviceConfig = null;
    }

    /**
     * A null context counts as available. Any result other than SUCCESS, such as one that needs an
     * update, counts as unavailable.
     */
    private boolean isGooglePlayAvailable(Context context) {
        if (context == null) {
            return true;
        }
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            Ut.logCommonI("GoogleLoginImpl", "gms supported");
            return true;
        } else {
            Ut.logCommonI("GoogleLoginImpl", "gms is not supported");
            return false;
        }
    }
}
