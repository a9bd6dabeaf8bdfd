/*
 * Eager singleton. report writes one info line under tag StatReporter, joining code and message
 * with a space, for example "1 ok".
 */
package com.welvaren.utils.report.stat;

import com.welvaren.utils.Ut;

/**
 * 统计上报：统计后台不在本SDK内，只写一行日志
 */
public class StatReporter {
    private static final StatReporter instance = new StatReporter();

    public static StatReporter getInstance() {
        return instance;
    }

    public void report(int code, String msg) {
        Ut.logCommonI("StatReporter", code + " " + msg);
    }
}
