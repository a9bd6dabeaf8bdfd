/*
 * Setup contract shared by third-party modules: init with a Context, parameters and a callback,
 * plus a boolean hasLib query.
 */
package com.welvaren.third.base.interfaces;

import android.content.Context;

import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.param.ParamBundle;

public interface ThirdPartyModule {
    boolean init(Context context, ParamBundle params, ResultCallback resultCallback);

    boolean hasLib();
}
