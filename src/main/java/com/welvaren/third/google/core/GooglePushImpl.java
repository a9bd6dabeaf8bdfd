/*
 * Exposes Firebase setup as a ThirdPartyModule. init delegates to the FirebaseManager singleton,
 * so repeated calls succeed without initializing twice, and hasLib checks by reflection for the
 * Firebase classes.
 */
package com.welvaren.third.google.core;

import android.content.Context;

import com.welvaren.third.base.interfaces.ThirdPartyModule;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.param.ParamBundle;

public class GooglePushImpl implements ThirdPartyModule {
    @Override
    public boolean init(Context context, ParamBundle params, ResultCallback res) {
        return FirebaseManager.getInstance().initFirebase(context);
    }

    /**
     * No commands are handled, so this returns false.
     */
    public boolean invoke(String paramString, ParamBundle params, ResultCallback res) {
        //return false 是默认什么都不做
        return false;
    }

    @Override
    public boolean hasLib() {
        try {
            Class.forName("com.google.firebase.FirebaseOptions");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
