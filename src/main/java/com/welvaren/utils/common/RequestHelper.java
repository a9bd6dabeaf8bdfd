/*
 * Sends a POST form through HttpHelper and routes the reply to exactly one of three callbacks. A
 * non-2xx status goes to onException as an HttpException carrying status and body. A 2xx body goes
 * through ResponseParser: code "0" gives onSuccess with data, any other code gives onFailed with
 * msg and the whole reply, and unparseable JSON gives onException. A transport failure is retried
 * once through the retry callback when one is given. Callbacks run on the main thread because
 * HttpHelper posts them there.
 */
package com.welvaren.utils.common;

import com.welvaren.utils.Ut;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpException;
import com.welvaren.utils.http.core.request.HttpRequest;
import com.welvaren.utils.http.core.request.HttpResponse;

import org.json.JSONObject;

import java.util.Map;

/**
 * SDK服务端请求：POST表单，带公共参数，按ResponseParser的规则回调
 */
public class RequestHelper {
    public interface ResultCallback<T> {
        void onSuccess(T resultData);

        void onFailed(String errorMsg, JSONObject resultData);

        void onException(Exception e);
    }

    /**
     * Returns "" when resultData is null or has no code. Numbers come back as text, so 1001 gives
     * "1001".
     */
    public static String getErrorCode(JSONObject resultData) {
        return Ut.getJsonString(resultData, "code", "");
    }

    /**
     * 网络传输失败时，retry不为空则用retry再请求一次
     */
    public static void request(String url, Map<String, String> params, ResultCallback<JSONObject> callback, ResultCallback<JSONObject> retry) {
        send(url, params, callback, retry, false);
    }

    public static void requestString(String url, Map<String, String> params, ResultCallback<String> callback) {
        send(url, params, callback, null, true);
    }

    /**
     * Raw callback types let one method serve both String and JSONObject callers, and asString
     * decides which shape onSuccess receives.
     */
    @SuppressWarnings("unchecked")
    private static void send(final String url, final Map<String, String> params, final ResultCallback callback,
                             final ResultCallback retry, final boolean asString) {
        // build() also merges in the common params and headers, with the caller's values taking
        // precedence.
        HttpRequest request = new HttpRequest.Builder()
                .url(url)
                .method(HttpRequest.Method.POST)
                .params(params)
                .build();
        HttpHelper.getInstance().execute(request, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse httpResult) {
                if (!httpResult.isSuccess()) {
                    callback.onException(new HttpException(httpResult.getCode(), httpResult.getBody()));
                    return;
                }
                ResponseParser.parse(httpResult.getBody(), new ResponseParser.ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (asString) {
                            // String mode: missing data gives "". Other values are stringified, so
                            // 5 gives "5" and an explicit JSON null gives "null".
                            callback.onSuccess(obj == null ? "" : String.valueOf(obj));
                        } else {
                            // JSON mode: data that is an array, a string or missing becomes an
                            // empty JSONObject, so callers never get null.
                            callback.onSuccess(obj instanceof JSONObject ? obj : new JSONObject());
                        }
                    }

                    @Override
                    public void onFailed(String msg, JSONObject resultMap) {
                        callback.onFailed(msg, resultMap);
                    }

                    @Override
                    public void onException(Exception e) {
                        callback.onException(e);
                    }
                });
            }

            @Override
            public void onFailure(HttpException failureResult) {
                // The retry sends the same url and params with retry as its only callback and no
                // further retry. So there is at most one extra attempt, and its result goes to
                // retry rather than to callback.
                if (retry != null) {
                    Ut.logBaseI("RequestHelper", "retry " + url);
                    send(url, params, retry, null, asString);
                } else {
                    // Here failureResult carries code -1 from HttpHelper.
                    callback.onException(failureResult);
                }
            }
        });
    }
}
