/*
 * Eager singleton. report writes one error-level line of code, message and the params map's
 * toString, for example "500 timeout {uid=1}", and "null" for a null map.
 */
package com.welvaren.utils.common.report;

import com.welvaren.utils.Ut;

import java.util.Map;

/**
 * 错误上报：上报后台不在本SDK内，只写一行日志
 */
public class ErrorReporter {
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(int code, String msg, Map<String, String> params) {
        Ut.logCommonE("ErrorReporter", code + " " + msg + " " + params);
    }
}
