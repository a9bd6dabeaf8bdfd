/*
 * Holds the process-wide current UserInfo behind a lazily created singleton; parseLoginResult
 * replaces it on each login, and request code reads it for uid and token.
 */
package com.welvaren.base.plugin.base;

import com.welvaren.base.plugin.base.login.UserInfo;

public class SdkManager {
    private static SdkManager instance;
    /**
     * Starts as an empty UserInfo, so readers get an object even before any login.
     */
    private UserInfo mUserInfo = new UserInfo();

    private SdkManager() {
    }

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }
}
