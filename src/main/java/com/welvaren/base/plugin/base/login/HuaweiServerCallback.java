/*
 * Handles the server reply to a Huawei token login. Success passes the JSON to parseLoginResult
 * with type 3. 3001 and 3002 lead to the replenish dialog, 206 to LoginDialog, and 1001 and
 * unlisted codes to onFailAutoLogin with parent.needShowAutoDialog. An exception records an empty
 * result, then fails with a translated message and the dialog flag forced to true.
 */
package com.welvaren.base.plugin.base.login;

import com.welvaren.base.plugin.base.init.lang.LangUtil;
import com.welvaren.base.plugin.base.login.dialog.LoginDialog;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.RequestHelper;
import com.welvaren.utils.common.report.ErrorReporter;

import org.json.JSONObject;

class HuaweiServerCallback implements RequestHelper.ResultCallback<JSONObject> {
    /**
     * Must be set before the reply arrives; every handler reads its state from it.
     */
    HuaweiLoginCallback parent = null;

    HuaweiServerCallback() {
    }

    @Override
    public void onSuccess(JSONObject resultData) {
        parent.adapter.parseLoginResult(3, resultData, null);
    }

    @Override
    public void onFailed(String errorMsg, JSONObject resultData) {
        String errorCode = RequestHelper.getErrorCode(resultData);

        switch (errorCode) {
            case "3001":
            case "3002":
                // The login dialog and view are brought back only if mDialog exists; the replenish
                // dialog below is shown in every 3001 or 3002 case.
                if (null != parent.adapter.mDialog) {
                    parent.adapter.show();
                    parent.adapter.showLoginView();
                    // autoUser must be non-null when mDialog exists. Account login opens only for
                    // a user who is neither temporary nor third-party, and only when mViewLogin
                    // exists.
                    if (!parent.autoUser.isTempUser() && !parent.autoUser.isThirdUser() && null != parent.adapter.mViewLogin) {
                        parent.adapter.mViewLogin.showAccountLogin();
                    }
                }

                parent.adapter.showReplenishDialog(parent.context, errorMsg);
                break;
            case "1001":
                // The dialog flag comes from the HuaweiLoginCallback rather than being forced to
                // true.
                parent.adapter.onFailAutoLogin(parent.context, parent.autoUser, parent.needShowAutoDialog, errorMsg);
                break;
            case "206":
                String token = Ut.getJsonString(resultData, "oauth_token", "");
                // The dialog receives oauth_token, or an empty token if it is absent. Continuing
                // does nothing here, while cancelling shows a toast and fails the auto-login with
                // a null user.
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
                // After falling back, unlisted codes are also reported as 103001 with the request
                // params.
                ErrorReporter.getInstance().report(103001, errorMsg, parent.params);
                break;
        }
    }

    @Override
    public void onException(Exception e) {
        parent.adapter.parseLoginResult(3, null, null);

        String errorMsg = LangUtil.translate("登入失敗，請重新登入");
        parent.adapter.onFailAutoLogin(parent.context, parent.autoUser, true, errorMsg);
    }
}
