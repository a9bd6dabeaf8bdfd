/*
 * Singleton that runs the /sdk/init request and keeps what later steps need: the application
 * context and the verification page url. A successful response also hands its realname object to
 * RealNameManager. Success, failure and exception all end in listener.onFinish, so the caller
 * continues either way. getCommonHttpRequestInfo builds the device id, uid and bearer header for
 * each request from that context and the current SdkManager user.
 */
package com.welvaren.base.plugin.base.init.data;

import android.content.Context;
import android.provider.Settings;

import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.extension.realname.RealNameManager;
import com.welvaren.base.plugin.base.init.net.UrlConfig;
import com.welvaren.base.plugin.base.login.UserInfo;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.RequestHelper;
import com.welvaren.utils.common.request.CommonParams;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK初始化信息
 */
public class AppInfo {
    private static final String TAG = "AppInfo";
    private static AppInfo instance;
    /**
     * Holds the application context rather than the caller's Activity, so the singleton does not
     * keep an activity alive. It is null until init runs.
     */
    private Context mContext;
    /**
     * Empty until a successful init; while it is empty, Verifier skips the verification page.
     */
    private String mVerifyUrl = "";

    private AppInfo() {
    }

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    public interface AppInfoListener {
        void onFinish(String result);
    }

    /**
     * 请求/sdk/init，成功或失败都回调onFinish
     */
    public void init(Context context, final AppInfoListener listener) {
        // Stored before the request so that getContext, and AgreementStore through it, work even
        // when the request fails.
        mContext = context.getApplicationContext();
        RequestHelper.request(UrlConfig.sInitUrl, null, new RequestHelper.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resultData) {
                // Read before the listener is notified, because the login the listener goes on to
                // may call Verifier, which reads this url.
                mVerifyUrl = Ut.getJsonString(resultData, "verify_url", "");
                RealNameManager.getInstance().loadConfig(Ut.getJsonObject(resultData, "realname"));
                listener.onFinish(resultData.toString());
            }

            @Override
            public void onFailed(String errorMsg, JSONObject resultData) {
                Ut.logBaseE(TAG, "init failed: " + errorMsg);
                listener.onFinish(errorMsg);
            }

            @Override
            public void onException(Exception e) {
                Ut.logBaseE(TAG, "init failed: " + e.getMessage());
                listener.onFinish(e.getMessage());
            }
        }, null);
    }

    public String getVerifyUrl() {
        return mVerifyUrl;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 公共参数device_id、uid，请求头Bearer token；token为空时用已登录用户的
     */
    public CommonParams getCommonHttpRequestInfo(String token) {
        UserInfo user = SdkManager.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();
        // Without a context the device id is an empty string instead of a failure.
        params.put("device_id", mContext == null ? "" : Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("uid", user.uid);
        Map<String, String> headers = new HashMap<>();
        // The header is "Bearer " followed by either the passed token or the current user's token,
        // chosen by Ut.isStringEmpty.
        headers.put("Authorization", "Bearer " + (Ut.isStringEmpty(token) ? user.token : token));
        return new CommonParams(params, headers);
    }
}
