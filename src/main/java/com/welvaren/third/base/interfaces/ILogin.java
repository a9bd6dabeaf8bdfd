/*
 * Login contract layered on the module setup contract. login starts the flow, onLoginResult takes
 * the Activity result, and both report through a ResultCallback.
 */
package com.welvaren.third.base.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.param.ParamBundle;

public interface ILogin extends ThirdPartyModule {
    void login(Activity activity, ParamBundle params, ResultCallback resultCallback);

    void logout();

    void onLoginResult(int requestCode, int resultCode, Intent data, ResultCallback resultCallback);
}
