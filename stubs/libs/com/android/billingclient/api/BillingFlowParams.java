// Stand-in for Play Billing (not served).
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        /**
         * Discards the list, unlike Play Billing, whose params keep it.
         */
        public Builder setProductDetailsParamsList(java.util.List<ProductDetailsParams> list) { return this; }

        public BillingFlowParams build() { return new BillingFlowParams(); }
    }

    public static class ProductDetailsParams {
        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            public Builder setProductDetails(ProductDetails details) { return this; }

            public ProductDetailsParams build() { return new ProductDetailsParams(); }
        }
    }
}
