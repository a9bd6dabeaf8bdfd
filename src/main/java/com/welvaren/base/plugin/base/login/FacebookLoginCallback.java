/*
 * Receives the result of a Facebook sign-in. On code 0 with a non-empty facebookLoginToken it
 * hands the token to the adapter's fbLogin. Code 1 shows the message as a centered toast. Code 0
 * without a token, and any other code, does nothing.
 */
package com.welvaren.base.plugin.base.login;

import android.content.Context;

import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.param.ParamBundle;
import com.welvaren.utils.Ut;

import java.util.Map;

class FacebookLoginCallback implements ResultCallback {
    final BaseLoginAdapterImpl adapter;
    /**
     * context, autoUser, needShowAutoDialog and params are not set here; FacebookServerCallback
     * and FacebookRetryCallback read them through parent.
     */
    Context context;
    UserInfo autoUser;
    boolean needShowAutoDialog;
    Map<String, String> params;

    FacebookLoginCallback(BaseLoginAdapterImpl adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCallback(int resultCode, String resultMsg, ParamBundle outParams) {
        if (0 == resultCode) {
            if (null != outParams) {
                String token = outParams.get("facebookLoginToken");
                if (!Ut.isStringEmpty(token)) {
                    adapter.fbLogin(token);
                }
            }
        } else if (1 == resultCode) {
            Ut.toastCenterRoundRectMsg(adapter.mContext, resultMsg);
        }
    }
}
