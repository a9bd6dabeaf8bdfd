/*
 * Parses the body as a JSON object, and any parse exception goes to onException. code is compared
 * as text via optString, so both 0 and "0" succeed. A missing code gives "" and goes to onFailed
 * with msg (or "") and the whole reply.
 */
package com.welvaren.utils.common;

import org.json.JSONObject;

/**
 * 解析服务端应答 {"code":0,"msg":"…","data":…}：code为0时交出data，否则交出整个应答
 */
public class ResponseParser {
    public interface ResultCallback {
        void onSuccess(Object obj);

        void onFailed(String msg, JSONObject resultMap);

        void onException(Exception e);
    }

    public static void parse(String body, ResultCallback callback) {
        JSONObject root;
        try {
            root = new JSONObject(body);
        } catch (Exception e) {
            callback.onException(e);
            return;
        }
        if ("0".equals(root.optString("code"))) {
            callback.onSuccess(root.opt("data"));
        } else {
            callback.onFailed(root.optString("msg"), root);
        }
    }
}
