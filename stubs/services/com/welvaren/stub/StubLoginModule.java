/*
 * Every login succeeds at once with code 0, giving tokenPrefix plus one account id fixed for the
 * process; init and hasLib return true.
 */
package com.welvaren.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.param.ParamBundle;

import java.util.UUID;

/**
 * 替身：第三方登录模块（各家的登录SDK不在本项目内）。登录即在tokenKey下给出本机账号的token
 */
public abstract class StubLoginModule implements ILogin {
    private static final String ACCOUNT = UUID.randomUUID().toString();
    private final String mTokenKey;
    private final String mToken;

    protected StubLoginModule(String tokenKey, String tokenPrefix) {
        mTokenKey = tokenKey;
        mToken = tokenPrefix + ACCOUNT;
    }

    @Override
    public boolean init(Context context, ParamBundle params, ResultCallback resultCallback) {
        return true;
    }

    @Override
    public boolean hasLib() {
        return true;
    }

    @Override
    public void login(Activity activity, ParamBundle params, ResultCallback resultCallback) {
        ParamBundle out = new ParamBundle();
        out.put(mTokenKey, mToken);
        resultCallback.onCallback(0, "login success", out);
    }

    @Override
    public void logout() {
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data, ResultCallback resultCallback) {
    }
}
