/*
 * Keeps terms agreement as booleans keyed by uid in the welvaren_agreement preferences, reached
 * through AppInfo's context, so AppInfo.init must have run first. An unknown uid reads as not
 * agreed.
 */
package com.welvaren.base.plugin.base.login.agreement;

import android.content.SharedPreferences;

import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.login.UserInfo;

/**
 * 按uid记录用户是否已同意用户协议
 */
public class AgreementStore {
    private static SharedPreferences prefs() {
        return AppInfo.getInstance().getContext().getSharedPreferences("welvaren_agreement", 0);
    }

    public static void setAgreed(UserInfo user, boolean agreed) {
        prefs().edit().putBoolean(user.uid, agreed).apply();
    }

    public static boolean isAgreed(UserInfo user) {
        return prefs().getBoolean(user.uid, false);
    }
}
