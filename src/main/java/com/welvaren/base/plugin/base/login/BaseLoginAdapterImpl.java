/*
 * Singleton that runs every login path and keeps the state they share: the calling context, the
 * login dialog and view, the game's callback and whether the current guest login is silent. login
 * stores the context and callback, then starts AppInfo init with an AppInfoCallback. Each path
 * sends its request through RequestHelper, giving each callback a parent holder with the params
 * and context it needs. Server responses reach parseLoginResult, which stores the user, closes the
 * dialog, and then either reports success or first asks the user to accept the terms. Failures
 * show a toast and open the login dialog.
 */
package com.welvaren.base.plugin.base.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.extension.realname.RealNameManager;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.lang.LangUtil;
import com.welvaren.base.plugin.base.init.net.UrlConfig;
import com.welvaren.base.plugin.base.login.agreement.AgreementStore;
import com.welvaren.base.plugin.base.login.verify.Verifier;
import com.welvaren.base.plugin.base.login.view.LoginView;
import com.welvaren.base.plugin.base.utils.WebViewDialog;
import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.param.ParamBundle;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.RequestHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：游客、Facebook、Huawei、Twitter、token登录，用户协议，注销
 */
public class BaseLoginAdapterImpl {
    private static final String TAG = "BaseLoginAdapterImpl";
    private static BaseLoginAdapterImpl instance;
    /**
     * The Activity passed to login. Dialogs, toasts, fbLogin and huaWeiLogin all use it, so login
     * must run before any of them.
     */
    Context mContext;
    /**
     * Created once by show and reused afterwards; parseLoginResult dismisses it on success.
     */
    Dialog mDialog;
    LoginView mViewLogin;
    UserManager mUserManager = new UserManager();
    /**
     * True when the guest login was sent without the verification page because this device already
     * has a guest login.
     */
    boolean mIsSilentLogin;
    /**
     * The game callback from login, used by onLoginSuccess when a path passes no callback of its
     * own.
     */
    ResultCallback mLoginCallback;

    private BaseLoginAdapterImpl() {
    }

    public static synchronized BaseLoginAdapterImpl getInstance() {
        if (instance == null) {
            instance = new BaseLoginAdapterImpl();
        }
        return instance;
    }

    /**
     * 先初始化，再游客登录；结果回调给callback
     */
    public void login(Activity activity, ResultCallback callback) {
        mContext = activity;
        mLoginCallback = callback;
        AppInfo.getInstance().init(activity, new AppInfoCallback(this, activity));
    }

    /**
     * 本机登录过游客则静默登录，否则先验证
     */
    public void tempUserLogin(Context context) {
        // The device flag decides the path. With a stored guest login, /login/temp is sent with
        // empty params. Otherwise the verification page runs first and reports to
        // TempLoginVerifyCallback.
        if (mUserManager.isTempLogin(context)) {
            mIsSilentLogin = true;
            AppInfoCallback parent = new AppInfoCallback(this, context);
            parent.params = new HashMap<>();
            TempLoginServerCallback callback = new TempLoginServerCallback();
            callback.parent = parent;
            RequestHelper.request(UrlConfig.sTempLoginUrl, parent.params, callback, null);
        } else {
            mIsSilentLogin = false;
            Verifier.verify(context, new TempLoginVerifyCallback(this, context));
        }
    }

    /**
     * Sends the guest login with the verification page's json and id number as verify_json and
     * id_number.
     */
    void tempLoginCore(Context context, String json, String idnumber) {
        TempLoginVerifyCallback parent = new TempLoginVerifyCallback(this, context);
        parent.params = new HashMap<>();
        parent.params.put("verify_json", json);
        parent.params.put("id_number", idnumber);
        TempLoginVerifiedCallback callback = new TempLoginVerifiedCallback();
        callback.parent = parent;
        RequestHelper.request(UrlConfig.sTempLoginUrl, parent.params, callback, null);
    }

    public void facebookLogin(Activity activity) {
        thirdLogin(activity, "com.welvaren.third.facebook.core.FacebookLoginImpl", new FacebookLoginCallback(this));
    }

    public void huaweiLogin(Activity activity) {
        thirdLogin(activity, "com.welvaren.third.huawei.core.HuaweiLoginImpl", new HuaweiLoginCallback(this));
    }

    /**
     * 第三方登录模块按类名加载，没有接入时提示
     */
    private void thirdLogin(Activity activity, String className, ResultCallback callback) {
        // The module is loaded by class name. A missing class, failed instantiation or failed cast
        // is logged and treated like a module without its library.
        ILogin module = null;
        try {
            module = (ILogin) Class.forName(className).newInstance();
        } catch (Exception e) {
            Ut.logBaseException(TAG, e);
        }
        if (module == null || !module.hasLib()) {
            Ut.toastMsg(activity, LangUtil.translate("未接入此登入方式"));
            return;
        }
        // init runs before login, with the same callback and empty ParamBundles for both.
        module.init(activity, new ParamBundle(), callback);
        module.login(activity, new ParamBundle(), callback);
    }

    void fbLogin(String token) {
        // Exchanges the module's token for an SDK login. The holder carries the current user as
        // autoUser, and the same holder is shared by the response callback and the retry callback.
        FacebookLoginCallback parent = new FacebookLoginCallback(this);
        parent.context = mContext;
        parent.autoUser = SdkManager.getInstance().getUserInfo();
        parent.needShowAutoDialog = true;
        parent.params = tokenParams("token", token);
        FacebookServerCallback callback = new FacebookServerCallback();
        callback.parent = parent;
        FacebookRetryCallback retry = new FacebookRetryCallback();
        retry.parent = parent;
        RequestHelper.request(UrlConfig.sFacebookLoginUrl, parent.params, callback, retry);
    }

    void huaWeiLogin(String token) {
        // Same steps as fbLogin, against the other login url.
        HuaweiLoginCallback parent = new HuaweiLoginCallback(this);
        parent.context = mContext;
        parent.autoUser = SdkManager.getInstance().getUserInfo();
        parent.needShowAutoDialog = true;
        parent.params = tokenParams("token", token);
        HuaweiServerCallback callback = new HuaweiServerCallback();
        callback.parent = parent;
        HuaweiRetryCallback retry = new HuaweiRetryCallback();
        retry.parent = parent;
        RequestHelper.request(UrlConfig.sHuaweiLoginUrl, parent.params, callback, retry);
    }

    public void twitterLogin() {
        TwitterLoginRequest parent = new TwitterLoginRequest();
        parent.adapter = this;
        TwitterUrlCallback callback = new TwitterUrlCallback();
        callback.parent = parent;
        // Requests the url endpoint as a plain string, with no params.
        RequestHelper.requestString(UrlConfig.sTwitterLoginUrl, null, callback);
    }

    /**
     * 继续被挂起的登录（206）
     */
    public void tokenLogin(String token) {
        // oauth_token carries the token passed from LoginDialog; the response goes to
        // TokenLoginCallback, which logs in as type 1.
        RequestHelper.request(UrlConfig.sTokenLoginUrl, tokenParams("oauth_token", token), new TokenLoginCallback(), null);
    }

    public void unregister(ResultCallback callback) {
        UserInfo user = SdkManager.getInstance().getUserInfo();
        // Sends the current user's token and uid; the result returns to the given callback through
        // UnregisterResultCallback and its UnregisterRequest holder.
        Map<String, String> params = tokenParams("token", user.token);
        params.put("uid", user.uid);
        UnregisterRequest parent = new UnregisterRequest();
        parent.callback = callback;
        UnregisterResultCallback resultCallback = new UnregisterResultCallback();
        resultCallback.parent = parent;
        RequestHelper.requestString(UrlConfig.sUnregisterUrl, params, resultCallback);
    }

    /**
     * Returns a new mutable map so callers can add entries, as unregister does with uid.
     */
    private static Map<String, String> tokenParams(String key, String token) {
        Map<String, String> params = new HashMap<>();
        params.put(key, token);
        return params;
    }

    /**
     * 登录成功：记下用户，关闭登录框；未同意用户协议时先提示
     */
    void parseLoginResult(int loginType, JSONObject data, ResultCallback callback) {
        // A null response, such as a web login result that failed to parse, is only logged, and no
        // callback is called.
        if (data == null) {
            Ut.logBaseE(TAG, "login data is null, type " + loginType);
            return;
        }
        // Stored before the terms check so AgreementStore and later requests see the new user even
        // while the prompt is open.
        UserInfo user = UserInfo.parse(data, loginType);
        SdkManager.getInstance().setUserInfo(user);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Agreement is keyed by uid, so a returning user who has already agreed skips the prompt.
        if (AgreementStore.isAgreed(user)) {
            onLoginSuccess(user, callback);
            return;
        }
        AgreeTermsPrompt holder = new AgreeTermsPrompt();
        holder.adapter = this;
        holder.user = user;
        holder.callback = callback;
        AgreeTermsClickListener agree = new AgreeTermsClickListener();
        agree.holder = holder;
        // The dialog is not cancelable, so the only way on is the agree button, which calls
        // AgreeTermsClickListener with a null view.
        new AlertDialog.Builder(mContext)
                .setMessage(LangUtil.translate("請閱讀並同意用戶協議與隱私政策"))
                .setCancelable(false)
                .setPositiveButton(LangUtil.translate("同意"), (dialog, which) -> agree.onClick(null))
                .show();
    }

    void onLoginSuccess(UserInfo user, ResultCallback callback) {
        ParamBundle out = new ParamBundle();
        out.put("uid", user.uid);
        out.put("token", user.token);
        (callback != null ? callback : mLoginCallback).onCallback(0, LangUtil.translate("登入成功"), out);
        // The real-name check starts only after the game has received the success result.
        RealNameManager.getInstance().checkRealName(mContext);
    }

    void onFailAutoLogin(Context context, UserInfo user, boolean show, String msg) {
        // Shows a toast only for a non-empty message; when show is true it also opens the login
        // dialog with its method buttons.
        if (!Ut.isStringEmpty(msg)) {
            Ut.toastMsg(context, msg);
        }
        if (show) {
            show();
            showLoginView();
        }
    }

    void onTempLoginFail(String msg, String code) {
        // This overload always shows the toast.
        onTempLoginFail(msg, code, true);
    }

    void onTempLoginFail(String msg, String code, boolean toast) {
        Ut.logBaseE(TAG, "temp login failed, code " + code + ", " + msg);
        if (toast) {
            Ut.toastMsg(mContext, msg);
        }
        show();
        showLoginView();
    }

    public void show() {
        // Creates the dialog lazily on mContext; showLoginView depends on it existing.
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
        }
        mDialog.show();
    }

    public void showLoginView() {
        // Creates the view once and sets it as the dialog's content only at that moment; later
        // calls keep the existing buttons.
        if (mViewLogin == null) {
            mViewLogin = new LoginView(mContext);
            mDialog.setContentView(mViewLogin);
        }
    }

    /**
     * 需要补充资料的提示
     */
    void showReplenishDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(LangUtil.translate("確定"), null)
                .show();
    }

    /**
     * Handles the web login page's result: a JSON string parsed as login type 3. An unparsable
     * string leaves data null, which parseLoginResult only logs.
     */
    class TwitterLoginWelvarenDialogListenImpl implements WebViewDialog.WelvarenDialogListen {
        @Override
        public void onCallback(String result) {
            JSONObject data = null;
            try {
                data = new JSONObject(result);
            } catch (Exception e) {
                Ut.logBaseException(TAG, e);
            }
            parseLoginResult(3, data, null);
        }

        @Override
        public void onError(String msg) {
            Ut.toastMsg(mContext, msg);
        }

        @Override
        public void onClose() {
            Ut.logBaseI(TAG, "twitter login closed");
        }
    }

    class TokenLoginCallback implements RequestHelper.ResultCallback<JSONObject> {
        @Override
        public void onSuccess(JSONObject resultData) {
            // A continued login counts as type 1.
            parseLoginResult(1, resultData, null);
        }

        @Override
        public void onFailed(String errorMsg, JSONObject resultData) {
            // Any failure reopens the login dialog: a server failure shows the server's message,
            // and an exception shows a fixed message.
            onFailAutoLogin(mContext, null, true, errorMsg);
        }

        @Override
        public void onException(Exception e) {
            onFailAutoLogin(mContext, null, true, LangUtil.translate("登入失敗，請重新登入"));
        }
    }
}
