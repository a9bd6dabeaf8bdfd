package com.welvaren.base.plugin.base.login;

import android.view.View;

import com.welvaren.base.plugin.base.login.agreement.AgreementStore;
import com.welvaren.utils.common.EventLogger;

/**
 * Records the user's agreement before onLoginSuccess resumes the flow with the same user and callback.
 */
class AgreeTermsClickListener implements View.OnClickListener {
    AgreeTermsPrompt holder;

    @Override
    public void onClick(View v) {
        AgreementStore.setAgreed(this.holder.user, true);
        EventLogger.logFNCustomLog2Event("sdk login", "hw_sdk_second_agree_terms", "");
        this.holder.adapter.onLoginSuccess(this.holder.user, this.holder.callback);
    }
}
