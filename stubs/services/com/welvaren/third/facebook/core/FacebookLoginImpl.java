package com.welvaren.third.facebook.core;

import com.welvaren.stub.StubLoginModule;

/**
 * 替身：Facebook登录模块（Facebook的登录SDK不在本项目内），见StubLoginModule
 */
public class FacebookLoginImpl extends StubLoginModule {
    public FacebookLoginImpl() {
        super("facebookLoginToken", "fb-");
    }
}
