/*
 * Checked exception that carries an int code beside its message. RequestHelper fills it with the
 * HTTP status and body.
 */
package com.welvaren.utils.http.core.error;

/**
 * 请求失败；code为-1表示网络传输失败
 */
public class HttpException extends Exception {
    private final int mCode;

    public HttpException(int code, String msg) {
        super(msg);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
