// Stand-in for Google Play Billing's BillingClient (answers unpaid): connects at once, describes products from the resource billing/catalogue.tsv, ends every billing flow USER_CANCELED (ITEM_ALREADY_OWNED for an owned product) and owns nothing.
// Nothing here makes it paid: only test code can fill ownedPurchases or nextFlowPurchase with a purchase that the test signed itself.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final String CATALOGUE = "/billing/catalogue.tsv";

    /** Product id -> {type, formatted price}, read once from the catalogue resource. */
    private static Map<String, String[]> catalogue;
    /** Owned purchases by token. Only test code adds to it. */
    private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<>();
    private static Purchase nextFlowPurchase;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;
    private boolean ended = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the real client uses it to reach the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            if (ended) {
                return;
            }
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            String[] entry = catalogue().get(product.getProductId());
            if (entry != null && entry[0].equals(product.getProductType())) {
                found.add(new ProductDetails(product.getProductId(), entry[0], entry[1]));
            } else {
                unfetched.add(new UnfetchedProduct(product.getProductId(), UnfetchedProduct.PRODUCT_NOT_FOUND));
            }
        }
        final QueryProductDetailsResult queryResult = new QueryProductDetailsResult(found, unfetched);
        mainHandler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), queryResult));
    }

    /**
     * Does not check isReady() and never shows purchase UI. The real client answers
     * SERVICE_DISCONNECTED when it is not connected and opens the purchase screen on the activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (Purchase owned : ownedPurchases.values()) {
            if (owned.getProducts().contains(params.getProductId())) {
                // An owned product cannot be bought again until it is consumed.
                mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null));
                return result(BillingResponseCode.OK);
            }
        }
        final Purchase purchase = nextFlowPurchase;
        nextFlowPurchase = null;
        if (purchase == null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        } else {
            ownedPurchases.put(purchase.getPurchaseToken(), purchase);
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase)));
        }
        return result(BillingResponseCode.OK);
    }

    /** Owned purchases whose first product the catalogue lists under the asked type (unlisted ones count as in-app). */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : ownedPurchases.values()) {
            List<String> products = purchase.getProducts();
            String[] entry = products.isEmpty() ? null : catalogue().get(products.get(0));
            String type = entry != null ? entry[0] : ProductType.INAPP;
            if (type.equals(params.getProductType())) {
                owned.add(purchase);
            }
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final int code = ownedPurchases.containsKey(params.getPurchaseToken()) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(code)));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        final int code = ownedPurchases.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> responseListener.onConsumeResponse(result(code), token));
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /** Lines "id<TAB>type<TAB>formatted price"; blank lines and lines starting with # are skipped. */
    private static synchronized Map<String, String[]> catalogue() {
        if (catalogue != null) {
            return catalogue;
        }
        catalogue = new HashMap<>();
        InputStream in = BillingClient.class.getResourceAsStream(CATALOGUE);
        if (in == null) {
            return catalogue;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                if (line.trim().isEmpty() || line.startsWith("#") || fields.length < 3) {
                    continue;
                }
                catalogue.put(fields[0].trim(), new String[] {fields[1].trim(), fields[2].trim()});
            }
        } catch (IOException e) {
            // An unreadable catalogue describes no product.
        }
        return catalogue;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The stand-in never reports a pending purchase by itself, so there is nothing to switch on. */
        public Builder enablePendingPurchases(PendingPurchasesParams pendingPurchasesParams) {
            return this;
        }

        /** The stand-in never disconnects, so there is nothing to reconnect. */
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * Builds without a purchases listener, whereas Play Billing's build() throws
         * IllegalArgumentException when none is set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
