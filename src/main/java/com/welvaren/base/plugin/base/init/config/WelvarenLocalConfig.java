/*
 * A static flag, off by default, that controls the toast when a bound guest account's silent login
 * fails.
 */
package com.welvaren.base.plugin.base.init.config;

public class WelvarenLocalConfig {
    /**
     * 已绑定的游客账号静默登录失败时是否提示
     */
    public static boolean sShowBoundTempAccountAutoLoginFailedToast = false;
}
