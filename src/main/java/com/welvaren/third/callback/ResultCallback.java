/*
 * One callback shape for reporting a result code, a message and output parameters.
 */
package com.welvaren.third.callback;

import com.welvaren.third.param.ParamBundle;

/**
 * 第三方模块及SDK对外的结果回调
 */
public interface ResultCallback {
    void onCallback(int resultCode, String resultMsg, ParamBundle outParams);
}
