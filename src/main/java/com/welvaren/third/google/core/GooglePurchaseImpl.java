package com.welvaren.third.google.core;

import android.content.Context;

import com.welvaren.third.base.interfaces.ThirdPartyModule;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.google.core.pay.GooglePayManager;
import com.welvaren.third.google.core.pay.core.model.PayRequest;
import com.welvaren.third.param.ParamBundle;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.request.CommonParams;

import java.util.Arrays;

/**
 * Thin facade: all payment state lives in the GooglePayManager singleton.
 */
public class GooglePurchaseImpl implements ThirdPartyModule {

    @Override
    public boolean init(Context paramContext, ParamBundle paramBundle, ResultCallback res) {
        // Needs a context and a non-empty "keyGooglePublicKey". Otherwise it returns false and
        // GooglePayManager is left uninitialised.
        if (paramContext != null && paramBundle != null) {
            String key = paramBundle.get("keyGooglePublicKey");
            if (!Ut.isStringEmpty(key)) {
                GooglePayManager.getInstance().init(paramContext, key);
                return true;
            }
        }
        return false;
    }

    public boolean invoke(String paramString, ParamBundle paramBundle, ResultCallback res) {
        //return false 是默认什么都不做
        return false;
    }

    @Override
    public boolean hasLib() {
        try {
            // Only checks for the Play Billing client class.
            Class.forName("com.android.billingclient.api.BillingClient");
            Ut.logCommonI("GooglePurchaseImpl", "Google Play Billing");
            return true;
        } catch (ClassNotFoundException e) {
            Ut.logBaseE("GooglePurchaseImpl", "Google Play Billing is not exist!!!");
            return false;
        }
    }

    /**
     * paramList is "|"-separated, e.g. "a|b|c" gives [a, b, c]. Empty or null input gets code 1 at
     * once. The callback may be null.
     */
    public void checkPurchaseInfo(Context paramContext, String paramList, ResultCallback paramResultCallback) {
        if (Ut.isStringEmpty(paramList)) {
            if (paramResultCallback != null) {
                paramResultCallback.onCallback(1, "参数错误", new ParamBundle());
            }
            return;
        }

        try {
            // "|" is escaped because split takes a regex. Trailing empties are dropped: "a|b|"
            // gives [a, b], but "a||b" keeps an empty middle entry.
            String[] array = paramList.split("\\|");
            GooglePayManager.getInstance().checkPurchaseInfo(paramContext, Arrays.asList(array), paramResultCallback);
        } catch (Exception e) {
            if (paramResultCallback != null) {
                paramResultCallback.onCallback(1, "解析错误", new ParamBundle());
            }
        }

    }

    public void setOrderUrl(String paramString) {
        GooglePayManager.getInstance().setOrderUrl(paramString);
    }

    public void setPromoUrl(String paramString) {
        GooglePayManager.getInstance().setPromoUrl(paramString);
    }

    public void pay(Context paramActivity, PayRequest paramPayRequest, ResultCallback paramResultCallback) {
        GooglePayManager.getInstance().pay(paramActivity, paramPayRequest, paramResultCallback);
    }

    public void setEnterGame(boolean paramBoolean) {
        GooglePayManager.getInstance().setEnterGame(paramBoolean);
    }

    public void checkOrder(Context context) {
        GooglePayManager.getInstance().checkOrder(context);
    }

    public void setClientKey(String paramString) {
        GooglePayManager.getInstance().setClientKey(paramString);
    }


    public void setUid(String uid) {
        GooglePayManager.getInstance().setUid(uid);
    }

    public void setServerId(String paramString) {
        GooglePayManager.getInstance().setServerId(paramString);
    }

    public void setAccessToken(String accessToken) {
        GooglePayManager.getInstance().setAccessToken(accessToken);
    }

    public void setCommonParams(CommonParams paramCommonParams) {
        GooglePayManager.getInstance().setCommonParams(paramCommonParams);
    }

    public void release() {
        GooglePayManager.getInstance().release();
    }
}
