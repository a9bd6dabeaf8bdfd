/*
 * Handles the server reply to a guest login whose parent is an AppInfoCallback. Success passes the
 * JSON to parseLoginResult with type 2. Failures are sorted by error code into LoginDialog,
 * onTempLoginFail or the replenish dialog. An exception fails the guest login with code -1 and
 * reports the exception message.
 */
package com.welvaren.base.plugin.base.login;

import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.base.plugin.base.init.lang.LangUtil;
import com.welvaren.base.plugin.base.login.dialog.LoginDialog;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.RequestHelper;
import com.welvaren.utils.common.report.ErrorReporter;

import org.json.JSONObject;

class TempLoginServerCallback implements RequestHelper.ResultCallback<JSONObject> {
    /**
     * Must be set before the reply arrives; adapter, context and params are read from it.
     */
    AppInfoCallback parent = null;

    TempLoginServerCallback() {
    }


    @Override
    public void onSuccess(JSONObject resultData) {
        parent.adapter.parseLoginResult(2, resultData, null);
    }

    @Override
    public void onFailed(String errorMsg, JSONObject resultData) {
        String errorCode = RequestHelper.getErrorCode(resultData);
        // The 206 check ignores case. Cancelling the dialog fails the guest login with code -1,
        // while continuing does nothing here.
        if ("206".equalsIgnoreCase(errorCode)) {
            String token = Ut.getJsonString(resultData, "oauth_token", "");
            LoginDialog.show(parent.adapter.mContext, errorMsg, token, new LoginDialog.LoginDialogListener() {
                @Override
                public void onCancelLogin() {
                    parent.adapter.onTempLoginFail(LangUtil.translate("登錄取消"), "-1");
                }

                @Override
                public void onContinueLogin() {

                }
            });
        } else if (errorCode.startsWith("20") && 4 == errorCode.length()) {
            // This branch takes any four-character code starting with 20: for example, "2001" has
            // prefix "20" and length 4. The last argument is false only for a silent login while
            // sShowBoundTempAccountAutoLoginFailedToast is off.
            if (parent.adapter.mIsSilentLogin && !WelvarenLocalConfig.sShowBoundTempAccountAutoLoginFailedToast) {
                parent.adapter.onTempLoginFail(errorMsg, errorCode, false);
            } else {
                parent.adapter.onTempLoginFail(errorMsg, errorCode, true);
            }
            // The silent flag is cleared only in this branch, so other failure codes leave
            // mIsSilentLogin as it was.
            parent.adapter.mIsSilentLogin = false;
        } else if ("3001".equals(errorCode) || "3002".equals(errorCode)) {
            // Unlike the verified guest path, this branch does not first bring up the login
            // dialog.
            parent.adapter.showReplenishDialog(parent.context, errorMsg);
        } else {
            // Only unlisted codes are reported here, as 103004 with the request params.
            ErrorReporter.getInstance().report(103004, errorMsg, parent.params);
            parent.adapter.onTempLoginFail(errorMsg, errorCode);
        }
    }

    @Override
    public void onException(Exception e) {
        String errorMsg = LangUtil.translate("遊客登入失敗");
        String errorCode = "-1";
        parent.adapter.onTempLoginFail(errorMsg, errorCode);
        ErrorReporter.getInstance().report(103004, e.getMessage(), parent.params);
    }
}
