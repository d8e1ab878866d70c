/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which cannot run here. It answers
 * unpaid: setup fails with BILLING_UNAVAILABLE, the client is never ready and every query answers
 * BILLING_UNAVAILABLE with an empty list. Only a test may change the answer, through
 * BillingClient.answerForTest. Only the members the app calls are here.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    private final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
        this.productDetailsParamsList = productDetailsParamsList;
    }

    /** The id of the first product of the flow, or "" when there is none. */
    String getProductId() {
        if (productDetailsParamsList.isEmpty() || productDetailsParamsList.get(0).productDetails == null) {
            return "";
        }
        return productDetailsParamsList.get(0).productDetails.getProductId();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            this.productDetailsParamsList = new ArrayList<>(list);
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(productDetailsParamsList);
        }
    }

    public static final class ProductDetailsParams {
        private final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
