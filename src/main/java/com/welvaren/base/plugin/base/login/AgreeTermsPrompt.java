/*
 * Carries the adapter, user and callback from parseLoginResult to the agree listener, so login can
 * resume with them.
 */
package com.welvaren.base.plugin.base.login;

import com.welvaren.third.callback.ResultCallback;

/**
 * 用户协议提示：同意后以同一用户和回调继续登录
 */
class AgreeTermsPrompt {
    BaseLoginAdapterImpl adapter;
    UserInfo user;
    ResultCallback callback;
}
