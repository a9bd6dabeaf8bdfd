/*
 * Holds two maps. The constructor keeps the given maps without copying, so later changes to them
 * show through the getters, and a null argument stays null.
 */
package com.welvaren.utils.common.request;

import java.util.Map;

/**
 * 每个请求都带的公共参数和请求头
 */
public class CommonParams {
    private final Map<String, String> mParams;
    private final Map<String, String> mHeaders;

    public CommonParams(Map<String, String> params, Map<String, String> headers) {
        mParams = params;
        mHeaders = headers;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
