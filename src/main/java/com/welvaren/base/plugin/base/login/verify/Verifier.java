/*
 * Runs the verification page before a guest login and turns its outcome into one VerifyListener
 * call. With no verify_url from init, it calls onNoVerify at once. Otherwise it opens a
 * WebViewDialog and maps the page's JSON result: result "1" is success, while any other value or
 * unparsable text is failure. A load error becomes onLoadErr, and closing the dialog becomes
 * onVerifyCancel.
 */
package com.welvaren.base.plugin.base.login.verify;

import android.content.Context;

import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.lang.LangUtil;
import com.welvaren.base.plugin.base.utils.WebViewDialog;
import com.welvaren.utils.Ut;

import org.json.JSONObject;

/**
 * 游客登录前的验证页面（verify_url）；没有验证地址时直接onNoVerify
 */
public class Verifier {
    public interface VerifyListener {
        void onLoadErr(String msg);

        void onVerifySuc(String result, String errStr, String json, String idnumber, String agerange, String verifyid);

        void onVerifyFail(String errStr, String errStrDetail, String json);

        void onVerifyCancel(String errStr);

        void onNoVerify(String errStr);
    }

    public static void verify(Context context, final VerifyListener listener) {
        String url = AppInfo.getInstance().getVerifyUrl();
        if (Ut.isStringEmpty(url)) {
            listener.onNoVerify("");
            return;
        }
        new WebViewDialog(context, url, new WebViewDialog.WelvarenDialogListen() {
            @Override
            public void onCallback(String result) {
                JSONObject json;
                try {
                    // A non-JSON result is a failure, with the parse message as errStr and the raw
                    // text as the detail.
                    json = new JSONObject(result);
                } catch (Exception e) {
                    listener.onVerifyFail(e.getMessage(), result, "");
                    return;
                }
                String err = Ut.getJsonString(json, "err", "");
                // Only the string "1" counts as success; for example, {"result":"0"} goes to
                // onVerifyFail with the raw result text as the detail.
                if ("1".equals(Ut.getJsonString(json, "result", ""))) {
                    listener.onVerifySuc("1", err, Ut.getJsonString(json, "json", ""), Ut.getJsonString(json, "idnumber", ""),
                            Ut.getJsonString(json, "agerange", ""), Ut.getJsonString(json, "verifyid", ""));
                } else {
                    listener.onVerifyFail(err, result, Ut.getJsonString(json, "json", ""));
                }
            }

            @Override
            public void onError(String msg) {
                listener.onLoadErr(msg);
            }

            @Override
            public void onClose() {
                listener.onVerifyCancel(LangUtil.translate("取消驗證"));
            }
        }).show(LangUtil.translate("驗證"));
    }
}
