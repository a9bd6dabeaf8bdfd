/*
 * Logged-in user built from a login response. Fields default to empty strings; loginType is set by
 * the path that parsed the response, and makes isTempUser true for 2 and isThirdUser true for 3.
 */
package com.welvaren.base.plugin.base.login;

import com.welvaren.utils.Ut;

import org.json.JSONObject;

/**
 * 登录用户；loginType 1 token登录，2 游客，3 第三方
 */
public class UserInfo {
    public String uid = "";
    public String token = "";
    public String newUser = "";
    public int loginType;

    public boolean isTempUser() {
        return loginType == 2;
    }

    public boolean isThirdUser() {
        return loginType == 3;
    }

    /**
     * Always builds a new instance, so replacing SdkManager's user never changes an instance
     * already handed out.
     */
    public static UserInfo parse(JSONObject data, int loginType) {
        UserInfo user = new UserInfo();
        user.uid = Ut.getJsonString(data, "uid", "");
        user.token = Ut.getJsonString(data, "token", "");
        user.newUser = Ut.getJsonString(data, "new_user", "");
        user.loginType = loginType;
        return user;
    }
}
