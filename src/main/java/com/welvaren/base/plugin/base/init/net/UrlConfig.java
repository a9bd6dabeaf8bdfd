/*
 * Static endpoint URLs that stay empty until init(host) appends fixed paths to one host. init must
 * run before any login or init request, because those requests read these fields.
 */
package com.welvaren.base.plugin.base.init.net;

/**
 * SDK服务端地址，由init(host)设置
 */
public class UrlConfig {
    public static String sInitUrl = "";
    public static String sTempLoginUrl = "";
    public static String sFacebookLoginUrl = "";
    public static String sHuaweiLoginUrl = "";
    public static String sTokenLoginUrl = "";
    public static String sTwitterLoginUrl = "";
    public static String sUnregisterUrl = "";
    public static String sRealNameVerifiedCheckUrl = "";

    /**
     * No separator is added, so host "x" gives "x/sdk/init", and a host with a trailing slash
     * would produce a double slash.
     */
    public static void init(String host) {
        sInitUrl = host + "/sdk/init";
        sTempLoginUrl = host + "/login/temp";
        sFacebookLoginUrl = host + "/login/facebook";
        sHuaweiLoginUrl = host + "/login/huawei";
        sTokenLoginUrl = host + "/login/token";
        sTwitterLoginUrl = host + "/login/twitter/url";
        sUnregisterUrl = host + "/user/unregister";
        sRealNameVerifiedCheckUrl = host + "/realname/check";
    }
}
