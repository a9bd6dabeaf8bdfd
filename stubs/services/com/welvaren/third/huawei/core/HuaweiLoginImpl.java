package com.welvaren.third.huawei.core;

import com.welvaren.stub.StubLoginModule;

/**
 * 替身：Huawei登录模块（Huawei的登录SDK不在本项目内），见StubLoginModule
 */
public class HuaweiLoginImpl extends StubLoginModule {
    public HuaweiLoginImpl() {
        super("huaWeiToken", "hw-");
    }
}
