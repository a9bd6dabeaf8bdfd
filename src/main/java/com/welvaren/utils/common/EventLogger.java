/*
 * Writes the custom event as one info line "category event msg", joined with single spaces, under
 * tag EventLogger.
 */
package com.welvaren.utils.common;

import com.welvaren.utils.Ut;

/**
 * 自定义事件：统计后台不在本SDK内，只写一行日志
 */
public class EventLogger {
    public static void logFNCustomLog2Event(String category, String event, String msg) {
        Ut.logCommonI("EventLogger", category + " " + event + " " + msg);
    }
}
