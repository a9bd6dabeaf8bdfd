/*
 * Sells one-time in-app products through Google Play Billing. Each purchase's signature is checked
 * with an RSA public key, the purchase is reported to a server, and it is consumed only once the
 * server accepts it. The shared instance holds the BillingClient, the account fields set through
 * setters, and the request and callback of the pay call in flight. init must run first, otherwise
 * every call reports "not init". pay queries details, launches the flow and parks its request
 * until onPurchasesUpdated passes it to deliver. checkOrder later resends unconsumed purchases,
 * using mPaid to recover their PayRequest. All client work goes through connect.
 */
package com.welvaren.third.google.core.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.QueryProductDetailsParams.Product;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.google.core.pay.core.model.PayRequest;
import com.welvaren.third.param.ParamBundle;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.RequestHelper;
import com.welvaren.utils.common.request.CommonParams;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;

/**
 * Google Play内购。回调码 0成功 1失败 2取消
 */
public class GooglePayManager {
    private static final String TAG = "GooglePayManager";
    /**
     * Created eagerly, so every caller shares the same client, account fields and mPaid.
     */
    private static final GooglePayManager sInstance = new GooglePayManager();

    private BillingClient mClient;
    /**
     * mReady is true only after a setup result of OK, and is cleared on disconnect or release.
     * mEnterGame gates checkOrder.
     */
    private boolean mReady, mEnterGame;
    private String mPublicKey, mOrderUrl, mPromoUrl, mClientKey, mUid, mServerId, mAccessToken;
    private CommonParams mCommonParams;
    /**
     * Parked between launchBillingFlow and onPurchasesUpdated. A second pay whose product query
     * succeeds before the first result arrives replaces both, so only one pending purchase is
     * tracked.
     */
    private PayRequest mPayRequest;
    private ResultCallback mPayCallback;
    // pay买到未消耗的：purchaseToken -> PayRequest
    private final Map<String, PayRequest> mPaid = new HashMap<>();

    /**
     * Continuation that query runs only with a non-empty product list.
     */
    private interface Found {
        void on(List<ProductDetails> list);
    }

    public static GooglePayManager getInstance() {
        return sInstance;
    }

    /**
     * Ends any earlier client first so only one connection exists. The connection is not started
     * here; connect starts it on first use. Purchase updates from this client all land in
     * onPurchasesUpdated.
     */
    public void init(Context context, String publicKey) {
        release();
        mPublicKey = publicKey;
        mClient = BillingClient.newBuilder(context).setListener(this::onPurchasesUpdated).enablePendingPurchases().build();
    }

    public void checkPurchaseInfo(Context context, List<String> ids, ResultCallback cb) {
        query(ids, cb, list -> {
            Map<String, String> info = new HashMap<>();
            // Builds a map from productId to formatted price, so duplicate ids collapse to one
            // entry. For example, two products give {"a":"$0.99","b":"$1.99"} serialized as JSON
            // under "productInfo".
            for (ProductDetails d : list) {
                info.put(d.getProductId(), d.getOneTimePurchaseOfferDetails().getFormattedPrice());
            }
            ParamBundle out = new ParamBundle();
            out.put("productInfo", new JSONObject(info).toString());
            callback(cb, 0, "success", out);
        });
    }

    public void pay(Context context, PayRequest req, ResultCallback cb) {
        // launchBillingFlow needs an Activity, so any other Context is rejected before any query.
        if (!(context instanceof Activity) || req == null) {
            callback(cb, 1, "bad pay params", null);
            return;
        }
        // Only one id is queried and only list.get(0) is used. A failed query reports "product not
        // found" through cb.
        query(Collections.singletonList(req.productId), cb, list -> {
            // Stored only after the details arrive, so a failed query leaves any earlier pending
            // request untouched.
            mPayRequest = req;
            mPayCallback = cb;
            BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(list.get(0)).build())).build();
            BillingResult r = mClient.launchBillingFlow((Activity) context, params);
            // On launch failure the callback is cleared so a later listener call cannot report to
            // it. mPayRequest stays set until the next onPurchasesUpdated.
            if (r.getResponseCode() != OK) {
                mPayCallback = null;
                callback(cb, 1, "launch failed: " + r.getDebugMessage(), null);
            }
        });
    }

    /**
     * Runs for every purchase update from the client, not only ones started by pay. Taking and
     * clearing the pending pair first means each pay result is reported at most once.
     */
    private void onPurchasesUpdated(BillingResult r, List<Purchase> purchases) {
        ResultCallback cb = mPayCallback;
        PayRequest req = mPayRequest;
        mPayCallback = null;
        mPayRequest = null;
        int code = r.getResponseCode();
        if (code == OK && purchases != null) {
            for (Purchase p : purchases) {
                // Recorded before delivery so that, if the server call or consume does not
                // succeed, checkOrder can still send this token to the order URL with its extra.
                mPaid.put(p.getPurchaseToken(), req);
                deliver(p, req, cb);
            }
        } else {
            // USER_CANCELED maps to 2 and everything else to 1. For example, OK with a null list
            // reports 1 with "pay result 0 ...".
            callback(cb, code == USER_CANCELED ? 2 : 1, "pay result " + code + " " + r.getDebugMessage(), null);
        }
    }

    // 补单：进入游戏后发货未消耗的购买
    public void checkOrder(Context context) {
        // Does nothing until setEnterGame(true).
        if (!mEnterGame) {
            return;
        }
        // Passes a null callback, so connection and delivery results here are only logged.
        connect(() -> mClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build(),
                (r, list) -> {
                    if (r.getResponseCode() == OK) {
                        for (Purchase p : list) {
                            // A token found in mPaid carries its PayRequest and goes to the order
                            // URL. Any other token gets null and goes to the promo URL. mPaid
                            // lives only in memory.
                            deliver(p, mPaid.get(p.getPurchaseToken()), null);
                        }
                    }
                }), null);
    }

    // 验签后发货（pay买的到订单地址，其它到promo地址），成功后消耗
    private void deliver(Purchase p, PayRequest req, ResultCallback cb) {
        // The signature is checked before any network call, so an unverified purchase is neither
        // reported nor consumed.
        if (!verify(p)) {
            callback(cb, 1, "bad signature", null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Common params go in first so the explicit fields below replace any same-named keys.
        if (mCommonParams != null && mCommonParams.getParams() != null) {
            params.putAll(mCommonParams.getParams());
        }
        params.put("uid", mUid);
        params.put("server_id", mServerId);
        params.put("access_token", mAccessToken);
        params.put("client_key", mClientKey);
        // Only the first product id of the purchase is sent.
        params.put("product_id", p.getProducts().get(0));
        params.put("purchase_token", p.getPurchaseToken());
        params.put("order_id", p.getOrderId());
        params.put("extra", req == null ? "" : req.extra);
        // The retry callback is null, so a transport failure reaches onException with no second
        // attempt.
        RequestHelper.request(req == null ? mPromoUrl : mOrderUrl, params, new RequestHelper.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Consumes only after the server accepted the purchase. Any other outcome leaves
                // it owned, and checkOrder can resend it.
                consume(p);
                ParamBundle out = new ParamBundle();
                out.put("order_id", data.optString("order_id"));
                callback(cb, 0, "pay success", out);
            }

            @Override
            public void onFailed(String msg, JSONObject whole) {
                callback(cb, 1, msg, null);
            }

            @Override
            public void onException(Exception e) {
                callback(cb, 1, String.valueOf(e), null);
            }
        }, null);
    }

    private void consume(Purchase p) {
        // Removes the token from mPaid only on OK. A failed consume keeps it for checkOrder.
        mClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(), (r, token) -> {
            Ut.logBaseI(TAG, "consume " + token + ": " + r.getResponseCode());
            if (r.getResponseCode() == OK) {
                mPaid.remove(token);
            }
        });
    }

    /**
     * Checks a SHA1withRSA signature over the UTF-8 bytes of the purchase's original JSON, using
     * mPublicKey as a Base64 X.509 key. Any exception, such as a missing or malformed key, counts
     * as not verified.
     */
    private boolean verify(Purchase p) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            s.update(p.getOriginalJson().getBytes("UTF-8"));
            return s.verify(Base64.decode(p.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            Ut.logBaseException(TAG, e);
            return false;
        }
    }

    private void query(List<String> ids, ResultCallback cb, Found found) {
        connect(() -> {
            // Every id is queried as an INAPP product.
            List<Product> products = new ArrayList<>();
            for (String id : ids) {
                products.add(Product.newBuilder().setProductId(id).setProductType(ProductType.INAPP).build());
            }
            mClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (r, list) -> {
                // Both a non-OK response and an empty or null list report "product not found", so
                // found never sees an empty list.
                if (r.getResponseCode() == OK && list != null && !list.isEmpty()) {
                    found.on(list);
                } else {
                    callback(cb, 1, "product not found", null);
                }
            });
        }, cb);
    }

    // 连上后执行task
    private void connect(Runnable task, ResultCallback cb) {
        // Three cases: no client reports "not init"; a ready client runs the task at once;
        // otherwise the connection is started and the task runs after setup succeeds.
        if (mClient == null) {
            callback(cb, 1, "not init", null);
        } else if (mReady) {
            task.run();
        } else {
            mClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult r) {
                    // A failed setup leaves mReady false, so the next call tries startConnection
                    // again.
                    mReady = r.getResponseCode() == OK;
                    if (mReady) {
                        task.run();
                    } else {
                        callback(cb, 1, "setup failed " + r.getDebugMessage(), null);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Clearing the flag makes the next connect reconnect. Tasks already in flight
                    // are not rerun.
                    mReady = false;
                }
            });
        }
    }

    /**
     * Logs every result even without a callback. A null out is replaced by an empty ParamBundle,
     * so receivers never get null.
     */
    private static void callback(ResultCallback cb, int code, String msg, ParamBundle out) {
        Ut.logBaseI(TAG, "result " + code + ": " + msg);
        if (cb != null) {
            cb.onCallback(code, msg, out == null ? new ParamBundle() : out);
        }
    }

    /**
     * These values are read when deliver runs, so they must be set before a purchase is delivered,
     * including one resent by checkOrder.
     */
    public void setOrderUrl(String v) {
        mOrderUrl = v;
    }

    public void setPromoUrl(String v) {
        mPromoUrl = v;
    }

    public void setEnterGame(boolean v) {
        mEnterGame = v;
    }

    public void setClientKey(String v) {
        mClientKey = v;
    }

    public void setUid(String v) {
        mUid = v;
    }

    public void setServerId(String v) {
        mServerId = v;
    }

    public void setAccessToken(String v) {
        mAccessToken = v;
    }

    public void setCommonParams(CommonParams v) {
        mCommonParams = v;
    }

    /**
     * After release, any call reports "not init" until init runs again. mPaid is kept.
     */
    public void release() {
        if (mClient != null) {
            mClient.endConnection();
        }
        mClient = null;
        mReady = false;
    }
}
