/*
 * Listens to an identity check that runs before a guest login. A successful check calls
 * tempLoginCore with the returned JSON and ID number. When no check is needed, it calls
 * tempLoginCore with two empty strings. Load errors, failures and cancels are only logged, so the
 * login does not continue on those paths.
 */
package com.welvaren.base.plugin.base.login;

import android.content.Context;

import com.welvaren.base.plugin.base.login.verify.Verifier;
import com.welvaren.utils.Ut;

import java.util.Map;

class TempLoginVerifyCallback implements Verifier.VerifyListener {
    final BaseLoginAdapterImpl adapter;
    final Context context;
    Map<String, String> params;

    TempLoginVerifyCallback(BaseLoginAdapterImpl adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onLoadErr(String msg) {
        Ut.logBaseI("onLoadErr:" + msg);
    }

    /**
     * Only json and idnumber are forwarded; result, errStr, agerange and verifyid are dropped.
     */
    @Override
    public void onVerifySuc(String result, String errStr, String json, String idnumber, String agerange, String verifyid) {
        Ut.logBaseI("onVerifySuc");
        //加载登陆
        adapter.tempLoginCore(context, json, idnumber);
    }

    @Override
    public void onVerifyFail(String errStr, String errStrDetail, String json) {
        Ut.logBaseI("onVerifyFail:" + errStr + "json:" + json);
    }

    @Override
    public void onVerifyCancel(String errStr) {
        Ut.logBaseI("onVerifyCancel:" + errStr);
    }

    @Override
    public void onNoVerify(String errStr) {
        Ut.logBaseI("onNoVerify");
        //加载登陆
        adapter.tempLoginCore(context, "", "");
    }
}
