/*
 * Handles the server reply to a Facebook token login. Success passes the JSON to parseLoginResult
 * with type 3. A failure is sorted by the error code taken from the reply. An exception records an
 * empty result and then fails the auto-login with a translated retry message.
 */
package com.welvaren.base.plugin.base.login;

import com.welvaren.base.plugin.base.init.lang.LangUtil;
import com.welvaren.base.plugin.base.login.dialog.LoginDialog;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.RequestHelper;
import com.welvaren.utils.common.report.ErrorReporter;

import org.json.JSONObject;

/**
 * Same as FacebookServerCallback, except that 1001 and unlisted codes pass true to onFailAutoLogin
 * instead of parent.needShowAutoDialog.
 */
class FacebookRetryCallback implements RequestHelper.ResultCallback<JSONObject> {
    /**
     * Must be set before the reply arrives, since every handler reads the adapter, context,
     * auto-login user, dialog flag and params from it; a null parent throws NullPointerException.
     */
    FacebookLoginCallback parent = null;
    FacebookRetryCallback() {
    }

    @Override
    public void onSuccess(JSONObject resultData) {
        parent.adapter.parseLoginResult(3, resultData, null);
    }

    @Override
    public void onFailed(String errorMsg, JSONObject resultData) {
        String errorCode = RequestHelper.getErrorCode(resultData);

        // A switch on a String needs errorCode to be non-null.
        switch (errorCode) {
            case "1001":
                parent.adapter.onFailAutoLogin(parent.context, parent.autoUser, true, errorMsg);
                break;
            case "206":
                String token = Ut.getJsonString(resultData, "oauth_token", "");
                // onContinueLogin does nothing here, so only cancelling returns to
                // onFailAutoLogin. That call uses the adapter's context rather than parent.context
                // and keeps parent.needShowAutoDialog, unlike the other branches of this class.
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
                parent.adapter.onFailAutoLogin(parent.context, parent.autoUser, true, errorMsg);
                // Only this fallback branch reports 103001 with the request params; 1001 and 206
                // go unreported.
                ErrorReporter.getInstance().report(103001, errorMsg, parent.params);
                break;
        }
    }

    @Override
    public void onException(Exception e) {
        // parseLoginResult is still called, with null data, before the failure is shown.
        parent.adapter.parseLoginResult(3, null, null);

        String errorMsg = LangUtil.translate("登入失敗，請重新登入");
        parent.adapter.onFailAutoLogin(parent.context, parent.autoUser, true, errorMsg);
    }
}
