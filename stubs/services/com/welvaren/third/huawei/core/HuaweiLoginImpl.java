package com.welvaren.third.huawei.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvaren.third.base.interfaces.ILogin;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.param.ParamBundle;

import java.util.UUID;

/**
 * 替身：Huawei登录模块（Huawei的登录SDK不在本项目内）。登录即给出本机账号的token
 */
public class HuaweiLoginImpl implements ILogin {
    private static final String TOKEN = "hw-" + UUID.randomUUID();

    @Override
    public boolean init(Context paramContext, ParamBundle paramBundle, ResultCallback resultCallback) {
        return true;
    }

    @Override
    public boolean hasLib() {
        return true;
    }

    @Override
    public void login(Activity paramActivity, ParamBundle paramBundle, ResultCallback resultCallback) {
        ParamBundle out = new ParamBundle();
        out.put("huaWeiToken", TOKEN);
        resultCallback.onCallback(0, "huawei login success", out);
    }

    @Override
    public void logout() {
    }

    @Override
    public void onLoginResult(int requestCode, int paramInt, Intent paramIntent, ResultCallback paramCallback) {
    }
}
