/*
 * Returns its text unchanged, so user-facing strings passed through translate appear exactly as
 * written.
 */
package com.welvaren.base.plugin.base.init.lang;

public class LangUtil {
    /**
     * SDK的基础语言就是文本本身，没有其他语言包
     */
    public static String translate(String text) {
        return text;
    }
}
