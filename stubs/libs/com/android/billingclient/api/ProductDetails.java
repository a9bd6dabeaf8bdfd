// Stand-in for Play Billing (not served).
package com.android.billingclient.api;

public class ProductDetails {
    private final String id, price;

    ProductDetails(String id, String price) {
        this.id = id;
        this.price = price;
    }

    public String getProductId() { return id; }

    /**
     * Never null here, unlike Play Billing for subscriptions.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return new OneTimePurchaseOfferDetails(); }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() { return price; }
    }
}
