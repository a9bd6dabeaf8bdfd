// Stand-in for Play Billing (not served).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.*;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;

public class BillingClient {
    // productId -> formatted price, filled by the caller
    public static final Map<String, String> products = new HashMap<>();
    // handed to the next flow (signed by the caller); none: unpaid
    public static Purchase nextPurchase;
    // owned, not consumed; a caller may add one made outside a flow
    public static final List<Purchase> owned = new ArrayList<>();

    public @interface BillingResponseCode {
        int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private PurchasesUpdatedListener listener;

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private final BillingClient c = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener l) { c.listener = l; return this; }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return c; }
    }

    /**
     * Reports OK synchronously on the calling thread; the real BillingClient connects to the Play
     * service and reports the result asynchronously.
     */
    public void startConnection(BillingClientStateListener l) { l.onBillingSetupFinished(new BillingResult(OK)); }

    public void endConnection() { }

    /**
     * Answers synchronously from the products map; the real client queries Google Play and calls
     * back later.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            String price = products.get(p.id);
            if (price != null) {
                list.add(new ProductDetails(p.id, price));
            }
        }
        l.onProductDetailsResponse(new BillingResult(OK), list);
    }

    // reported after returning, on the main thread; unpaid unless nextPurchase was handed
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase p = nextPurchase;
        nextPurchase = null;
        if (p != null) {
            owned.add(p);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(
                new BillingResult(p == null ? USER_CANCELED : OK), p == null ? null : Collections.singletonList(p)));
        return new BillingResult(OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean removed = owned.removeIf(p -> p.getPurchaseToken().equals(params.token));
        l.onConsumeResponse(new BillingResult(removed ? OK : ITEM_NOT_OWNED), params.token);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        l.onQueryPurchasesResponse(new BillingResult(OK), new ArrayList<>(owned));
    }
}
