/*
 * Holds the game's callback for the unregister result.
 */
package com.welvaren.base.plugin.base.login;

import com.welvaren.third.callback.ResultCallback;

/**
 * 注销账号请求
 */
class UnregisterRequest {
    ResultCallback callback;
}
