/*
 * Receives the result of a Huawei sign-in. On code 0 with a non-empty huaWeiToken it starts the
 * server login. Any non-zero code shows the message as a plain toast, and code 0 without a token
 * does nothing.
 */
package com.welvaren.base.plugin.base.login;

import android.content.Context;

import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.param.ParamBundle;
import com.welvaren.utils.Ut;

import java.util.Map;

class HuaweiLoginCallback implements ResultCallback {
    final BaseLoginAdapterImpl adapter;
    Context context;
    UserInfo autoUser;
    boolean needShowAutoDialog;
    Map<String, String> params;

    HuaweiLoginCallback(BaseLoginAdapterImpl adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCallback(int resultCode, String resultMsg, ParamBundle outParams) {
        if (0 == resultCode) {
            if (null != outParams && !Ut.isStringEmpty(outParams.get("huaWeiToken"))) {
                String token = outParams.get("huaWeiToken");
                // The login goes through getInstance() rather than the adapter field that
                // HuaweiServerCallback and HuaweiRetryCallback read through parent.
                BaseLoginAdapterImpl.getInstance().huaWeiLogin(token);
            }
        } else {
            Ut.toastMsg(adapter.mContext, resultMsg);
        }
    }
}
