/*
 * Drives a real-name verification flow from a JSON-loaded config that decides whether to check and
 * which users to check. New users go straight to the verification web page. Existing users first
 * hit a status endpoint unless the scope exempts them. Opening the page first requests its URL,
 * then launches a web view whose finish callback re-queries the status and asks a server endpoint
 * for a final check; "not verified" or "retry" answers reopen the page through a shared counter.
 * All HTTP work is asynchronous via HttpHelper callbacks, and loadConfig must run before
 * checkRealName does anything.
 */
package com.welvaren.base.plugin.base.extension.realname;

import android.app.Activity;
import android.content.Context;

import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.extension.realname.webview.RealNameWebViewActivity;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.UrlConfig;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.EventReporter;
import com.welvaren.utils.common.ResponseParser;
import com.welvaren.utils.common.request.CommonParams;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpException;
import com.welvaren.utils.http.core.request.HttpRequest;
import com.welvaren.utils.http.core.request.HttpResponse;

import org.json.JSONObject;

/**
 * 实名制
 *
 */
public class RealNameManager {
    /**
     * Log tag; the helpers in queryVerifyStatus and openRealNameWebView call the single-argument
     * log methods and do not use it.
     */
    private final static String TAG = "RealName";
    /**
     * Created lazily by getInstance and kept for the life of the process, so config and retryCount
     * persist across calls.
     */
    private static RealNameManager instance;
    /**
     * Stays null until loadConfig runs; while null, checkRealName logs and returns without
     * reporting any event.
     */
    private RealNameConfig config;
    /**
     * Upper bound that retryRealName compares the counter against; at Integer.MAX_VALUE the page
     * keeps reopening until the counter reaches that value.
     */
    private final int maxRetry = Integer.MAX_VALUE;
    /**
     * Shared by every open/verify round, not per call. Only retryRealName increments it; every
     * terminal outcome (success, error, load failure, timeout, failed URL request) sets it back to
     * zero.
     */
    private int retryCount = 0;

    private RealNameManager() {
    }

    /**
     * Uses double-checked locking so the lock is taken only while instance is still null.
     */
    public static RealNameManager getInstance() {
        if (instance == null) {
            synchronized (RealNameManager.class) {
                if (instance == null) {
                    instance = new RealNameManager();
                }
            }
        }

        return instance;
    }

    /**
     * Replaces the whole config on every call. If parsing yields null, an empty RealNameConfig is
     * stored instead, so checkRealName still gets a non-null object.
     */
    public void loadConfig(JSONObject jsonObject){
        RealNameConfig config = new RealNameConfig().parse(jsonObject);
        if (config == null) {
            config = new RealNameConfig();
        }

        this.config = config;
    }

    /**
     * Chooses one of three paths: new user opens the page, scope "newly" exempts existing users,
     * and any other scope queries the status first. Each path reports its own event.
     */
    public void checkRealName(final Context context) {
        // Reads the field once into a local so the branches below all see the same config, even if
        // loadConfig runs meanwhile.
        RealNameConfig config = this.config;

        if (config == null) {
            Ut.logBaseI(TAG, "配置信息为空，不开启实名制");
            return;
        }

        // do/while(false) lets the disabled case break out and skip the rest without a second
        // return.
        do {
            if (!config.isEnabled()) {
                EventReporter.report(context, "realname", "rn_disable", "");
                Ut.logBaseI(TAG, "不需要开启实名制");
                break;
            }

            Ut.logBaseI(TAG, "url：" + config.getQueryUrl());
            // Masks the token so it never reaches the log; an empty or missing token logs as an
            // empty string.
            Ut.logBaseI(TAG, "token:" + (Ut.isStringEmpty(config.getToken()) ? "" : "******"));
            Ut.logBaseI(TAG, "scope:" + config.getScope());

            EventReporter.report(context, "realname", "rn_enable", "");
            //新用户校验登录
            if ("1".equalsIgnoreCase(SdkManager.getInstance().getUserInfo().newUser)) {
                Ut.logBaseI(TAG, "新用户，需要实名制");
                EventReporter.report(context, "realname", "rn_new_user_required", "");
                openRealNameWebView(context, config.getWebUrl());
            } else if ("newly".equalsIgnoreCase(config.getScope())) {
                //已注册用户，scope=newly时不检查
                Ut.logBaseI(TAG, "scope=newly，老用户无需实名制");
                EventReporter.report(context, "realname", "rn_old_user_exempted", "");
            } else {
                //已注册用户，  检查是否实名制
                Ut.logBaseI(TAG, "scope=yes，老用户需要实名制");
                EventReporter.report(context, "realname", "rn_old_user_required", "");
                // Only this branch depends on the server's answer; the callbacks fire later on the
                // HTTP callback path, not before checkRealName returns.
                queryVerifyStatus(config.getQueryUrl(), config.getToken(), new RealNameCallback() {
                    @Override
                    public void onVerified(String msg) {
                        EventReporter.report(context, "realname", "rn_old_user_ft_verify_succ", "");

                    }

                    @Override
                    public void onNotVerified(String msg) {
                        EventReporter.report(context, "realname", "rn_old_user_ft_verify_failed", "");
                        // Reads the field at callback time rather than the local captured above,
                        // so a loadConfig between query and answer changes which web URL opens.
                        openRealNameWebView(context, RealNameManager.this.config.getWebUrl());
                    }

                    @Override
                    public void onError(String msg) {
                        // A query error leaves the user alone: no page is opened and retryCount is
                        // not touched.
                        EventReporter.report(context, "realname", "rn_old_user_ft_verify_exception", "");
                    }
                });
            }
        } while (false);
    }

    /***
     * 查询实名制认证结果
     * @param url
     * @param token
     * @param callback
     */
    private void queryVerifyStatus(String url, String token, final RealNameCallback callback) {
        // With an empty URL it returns silently and never calls the callback, so the caller gets
        // none of the three outcomes.
        if (Ut.isStringEmpty(url)) {
            return;
        }

        // Sends the token as a Bearer header with common params turned off, so only the config's
        // URL and token shape the request.
        HttpRequest httpRequest = new HttpRequest.Builder()
                .method(HttpRequest.Method.GET)
                .addHeader("Authorization", "Bearer " + token)
                .url(url)
                .useCommonParams(false)
                .build();

        HttpHelper.getInstance().execute(httpRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResult) {
                if (httpResult.isSuccess()) {
                    try {
                        JSONObject root = new JSONObject(httpResult.getBody());
                        JSONObject data = Ut.getJsonObject(root, "data");
                        if (data != null) {
                            // is_complete defaults to 0 when absent. A data object without the
                            // key, or with any value other than 1, goes to onNotVerified. Example:
                            // {"data":{"is_complete":2}} counts as not verified.
                            if (1 == Ut.getJsonInt(data, "is_complete", 0)) {   //1 实名制完成， 0未完成
                                Ut.logBaseI("实名制成功");
                                if (callback != null) {
                                    callback.onVerified("实名制成功");
                                }
                            } else {
                                Ut.logBaseI("");
                                if (callback != null) {
                                    callback.onNotVerified("没有实名制");
                                }
                            }

                        } else {
                            Ut.logBaseI("data is null");
                            if (callback != null) {
                                callback.onError("实名制解析失败：data is null");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Ut.logBaseI("实名制信息解析失败");
                        if (callback != null) {
                            callback.onError("实名制解析失败");
                        }
                    }

                } else {
                    Ut.logBaseI("实名验证失败");
                    if (callback != null) {
                        callback.onError("实名制失败");
                    }
                }
            }

            @Override
            public void onFailure(HttpException failureResult) {
                Ut.logBaseI("实名制状态接口请求失败, code"
                        + failureResult.getCode() + ", msg:" + failureResult.getMessage());

                if (callback != null) {
                    callback.onError("实名制请求异常");
                }
            }
        });
    }

    /***
     * 打开实名制webview
     * @param context
     * @param url
     */
    private void  openRealNameWebView(final Context context, final String url) {
        Ut.logBaseI("实名制链接：" + url);
        HttpRequest httpRequest = new HttpRequest.Builder()
                .url(url)
                .method(HttpRequest.Method.GET)
                .followRedirects(true)
                .useCommonParams(false)
                .build();
        HttpHelper.getInstance().execute(httpRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResult) {
                do {
                    if (!httpResult.isSuccess()) {
                        retryCount = 0;
                        Ut.logBaseI("实名制链接请求失败, code" + httpResult.getCode() + ", msg:" + httpResult.getBody());
                        EventReporter.report(context, "realname", "rn_view_open_exception", "code " + httpResult.getCode() + ", msg:" + httpResult.getBody());
                        break;
                    }

                    Ut.logBaseI("实名制链接请求成功，打开webview");
                    // Launches the web view with the original URL, not any redirect target. The
                    // listener's callbacks drive the rest of the round.
                    RealNameWebViewActivity.start((Activity) context, url, "2", new RealNameWebViewActivity.IRealNameWebViewListener() {
                        @Override
                        public void onRealNameFinish() {
                            EventReporter.report(context, "realname", "rn_view_submit", "");

                            // Uses the config field as it stands when the user finishes, then
                            // re-queries the status before asking the server for its own check.
                            queryVerifyStatus(config.getQueryUrl(), config.getToken(), new RealNameCallback() {
                                @Override
                                public void onVerified(String msg) {
                                    EventReporter.report(context, "realname", "rn_ft_verify_succ_after_submit", "");
                                    checkVerified(new RealNameCheckCallback() {
                                        @Override
                                        public void onPassed(String msg) {
                                            Ut.logBaseI(TAG, "实名制成功");
                                            retryCount = 0; // 实名制成功之后再重置次数
                                            EventReporter.report(context, "realname", "rn_verify_succ_after_submit", "");

                                        }

                                        @Override
                                        public void onRetry(String msg) {
                                            Ut.logBaseI(TAG, "实名制失败，重新实名制");
                                            EventReporter.report(context, "realname", "rn_verify_failed_after_submit", "");
                                            retryRealName(context, url);
                                        }

                                        @Override
                                        public void onError(String msg) {
                                            // A failed server check is treated like success: the
                                            // counter is reset and no retry happens.
                                            Ut.logBaseI(TAG, "实名制异常，按成功处理, msg: " + msg);
                                            retryCount = 0;
                                            EventReporter.report(context, "realname", "rn_verify_exception_after_submit", msg);

                                        }
                                    });
                                }

                                @Override
                                public void onNotVerified(String msg) {
                                    Ut.logBaseI(TAG, "未实名制，重新实名制");
                                    EventReporter.report(context, "realname", "rn_ft_verify_failed_after_submit", "");
                                    // The status query still reports incomplete after submission,
                                    // so another round starts through the shared counter.
                                    retryRealName(context, url);
                                }

                                @Override
                                public void onError(String msg) {
                                    EventReporter.report(context, "realname", "rn_ft_verify_exception_after_submit", "");
                                    retryCount = 0;   //查询报错处理：不重试
                                }
                            });
                        }

                        @Override
                        public void onRealNameLoadError() {
                            retryCount = 0;
                            Ut.logBaseE(TAG, "实名制webview加载失败");
                            EventReporter.report(context, "realname", "rn_view_open_exception", "");
                        }

                        @Override
                        public void onRealNameTimeOut() {
                            retryCount = 0;
                            Ut.logBaseE(TAG, "实名制webview加载失败");
                            EventReporter.report(context, "realname", "rn_view_open_timeout", "");
                        }
                    });
                } while (false);

            }

            @Override
            public void onFailure(HttpException failureResult) {
                retryCount = 0;
                Ut.logBaseI("实名制链接请求失败，code"
                        + failureResult.getCode() + "msg:" + failureResult.getMessage());
                EventReporter.report(context, "realname", "rn_view_open_exception", "code " + failureResult.getCode() + ", msg:" + failureResult.getMessage());
            }
        });
    }

    /**
     * Increments before comparing, so the first retry sees 1. Example: 1 < Integer.MAX_VALUE
     * reopens the page. When the count reaches maxRetry, it resets to 0 and stops without opening.
     */
    private void retryRealName(Context context, String url){
        retryCount++;
        
        if (retryCount < maxRetry) {
            openRealNameWebView(context, url);
        } else {
            retryCount = 0;
        }
    }

    /***
     * 通知服务端进行实名制校验
     * @param callback
     */
    private void checkVerified(final RealNameCheckCallback callback) {
        // Builds the POST from the app's common params and headers (with an empty argument),
        // unlike the status query, which skips common params.
        CommonParams commonParams = AppInfo.getInstance().getCommonHttpRequestInfo("");
        HttpRequest httpRequest = new HttpRequest.Builder()
                .method(HttpRequest.Method.POST)
                .url(UrlConfig.sRealNameVerifiedCheckUrl)
                .params(commonParams.getParams())
                .headers(commonParams.getHeaders())
                .build();

        HttpHelper.getInstance().execute(httpRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResult) {
                ResponseParser.parse(httpResult.getBody(), new ResponseParser.ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Assumes ResponseParser hands over a JSONObject on success.
                        verifyResult((JSONObject)obj);
                    }

                    @Override
                    public void onFailed(String msg, JSONObject resultMap) {
                        Ut.logBaseI(TAG, "验证报错：" + msg);
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        Ut.logBaseException(TAG, e);
                        if (callback != null) {
                            callback.onError(e.getMessage());
                        }
                    }

                    void verifyResult(final JSONObject resultMap){
                        // 仅当 rns_status 为 "no" 时需要重新验证
                        String rnsStatus = Ut.getJsonString(resultMap, "rns_status", "yes");
                        if ("no".equals(rnsStatus)) {
                            Ut.logBaseI(TAG, "开启严格校验，没有验证通过，需重新验证");
                            if (callback != null) {
                                callback.onRetry("重新验证");
                            }
                        } else {
                            Ut.logBaseI(TAG, "验证通过");
                            if (callback != null) {
                                callback.onPassed("验证成功");
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpException failureResult) {
                Ut.logBaseE(TAG, "realNameSubmit 请求失败：" + failureResult.getCode() + ", msg:" + failureResult.getMessage());
                if (callback != null) {
                    callback.onError("code: " + failureResult.getCode() + ", msg: " + failureResult.getMessage());
                }
            }
        });
    }


    /**
     * Three outcomes of the status query: complete, incomplete, or unusable response or request.
     */
    interface RealNameCallback {
        void onVerified(String msg);
        void onNotVerified(String msg);
        void onError(String msg);
    }

    /**
     * Three outcomes of the server check: passed, retry requested, or request/parse error.
     */
    interface RealNameCheckCallback{
        void onPassed(String msg);
        void onRetry(String msg);
        void onError(String msg);
    }
}
