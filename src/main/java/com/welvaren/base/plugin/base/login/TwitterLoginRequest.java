/*
 * Holds the adapter for twitterLogin's url callback.
 */
package com.welvaren.base.plugin.base.login;

/**
 * Twitter登录请求
 */
class TwitterLoginRequest {
    BaseLoginAdapterImpl adapter;
}
