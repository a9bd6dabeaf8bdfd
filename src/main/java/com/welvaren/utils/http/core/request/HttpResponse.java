/*
 * Status code and body text as HttpHelper read them. isSuccess accepts 200 through 299, so 204
 * passes while 304 and 404 do not.
 */
package com.welvaren.utils.http.core.request;

public class HttpResponse {
    private final int mCode;
    private final String mBody;

    public HttpResponse(int code, String body) {
        mCode = code;
        mBody = body;
    }

    public int getCode() {
        return mCode;
    }

    public String getBody() {
        return mBody;
    }

    public boolean isSuccess() {
        return mCode >= 200 && mCode < 300;
    }
}
