/*
 * Adapts the shared GooglePayManager singleton to the ThirdPartyModule interface. init passes it
 * the public key from the params. The other methods forward settings, product queries, payments
 * and order checks to that singleton, so every instance of this class works on the same billing
 * state.
 */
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

public class GooglePurchaseImpl implements ThirdPartyModule {

    /**
     * Initializes the manager only when context, params and the "keyGooglePublicKey" value are all
     * present. Otherwise it returns false and nothing is set up.
     */
    @Override
    public boolean init(Context context, ParamBundle params, ResultCallback res) {
        if (context != null && params != null) {
            String key = params.get("keyGooglePublicKey");
            if (!Ut.isStringEmpty(key)) {
                GooglePayManager.getInstance().init(context, key);
                return true;
            }
        }
        return false;
    }

    /**
     * No commands are handled here.
     */
    public boolean invoke(String paramString, ParamBundle params, ResultCallback res) {
        //return false 是默认什么都不做
        return false;
    }

    @Override
    public boolean hasLib() {
        try {
            // Detects Play Billing by loading its client class by name.
            Class.forName("com.android.billingclient.api.BillingClient");
            Ut.logCommonI("GooglePurchaseImpl", "Google Play Billing");
            return true;
        } catch (ClassNotFoundException e) {
            Ut.logBaseE("GooglePurchaseImpl", "Google Play Billing is not exist!!!");
            return false;
        }
    }

    /**
     * productIds is "|"-separated, e.g. "a|b|c" gives [a, b, c]. Empty or null input gets code 1 at
     * once. The callback may be null.
     */
    public void checkPurchaseInfo(Context context, String productIds, ResultCallback callback) {
        if (Ut.isStringEmpty(productIds)) {
            if (callback != null) {
                callback.onCallback(1, "参数错误", new ParamBundle());
            }
            return;
        }

        try {
            // The pipe is escaped because split takes a regex, where a bare | would split between
            // every character. Trailing empty entries are dropped, so "a|b|" gives [a, b], while
            // "a||b" keeps an empty middle entry.
            String[] array = productIds.split("\\|");
            GooglePayManager.getInstance().checkPurchaseInfo(context, Arrays.asList(array), callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onCallback(1, "解析错误", new ParamBundle());
            }
        }

    }

    public void setOrderUrl(String orderUrl) {
        GooglePayManager.getInstance().setOrderUrl(orderUrl);
    }

    public void setPromoUrl(String promoUrl) {
        GooglePayManager.getInstance().setPromoUrl(promoUrl);
    }

    public void pay(Context context, PayRequest payRequest, ResultCallback callback) {
        GooglePayManager.getInstance().pay(context, payRequest, callback);
    }

    public void setEnterGame(boolean enterGame) {
        GooglePayManager.getInstance().setEnterGame(enterGame);
    }

    public void checkOrder(Context context) {
        GooglePayManager.getInstance().checkOrder(context);
    }

    public void setClientKey(String clientKey) {
        GooglePayManager.getInstance().setClientKey(clientKey);
    }


    public void setUid(String uid) {
        GooglePayManager.getInstance().setUid(uid);
    }

    public void setServerId(String serverId) {
        GooglePayManager.getInstance().setServerId(serverId);
    }

    public void setAccessToken(String accessToken) {
        GooglePayManager.getInstance().setAccessToken(accessToken);
    }

    public void setCommonParams(CommonParams commonParams) {
        GooglePayManager.getInstance().setCommonParams(commonParams);
    }

    /**
     * Delegates to the shared manager, so it affects every user of the singleton.
     */
    public void release() {
        GooglePayManager.getInstance().release();
    }
}
