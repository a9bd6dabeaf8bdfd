/*
 * Waits for app info to finish loading, then starts a temporary-user login on the stored adapter
 * with the stored context. The result string is ignored, and params is read by
 * TempLoginServerCallback through its parent field.
 */
package com.welvaren.base.plugin.base.login;

import android.content.Context;

import com.welvaren.base.plugin.base.init.data.AppInfo;

import java.util.Map;

class AppInfoCallback implements AppInfo.AppInfoListener {
    final BaseLoginAdapterImpl adapter;
    final Context context;
    Map<String, String> params;

    AppInfoCallback(BaseLoginAdapterImpl adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onFinish(String result) {
        adapter.tempUserLogin(context);
    }
}
