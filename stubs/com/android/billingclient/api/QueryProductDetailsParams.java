/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which cannot run here. It answers
 * unpaid: setup fails with BILLING_UNAVAILABLE, the client is never ready and every query answers
 * BILLING_UNAVAILABLE with an empty list. Only a test may change the answer, through
 * BillingClient.answerForTest. Only the members the app calls are here.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    private final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    /** The ids asked for, in order. */
    List<String> getProductIds() {
        final List<String> ids = new ArrayList<>();
        for (Product product : productList) {
            ids.add(product.productId);
        }
        return ids;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> productList = new ArrayList<>();

        public Builder setProductList(List<Product> productList) {
            this.productList = new ArrayList<>(productList);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(productList);
        }
    }

    public static final class Product {
        private final String productId;

        private Product(String productId) {
            this.productId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return new Product(productId);
            }
        }
    }
}
