/*
 * Stores one boolean per device in the welvaren_user preferences. isTempLogin reads false until
 * setTempLogin(true) has run, and a true value sends tempUserLogin down the silent path.
 */
package com.welvaren.base.plugin.base.login;

import android.content.Context;

/**
 * 记录本机是否已有游客登录
 */
public class UserManager {
    private static final String PREFS = "welvaren_user";

    public void setTempLogin(Context context, boolean tempLogin) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("temp_login", tempLogin).apply();
    }

    public boolean isTempLogin(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("temp_login", false);
    }
}
