/*
 * Passes the result of an unregister request to parent.callback, along with a new empty
 * SsjjHaiWaiParams. Success sends 0 with a translated success text. A failure sends 1 with the
 * server's message, and an exception sends 1 with a translated failure text.
 */
package com.welvaren.base.plugin.base.login;

import com.welvaren.base.plugin.base.init.lang.LangUtil;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.utils.common.RequestHelper;

import org.json.JSONObject;

class UnregisterResultCallback implements RequestHelper.ResultCallback<String> {
    UnregisterRequest parent = null;
    UnregisterResultCallback() {
    }

    @Override
    public void onSuccess(String resultData) {
        // A null callback means every outcome is silently dropped, and the success body is never
        // passed on.
        if (null != parent.callback) {
            String msg = LangUtil.translate("注销成功！");
            parent.callback.onCallback(0, msg, new SsjjHaiWaiParams());
        }
    }

    @Override
    public void onFailed(String errorMsg, JSONObject resultData) {
        if (null != parent.callback) {
            parent.callback.onCallback(1, errorMsg, new SsjjHaiWaiParams());
        }
    }

    @Override
    public void onException(Exception e) {
        if (null != parent.callback) {
            String msg = LangUtil.translate("注销失败！");
            parent.callback.onCallback(1, msg, new SsjjHaiWaiParams());
        }
    }
}
