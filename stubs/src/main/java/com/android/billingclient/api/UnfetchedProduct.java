// Stand-in for Google Play Billing's UnfetchedProduct: a requested id the store has no details for.
package com.android.billingclient.api;

public final class UnfetchedProduct {

    /** The one status this stand-in reports: the catalogue has no product with that id and type. */
    static final int PRODUCT_NOT_FOUND = 2;

    private final String productId;
    private final int statusCode;

    UnfetchedProduct(String productId, int statusCode) {
        this.productId = productId;
        this.statusCode = statusCode;
    }

    public String getProductId() {
        return productId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
