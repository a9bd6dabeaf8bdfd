/*
 * context is unused. The event becomes one info line "category event msg" under tag EventReporter,
 * the line the tests match on.
 */
package com.welvaren.utils.common;

import android.content.Context;

import com.welvaren.utils.Ut;

/**
 * 事件上报：统计后台不在本SDK内，只写一行日志
 */
public class EventReporter {
    public static void report(Context context, String category, String event, String msg) {
        Ut.logCommonI("EventReporter", category + " " + event + " " + msg);
    }
}
