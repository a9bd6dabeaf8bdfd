/*
 * Shows a non-cancelable prompt with the given message. Continuing sends the token through
 * tokenLogin and then tells the listener; cancelling only tells the listener.
 */
package com.welvaren.base.plugin.base.login.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.welvaren.base.plugin.base.init.lang.LangUtil;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;

/**
 * 账号登录被挂起（206）时询问是否继续登录
 */
public class LoginDialog {
    public interface LoginDialogListener {
        void onCancelLogin();

        void onContinueLogin();
    }

    public static void show(Context context, String msg, final String token, final LoginDialogListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(LangUtil.translate("繼續登入"), (dialog, which) -> {
                    // The token login is sent first, so the request is already under way when
                    // onContinueLogin runs.
                    BaseLoginAdapterImpl.getInstance().tokenLogin(token);
                    listener.onContinueLogin();
                })
                .setNegativeButton(LangUtil.translate("取消"), (dialog, which) -> listener.onCancelLogin())
                .show();
    }
}
