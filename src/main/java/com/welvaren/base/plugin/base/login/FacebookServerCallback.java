/*
 * Handles the server reply to a Facebook token login. Success passes the JSON to parseLoginResult
 * with type 3. Failures branch on the error code in the reply: 1001 and unlisted codes fall back
 * to onFailAutoLogin with the stored auto-login user, and 206 opens LoginDialog. An exception
 * records an empty result, then fails with a translated retry message.
 */
package com.welvaren.base.plugin.base.login;

import com.welvaren.base.plugin.base.init.lang.LangUtil;
import com.welvaren.base.plugin.base.login.dialog.LoginDialog;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.RequestHelper;
import com.welvaren.utils.common.report.ErrorReporter;

import org.json.JSONObject;

class FacebookServerCallback implements RequestHelper.ResultCallback<JSONObject> {
    /**
     * Must be set before the reply arrives; every handler reads the adapter, context, auto-login
     * user, dialog flag and params from it.
     */
    FacebookLoginCallback parent = null;
    FacebookServerCallback() {
    }

    @Override
    public void onSuccess(JSONObject resultData) {
        parent.adapter.parseLoginResult(3, resultData, null);
    }

    @Override
    public void onFailed(String errorMsg, JSONObject resultData) {
        String errorCode = RequestHelper.getErrorCode(resultData);

        switch (errorCode) {
            case "1001":
                // The flag stored on the FacebookLoginCallback decides here whether the auto-login
                // dialog is shown again.
                parent.adapter.onFailAutoLogin(parent.context, parent.autoUser, parent.needShowAutoDialog, errorMsg);
                break;
            // For 206, LoginDialog gets the returned oauth_token, or an empty one if it is absent.
            // Only cancelling falls back to onFailAutoLogin, with a null user and an empty message.
            case "206":
                String token = Ut.getJsonString(resultData, "oauth_token", "");
                LoginDialog.show(parent.adapter.mContext, errorMsg, token, new LoginDialog.LoginDialogListener() {
                    @Override
                    public void onCancelLogin() {
                        String cancelLoginMsg = LangUtil.translate("取消登入");
                        Ut.toastCenterRoundRectMsg(parent.adapter.mContext, cancelLoginMsg);
                        parent.adapter.onFailAutoLogin(parent.adapter.mContext, null, parent.needShowAutoDialog, "");
                    }

                    @Override
                    public void onContinueLogin() {

                    }
                });
                break;
            default:
                parent.adapter.onFailAutoLogin(parent.context, parent.autoUser, parent.needShowAutoDialog, errorMsg);
                // After the fallback, unlisted codes are also reported as 103001 together with
                // parent.params; 1001 and 206 are not reported.
                ErrorReporter.getInstance().report(103001, errorMsg, parent.params);
                break;
        }
    }

    @Override
    public void onException(Exception e) {
        parent.adapter.parseLoginResult(3, null, null);

        String errorMsg = LangUtil.translate("登入失敗，請重新登入");
        // Unlike onFailed, this path forces the dialog flag to true regardless of
        // parent.needShowAutoDialog.
        parent.adapter.onFailAutoLogin(parent.context, parent.autoUser, true, errorMsg);
    }
}
