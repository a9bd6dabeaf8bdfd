/*
 * Receives the Twitter authorization URL. A non-empty URL opens in a WebViewDialog titled with the
 * translated Twitter login text. An empty URL, a failure or an exception is only logged, so
 * nothing is shown to the user.
 */
package com.welvaren.base.plugin.base.login;

import com.welvaren.base.plugin.base.init.lang.LangUtil;
import com.welvaren.base.plugin.base.utils.WebViewDialog;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.RequestHelper;

import org.json.JSONObject;

class TwitterUrlCallback implements RequestHelper.ResultCallback<String> {
    /**
     * Must be set before the reply arrives, since the adapter and its context come from it.
     */
    TwitterLoginRequest parent = null;
    TwitterUrlCallback() {
    }

    @Override
    public void onSuccess(String url) {
        if (!Ut.isStringEmpty(url)) {
            Ut.logBaseI("BaseLoginAdapterImpl", "Twitter request Url:" + url);
            // The listener is created with parent.adapter.new, which binds this inner-class
            // instance to that same adapter.
            WebViewDialog twitterLoginDialog = new WebViewDialog(parent.adapter.mContext, url, parent.adapter.new TwitterLoginWelvarenDialogListenImpl());
            String title = LangUtil.translate("Twitter登錄");
            twitterLoginDialog.show(title);
        } else {
            Ut.logBaseE("BaseLoginAdapterImpl", "twitter login failed");
        }
    }

    @Override
    public void onFailed(String errorMsg, JSONObject resultData) {
        Ut.logBaseE("BaseLoginAdapterImpl", "twitter login failed, resultMsg = " + errorMsg);

    }

    @Override
    public void onException(Exception e) {
        Ut.logBaseE("BaseLoginAdapterImpl", "twitter login failed, error :" + e.getMessage());
    }
}
