// Stand-in for Play Billing (not served).
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> products;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final QueryProductDetailsParams p = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> list) { p.products = list; return this; }

        public QueryProductDetailsParams build() { return p; }
    }

    public static class Product {
        String id;

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private final Product p = new Product();

            public Builder setProductId(String id) { p.id = id; return this; }

            /**
             * The type is dropped here; Play Billing keeps it and requires one per product.
             */
            public Builder setProductType(String type) { return this; }

            public Product build() { return p; }
        }
    }
}
