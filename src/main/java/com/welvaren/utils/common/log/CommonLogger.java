/*
 * Two static helpers logging under tag CommonLogger. logError appends the throwable's toString
 * after ": " at error level.
 */
package com.welvaren.utils.common.log;

import com.welvaren.utils.Ut;

public class CommonLogger {
    public static void logError(String msg, Throwable e) {
        Ut.logCommonE("CommonLogger", msg + ": " + e);
    }

    public static void logDebug(String msg) {
        Ut.logCommonI("CommonLogger", msg);
    }
}
