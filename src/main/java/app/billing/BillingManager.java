/*
 * Wraps the Play Billing client in one shared instance that loads localized prices, runs a single
 * purchase at a time, verifies and grants purchases through LDJniHelper, and then acknowledges or
 * consumes them. Billing callbacks come back on library threads and are hopped to the UI thread
 * before they touch state, while LDJniHelper work is posted to the GL thread and its answer hopped
 * back to the UI thread. A purchase goes startPurchase, ownership query, snapshot save with an
 * account id, fresh details query, launchBillingFlow, then the listener path that matches,
 * verifies and grants. Purchase, restore, grant and confirm steps capture the generation counter
 * and drop their results once reset has moved it, and price queries do the same with sessionId.
 * Two token sets stop one purchase from being granted, or acknowledged or consumed, twice at once.
 */
package app.billing;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.belvirex.OceanBlast.LDJniHelper;
import com.belvirex.OceanBlast.OceanBlast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Implements PurchasesUpdatedListener, but initBillingClient installs its own lambda listener that
 * routes through onListenerPurchases with the generation captured at build time. Fields are
 * written on the UI thread by the callbacks below; the GL-thread steps only read generation or
 * sessionId and never write fields.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "OceanBlastIAP";
    /**
     * Table name passed to every LDJniHelper.getLocalizedString call for the waiting text and the
     * failure titles and messages.
     */
    private static final String LOCALE_FILE_NAME = "Text/InAppPurchase.plist";

    /**
     * Null before initBillingClient and after reset; whenConnected runs the failure callback while
     * it is null.
     */
    private BillingClient billingClient;
    /**
     * Set only after the client is built; handlePurchaseUpdate drops every result while it is
     * false, and reset clears it.
     */
    private boolean initialized = false;
    /**
     * True while a startConnection call is outstanding, so further whenConnected calls only queue
     * their callbacks instead of starting a second connection.
     */
    private boolean connecting = false;
    /**
     * Once an OK setup result arrives, whenConnected runs callbacks at once even if isReady is
     * false; a later disconnect leaves it true, and only reset or the next setup result changes
     * it.
     */
    private boolean setupSucceeded = false;
    /**
     * Public key read at init and handed to SignatureVerifier.verify for every purchase.
     */
    private String base64Key = null;

    /**
     * Product id to ProductDetails for one-time products; filled only with details that have a
     * formatted price, and cleared by each queryProductDetails call and by reset.
     */
    Map inappDetails = new HashMap<>();
    /**
     * Same as inappDetails for subscription products; publishSessionPrices picks between the two
     * maps by the type the session recorded.
     */
    Map subsDetails = new HashMap<>();

    private boolean sessionActive = false;
    /**
     * Callbacks waiting for a connection; drained in insertion order exactly once, each running
     * either its success or its failure runnable.
     */
    private List pendingActions = new ArrayList<>();

    private Object lock = new Object();
    /**
     * Product of the one purchase in flight; while non-null, startPurchase ignores new requests,
     * and each purchase step compares against it to notice that the purchase was failed or
     * replaced.
     */
    private String pendingProductId = null;
    private String pendingAccountId = "";
    /**
     * Incremented only by reset; callbacks compare their captured copy against it, and it is read
     * from GL-thread steps as well as the UI thread.
     */
    private volatile int generation = 0;
    // ==================== Callback 会话隔离 ====================
    // sessionId 单调递增，reset 后也不回退，
    // 旧的商品详情回调无法通过 queryId 校验。

    private volatile int sessionId = 0;

    /**
     * The only session whose batch results may still write statuses or publish; replaced by each
     * queryProductDetails call and set to null by reset.
     */
    private QuerySession activeSession;
    /**
     * Tokens whose grant has been posted to the GL thread and not yet answered, so a purchase
     * reported by both the listener and a restore is granted once; onGrantResult removes the
     * token.
     */
    private final Set tokensInProgress = new HashSet<>();
    /**
     * Tokens with an acknowledge or consume in flight; removed when the confirm result arrives or
     * when the failure runnable runs.
     */
    private final Set consumingTokens = new HashSet<>();

    /**
     * State of one price query: productTypes keeps id to type in insertion order, statuses keeps a
     * failure status for each id that has no usable details yet, and pendingCount counts batches
     * still outstanding.
     */
    private static final class QuerySession {
        final int queryId;
        final Map productTypes = new LinkedHashMap<>();
        final Map statuses = new LinkedHashMap<>();
        /**
         * Set to the batch count before any query is sent; the reply that brings it to zero
         * publishes the prices.
         */
        int pendingCount;

        QuerySession(int queryId) {
            this.queryId = queryId;
        }
    }

    // ==================== Main thread hop helpers ====================

    private void forwardPurchaseUpdate(final BillingResult billingResult, final List list, final boolean isPurchaseResult, final int generation) {
        // Runs from the UI-thread runnable posted by handlePurchaseUpdate, so its main-looper
        // check now passes and the update is processed.
        handlePurchaseUpdate(billingResult, list, isPurchaseResult, generation);
    }

    /**
     * Target of startPurchase's thread hop; startPurchase rechecks the looper, which now matches
     * the main looper.
     */
    private void forwardStartPurchase(final String productId, final boolean isSubscription) {
        startPurchase(productId, isSubscription);
    }

    private void forwardProductDetails(final QuerySession querySession, final List batch, final BillingResult billingResult, final QueryProductDetailsResult queryProductDetailsResult) {
        // Runs on the UI thread so session fields and the detail maps are only changed there.
        handleProductDetailsResult(querySession, batch, billingResult, queryProductDetailsResult);
    }

    // ==================== Singleton ====================

    static BillingManager instance = new BillingManager();

    /**
     * Returns the shared instance, which the field initializer already creates; the null branch
     * only rebuilds it if the field was cleared.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    // ==================== Connection & Restore ====================

    public void connectAndRestore() {
        // Hops to the UI thread first because whenConnected and the flags it reads are changed
        // only there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            OceanBlast.sharedInstance().runOnUiThread(this::connectAndRestore);
            return;
        }
        // Does nothing before initBillingClient; initBillingClient sets initialized and then calls
        // back here itself.
        if (!initialized) {
            return;
        }
        // Captured so a restore that connects after reset is ignored by the generation checks
        // downstream.
        final int currentGeneration = this.generation;
        Runnable onConnected = () -> {
            restorePurchases(currentGeneration);
        };
        // No failure runnable: if the connection fails, the restore is simply skipped until the
        // next call.
        whenConnected(onConnected, null);
    }

    /**
     * Runs onConnected once the client is usable and onFailed if it has no client or setup fails;
     * callers rely on exactly one of the two running per call.
     */
    public void whenConnected(final Runnable onConnected, final Runnable onFailed) {
        BillingClient client = this.billingClient;
        if (client == null) {
            if (onFailed != null) {
                onFailed.run();
                return;
            }
            return;
        }
        boolean isReady = client.isReady();
        // Ready, or set up earlier, means the callback runs synchronously on the caller's thread
        // without queueing.
        if (isReady || setupSucceeded) {
            if (onConnected != null) {
                onConnected.run();
            }
            return;
        }
        // The action is queued before the connecting check so every caller is served by one
        // attempt: three calls during one attempt give one startConnection and three callbacks
        // when it drains.
        PendingAction action = new PendingAction();
        action.onSuccess = onConnected;
        action.onFailure = onFailed;
        pendingActions.add(action);
        if (connecting) {
            return;
        }
        this.connecting = true;
        // Captured so setup and disconnect results from a client that reset has ended are ignored.
        final int startGeneration = this.generation;
        try {
            billingClient.startConnection(new BillingClientStateListener() {
                private void onSetupResult(int generation, final BillingResult billingResult) {
                    // After reset the queue was cleared and a new client may be connecting, so an
                    // old result must not drain it.
                    if (generation != BillingManager.getGeneration(BillingManager.this)) {
                        return;
                    }
                    setConnecting(BillingManager.this, false);
                    // Only an OK code counts as success; any other code fails every queued action
                    // and is logged.
                    setSetupSucceeded(BillingManager.this, billingResult.getResponseCode() == BillingResponseCode.OK);
                    if (!isSetupSucceeded(BillingManager.this)) {
                        logConnectResult(BillingManager.this, "connect", billingResult);
                    }
                    drainPendingActionsFor(BillingManager.this, isSetupSucceeded(BillingManager.this));
                }

                private void onDisconnected(int generation) {
                    if (generation != BillingManager.getGeneration(BillingManager.this)) {
                        return;
                    }
                    setConnecting(BillingManager.this, false);
                    // A disconnect after a successful setup leaves the queue alone and keeps
                    // setupSucceeded true; before any setup result it fails everything queued.
                    if (isSetupSucceeded(BillingManager.this)) {
                        return;
                    }
                    drainPendingActionsFor(BillingManager.this, false);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // The library may call back on another thread, so both results are handled on
                    // the UI thread where pendingActions lives.
                    OceanBlast.sharedInstance().runOnUiThread(() -> {
                        onDisconnected(startGeneration);
                    });
                }

                @Override
                public void onBillingSetupFinished(final BillingResult billingResult) {
                    OceanBlast.sharedInstance().runOnUiThread(() -> {
                        onSetupResult(startGeneration, billingResult);
                    });
                }
            });
        } catch (Exception e) {
            // If startConnection throws, every queued action fails at once, including ones other
            // callers queued while connecting.
            this.connecting = false;
            drainPendingActions(false);
        }
    }

    /**
     * First step of startPurchase: lists owned purchases of the product's type so an already owned
     * product is delivered instead of bought again.
     */
    private void queryPurchasesOfType(final String productType, final int gen, final String cachedProductId) {
        try {
            final String freshProductType = productType;
            final int safeGen = gen;
            final String safeProductId = cachedProductId;
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(freshProductType).build(),
                    (final BillingResult billingResult, final List list) -> {
                        postPurchaseQueryResult(safeGen, safeProductId, freshProductType, billingResult, list);
                    });
        } catch (Exception e) {
            // A synchronous failure fails the pending purchase with ERROR.
            failPurchase(cachedProductId, BillingResponseCode.ERROR);
        }
    }

    private void postPurchaseQueryResult(final int safeGen, final String safeProductId, final String freshProductType, final BillingResult billingResult, final List list) {
        OceanBlast.sharedInstance().runOnUiThread(() -> {
            onPurchaseQueryResult(safeGen, safeProductId, billingResult, list, freshProductType);
        });
    }

    /**
     * Handles the ownership check on the UI thread and either delivers the owned purchase or goes
     * on to save a snapshot.
     */
    private void onPurchaseQueryResult(final int generation, final String cachedProductId, final BillingResult billingResult, final List list, final String productType) {
        // Stale if reset ran or the pending product changed, for example after failPurchase
        // cleared it.
        if (generation != BillingManager.this.generation || !java.util.Objects.equals(cachedProductId, pendingProductId)) {
            return;
        }
        // A null list counts as a failed query.
        boolean succeed = billingResult.getResponseCode() == BillingResponseCode.OK && list != null;
        if (!succeed) { failPurchase(cachedProductId, BillingResponseCode.ERROR); return; }
        boolean found = false;
        Iterator iterator = list.iterator();
        for (; iterator.hasNext(); ) {
            Purchase purchase = (Purchase) iterator.next();
            if (purchase.getProducts().contains(cachedProductId)) { found = true; break; }
        }
        if (!found) {
            // Not owned: the snapshot with the current time is saved on the GL thread before the
            // billing flow may start.
            long purchaseTime = System.currentTimeMillis();
            final int safeGen = generation;
            final String safeProductId = cachedProductId;
            final String freshProductType = productType;
            OceanBlast.sharedInstance().runOnGLThread(() -> {
                saveGooglePurchaseSnapshot(safeGen, safeProductId, purchaseTime, freshProductType);
            });
        } else {
            // Cleared before handlePurchaseUpdate, so there productMatch is false and the owned
            // purchase goes through verification and granting as a restored one, not as the
            // current purchase.
            pendingProductId = null;
            OceanBlast.sharedInstance().dismissWaitingScreen();
            handlePurchaseUpdate(billingResult, list, false, generation);
        }
    }

    private void saveGooglePurchaseSnapshot(final int safeGen, final String safeProductId, final long safePurchaseTime, final String freshProductType) {
        if (safeGen != BillingManager.this.generation) return;
        String ownerId = LDJniHelper.getGooglePurchaseOwnerId();
        // Uses the owner id from LDJniHelper when it is not empty; otherwise a random UUID with
        // its hyphens stripped, giving 32 hex characters.
        String accountId = !TextUtils.isEmpty(ownerId) ? ownerId : UUID.randomUUID().toString().replace("-", "");
        boolean saved = LDJniHelper.saveGooglePurchaseSnapshot(safeProductId, safePurchaseTime, accountId);
        // The save result goes back to the UI thread, where pendingProductId can be compared
        // safely.
        OceanBlast.sharedInstance().runOnUiThread(() -> {
            onSnapshotSaved(safeGen, safeProductId, saved, accountId, freshProductType);
        });
    }

    /**
     * Continues the purchase only if the snapshot was saved and the same product is still pending.
     */
    private void onSnapshotSaved(final int generation, final String cachedProductId, final boolean saved, final String accountId, final String productType) {
        if (generation != BillingManager.this.generation || !java.util.Objects.equals(cachedProductId, pendingProductId)) {
            return;
        }
        if (!saved) {
            failPurchase(cachedProductId, BillingResponseCode.ERROR);
        } else {
            pendingAccountId = accountId;
            beginPurchaseFlow(cachedProductId, productType, accountId);
        }
    }

    /**
     * Called on the library's callback thread; handlePurchaseUpdate hops to the UI thread itself,
     * with isPurchaseResult false so failures raise no alert.
     */
    private void onRestoreQueryResult(final int generation, final String productType, final BillingResult billingResult, final List list) {
        handlePurchaseUpdate(billingResult, list, false, generation);
        // Only a successful one-time product query triggers the flush of recorded consume tokens;
        // subscription results never do.
        boolean flush = "inapp".equals(productType) && billingResult.getResponseCode() == BillingResponseCode.OK;
        if (flush) {
            final int safeGen = generation;
            OceanBlast.sharedInstance().runOnGLThread(() -> {
                dispatchPendingConsumesOnGl(safeGen);
            });
        }
    }

    /**
     * Runs on the GL thread to read the tokens LDJniHelper still holds as not yet consumed.
     */
    private void dispatchPendingConsumesOnGl(final int safeGen) {
        if (safeGen != BillingManager.this.generation) return;
        BillingManager self = this;
        String[] tokens = LDJniHelper.getGooglePendingConsumeTokens();
        OceanBlast.sharedInstance().runOnUiThread(() -> {
            // Queued from the UI thread because consumingTokens is only changed there.
            self.queueRestoredTokens(safeGen, tokens);
        });
    }

    private void queueRestoredTokens(final int safeGen, final String[] tokens) {
        if (safeGen != BillingManager.this.generation) return;
        // Tokens already being consumed are skipped inside queueConsume, so a flush that overlaps
        // a grant does not consume twice.
        for (String token : tokens) queueConsume(token, safeGen);
    }

    /**
     * Consumables go through queueConsume; other products are acknowledged, sharing the
     * consumingTokens guard so one token never has two confirm calls in flight.
     */
    private void acknowledgeOrConsume(final Purchase purchase, final boolean isConsumable, final int generation) {
        String token = purchase.getPurchaseToken();
        if (isConsumable) {
            queueConsume(token, generation);
            return;
        }
        // add returns false when the token is already being confirmed, in which case nothing is
        // started.
        if (!consumingTokens.add(token)) {
            return;
        }
        // Releasing the guard on failure lets a later restore retry the acknowledge.
        Runnable onFailure = () -> {
            releaseConsumeLock(generation, token);
        };
        whenConnected(() -> {
            BillingManager.this.acknowledgePurchase(generation, purchase, token, onFailure);
        }, onFailure);
    }

    // ==================== Product Details ====================

    public void queryProductDetails(final String[] inAppIds, final String[] subscriptionIds) {
        // Creates the client on first use; the query itself waits for the connection through
        // whenConnected.
        if (!initialized) {
            initBillingClient();
        }
        // A new id makes every batch result of the previous query stale, since
        // handleProductDetailsResult compares both the session object and its id.
        int newId = ++sessionId;
        activeSession = new QuerySession(newId);
        // One-time ids are mapped first; an id in both arrays keeps its first position but ends up
        // typed SUBS because the second put overwrites the value.
        mapProductTypes(activeSession, inAppIds, BillingClient.ProductType.INAPP);
        mapProductTypes(activeSession, subscriptionIds, BillingClient.ProductType.SUBS);
        // Old details are dropped even if the new query fails, so only prices from this query can
        // be published.
        inappDetails.clear();
        subsDetails.clear();

        // With no usable ids nothing is queried and the failure is reported straight to the GL
        // thread.
        if (activeSession.productTypes.isEmpty()) {
            reportPriceUpdateFailure();
            return;
        }
        fetchProductDetails(activeSession, new ArrayList<>(activeSession.productTypes.keySet()));
    }

    /**
     * Skips null, empty and blank ids and stores the rest trimmed; a repeated id is kept once.
     */
    private void mapProductTypes(final QuerySession querySession, final String[] productIds, final String productType) {
        if (productIds == null) return;
        for (String productId : productIds) {
            if (TextUtils.isEmpty(productId) || productId.trim().isEmpty()) continue;
            querySession.productTypes.put(productId.trim(), productType);
        }
    }

    /**
     * Splits ids into per-type batches of at most 20, one-time products first: 45 one-time ids and
     * 3 subscription ids give batches of 20, 20, 5 and 3, so pendingCount becomes 4.
     */
    private void fetchProductDetails(final QuerySession querySession, final List productIds) {
        List queryBatches = new ArrayList<>();
        String[] productTypeOrder = {BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS};
        for (String productType : productTypeOrder) {
            List currentBatch = new ArrayList<>();
            for (Object rawId : productIds) {
                String productId = (String) rawId;
                boolean typeMatches = java.util.Objects.equals(productType, querySession.productTypes.get(productId));
                if (!typeMatches) continue;
                currentBatch.add(productId);
                // Every queried id starts as NO_DETAILS; only ids that later receive priced
                // details are removed, so whatever is left is reported as its status.
                querySession.statuses.put(productId, "NO_DETAILS");
                if (currentBatch.size() == 20) { queryBatches.add(currentBatch); currentBatch = new ArrayList<>(); }
            }
            boolean hasRemaining = !currentBatch.isEmpty();
            if (hasRemaining) queryBatches.add(currentBatch);
        }
        querySession.pendingCount = queryBatches.size();
        whenConnected(
                () -> {
                    queryProductDetailsBatches(queryBatches, querySession);
                },
                () -> {
                    // Connection failure marks every id and publishes at once without any batch
                    // query.
                    onProductDetailsBatchFailed(querySession, productIds);
                }
        );
    }

    /**
     * Sends one details query per batch; each batch decrements pendingCount exactly once, from its
     * reply or from the catch below.
     */
    private void queryProductDetailsBatches(final List batches, final QuerySession session) {
        for (Object o : batches) {
            List batch = (List) o;
            try {
                List productList = new ArrayList<>();
                for (Object productIdObj : batch) {
                    String pid = (String) productIdObj;
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(pid)
                            .setProductType((String) session.productTypes.get(pid))
                            .build());
                }
                billingClient.queryProductDetailsAsync(
                        QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
                        (final BillingResult billingResult, final QueryProductDetailsResult queryProductDetailsResult) -> {
                            onProductDetailsResult(session, batch, billingResult, queryProductDetailsResult);
                        });
            } catch (Exception e) {
                // A synchronous failure is handled directly on the calling thread as an ERROR for
                // that batch, so the count still reaches zero.
                handleProductDetailsResult(session, batch, BillingResult.newBuilder().setResponseCode(BillingResponseCode.ERROR).build(), null);
            }
        }
    }

    private void onProductDetailsBatchFailed(final QuerySession session, final List productIds) {
        // Ignored unless this is still the active session.
        if (session != BillingManager.this.activeSession) { return; }
        for (Object idObj : productIds) {
            session.statuses.put(idObj, "CONNECTION_FAILED");
        }
        // Zeroed because no batch will reply, and prices are published immediately.
        session.pendingCount = 0;
        publishSessionPrices(session);
    }

    private void onProductDetailsResult(final QuerySession querySession, final List batch, final BillingResult billingResult, final QueryProductDetailsResult queryProductDetailsResult) {
        // Details replies arrive on library threads and are moved to the UI thread before touching
        // the session.
        OceanBlast.sharedInstance().runOnUiThread(() -> {
            forwardProductDetails(querySession, batch, billingResult, queryProductDetailsResult);
        });
    }

    private void handleProductDetailsResult(final QuerySession session, final List batch, final BillingResult result, final QueryProductDetailsResult details) {
        // Stale if a newer query replaced the session or reset bumped sessionId; a stale reply
        // neither writes nor decrements.
        boolean stale = session != activeSession || session.queryId != sessionId;
        if (stale) { return; }
        Set batchIds = new HashSet(batch);
        boolean successful = result.getResponseCode() == BillingResponseCode.OK;
        if (!successful) {
            logBillingResult("queryProductDetails", result);
            for (Object id : batchIds) {
                // Every id of a failed batch gets BILLING_ followed by the response code.
                session.statuses.put(id, "BILLING_" + result.getResponseCode());
            }
        } else if (details != null) {
            Iterator failedIterator = details.getUnfetchedProductList().iterator();
            for (; failedIterator.hasNext(); ) {
                UnfetchedProduct failedProduct = (UnfetchedProduct) failedIterator.next();
                // Only ids from this batch are recorded, since the result may list others.
                boolean inBatch = batchIds.contains(failedProduct.getProductId());
                if (!inBatch) continue;
                // An unfetched id gets UNFETCHED_ followed by its status code.
                session.statuses.put(failedProduct.getProductId(), "UNFETCHED_" + failedProduct.getStatusCode());
            }

            for (ProductDetails productDetails : details.getProductDetailsList()) {
                boolean inBatch = batchIds.contains(productDetails.getProductId());
                if (!inBatch) continue;
                // Details without a formatted price are not stored and keep their NO_DETAILS
                // status.
                if (getFormattedPrice(productDetails) == null) continue;
                String productTypeStr = productDetails.getProductType();
                boolean isSubs = BillingClient.ProductType.SUBS.equals(productTypeStr);
                (isSubs ? subsDetails : inappDetails).put(productDetails.getProductId(), productDetails);
                // Priced ids are removed from statuses so they are not reported as failures.
                session.statuses.remove(productDetails.getProductId());
            }
        }
        // The reply that brings the count to zero publishes; with 4 batches, the fourth reply
        // takes it from 1 to 0.
        int pending = --session.pendingCount;
        if (pending != 0) {
            return;
        }
        publishSessionPrices(session);
    }

    /**
     * Builds parallel id and price lists in the order ids were requested, looking each id up in
     * the map for the type the session recorded.
     */
    private void publishSessionPrices(final QuerySession session) {
        List productIds = new ArrayList();
        List prices = new ArrayList();

        Iterator entryIterator = session.productTypes.entrySet().iterator();
        for (; entryIterator.hasNext(); ) {
            Map.Entry current = (Map.Entry) entryIterator.next();
            // Determine which product map to look up based on product type
            boolean isSubs = BillingClient.ProductType.SUBS.equals(current.getValue());
            Map storeMap = isSubs ? subsDetails : inappDetails;
            ProductDetails productDetails = (ProductDetails) storeMap.get(current.getKey());
            // Ids whose details never arrived are left out of the price lists; their status
            // explains why.
            if (productDetails == null) { continue; }
            if (getFormattedPrice(productDetails) == null) continue;
            productIds.add(current.getKey());
            prices.add(getFormattedPrice(productDetails));
        }
        // keySet and values of the same LinkedHashMap iterate in the same order, so statusKeys and
        // statusValues stay paired by index.
        final String[] statusKeys = (String[]) session.statuses.keySet().toArray(new String[0]);
        final String[] statusValues = (String[]) session.statuses.values().toArray(new String[0]);
        // The arrays are built on the UI thread and handed to the GL thread, which only rechecks
        // sessionId before publishing.
        OceanBlast.sharedInstance().runOnGLThread(() -> {
            publishPrices(session, productIds, prices, statusKeys, statusValues);
        });
    }

    // ==================== Purchase Flow ====================

    public void startPurchase(final String productId, final boolean isSubscription) {
        // Hops to the UI thread so the check of pendingProductId and its update happen on one
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            OceanBlast.sharedInstance().runOnUiThread(() -> {
                forwardStartPurchase(productId, isSubscription);
            });
            return;
        }
        // Only one purchase at a time: a call while a product is pending is ignored with no
        // callback.
        if (pendingProductId != null)
            return;
        if (!initialized) {
            initBillingClient();
        }
        pendingProductId = productId;
        // Cleared so a purchase reported before this flow's snapshot can never match the new
        // purchase.
        pendingAccountId = "";
        OceanBlast.sharedInstance().showWaitingScreen(LDJniHelper.getLocalizedString("Purchasing", LOCALE_FILE_NAME));
        String productType = isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        // Captured before connecting so the ownership query is ignored if reset runs meanwhile.
        final int gen = BillingManager.this.generation;
        whenConnected(
                () -> {
                    queryPurchasesOfType(productType, gen, productId);
                },
                () -> {
                    // Connection failure ends the purchase with SERVICE_UNAVAILABLE, showing the
                    // try-later alert.
                    onLaunchConnectFailed(productId);
                }
        );
    }

    private void onLaunchConnectFailed(final String productId) {
        this.failPurchase(productId, BillingResponseCode.SERVICE_UNAVAILABLE);
    }

    /**
     * Public entry used by onSnapshotSaved; it waits for a connection again, since one may have
     * dropped after the snapshot was saved.
     */
    public void beginPurchaseFlow(final String productId, final String productType, final String accountId) {
        final int gen = BillingManager.this.generation;
        whenConnected(
                () -> {
                    queryProductForPurchase(productId, productType, gen, accountId);
                },
                () -> {
                    onLaunchFlowFailed(productId);
                });
    }

    private void onLaunchFlowFailed(final String productId) {
        this.failPurchase(productId, BillingResponseCode.SERVICE_UNAVAILABLE);
    }

    /**
     * Fetches fresh details for this one product rather than using the cached price maps, which a
     * later price query may have cleared.
     */
    private void queryProductForPurchase(final String productId, final String productType, final int gen, final String accountId) {
        try {
            QueryProductDetailsParams.Product product =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId).setProductType(productType).build();
            billingClient.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(java.util.Collections.singletonList(product)).build(),
                    (final BillingResult billingResult, final QueryProductDetailsResult queryProductDetailsResult) -> {
                        onProductDetailsForPurchase(gen, productId, productType, accountId, billingResult, queryProductDetailsResult);
                    });
        } catch (Exception e) {
            failPurchase(productId, BillingResponseCode.ERROR);
        }
    }

    private void onProductDetailsForPurchase(final int generation, final String productId, final String productType, final String accountId, final BillingResult billingResult, final QueryProductDetailsResult queryProductDetailsResult) {
        // Moves the reply to the UI thread where pendingProductId and launchBillingFlow are
        // handled.
        OceanBlast.sharedInstance().runOnUiThread(() -> {
            launchBillingFlowForProduct(generation, productId, billingResult, queryProductDetailsResult, productType, accountId);
        });
    }

    private void launchBillingFlowForProduct(final int generation, final String productId, final BillingResult billingResult, final QueryProductDetailsResult queryProductDetailsResult, final String productType, final String accountId) {
        // Skips if reset ran or this product is no longer the pending one.
        if (generation != BillingManager.this.generation || !java.util.Objects.equals(productId, pendingProductId)) {
            return;
        }
        boolean succeed = billingResult.getResponseCode() == BillingResponseCode.OK;
        if (!succeed) {
            logBillingResult("refreshPurchaseProduct", billingResult);
            failPurchase(productId, billingResult.getResponseCode());
            return;
        }
        ProductDetails productDetails = null;
        // Details must match both id and type; if several match, the last one wins.
        for (ProductDetails productDetail : queryProductDetailsResult.getProductDetailsList()) {
            if (productId.equals(productDetail.getProductId()) && productType.equals(productDetail.getProductType())) {
                productDetails = productDetail;
            }
        }
        // A missing or unpriced product fails with ITEM_UNAVAILABLE.
        if (productDetails == null || getFormattedPrice(productDetails) == null) {
            failPurchase(productId, BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        boolean isSubs = BillingClient.ProductType.SUBS.equals(productType);
        if (isSubs) {
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
            boolean hasOffers = offers != null && !offers.isEmpty();
            if (!hasOffers) {
                failPurchase(productId, BillingResponseCode.ITEM_UNAVAILABLE);
                return;
            }
            // Subscriptions always use the first offer's token; without offers the purchase fails.
            paramsBuilder.setOfferToken(offers.get(0).getOfferToken());
        } else {
            ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
            // For one-time products getFormattedPrice already returned non-null, which needs the
            // offer details, so offer is not null here.
            String offerToken = offer.getOfferToken();
            boolean hasToken = !TextUtils.isEmpty(offerToken);
            if (hasToken) {
                paramsBuilder.setOfferToken(offerToken);
            }
        }
        BillingFlowParams.ProductDetailsParams productParams = paramsBuilder.build();
        BillingFlowParams flowParams =
                BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(accountId)
                        .setProductDetailsParamsList(java.util.Collections.singletonList(productParams)).build();
        BillingResult billingFlowResult =
                billingClient.launchBillingFlow(
                        OceanBlast.sharedInstance(), flowParams);
        int responseCode = billingFlowResult.getResponseCode();
        // OK only means the flow was shown; the outcome arrives later through the purchases
        // listener.
        if (responseCode != BillingResponseCode.OK) {
            logBillingResult("launchBillingFlow", billingFlowResult);
            failPurchase(productId, responseCode);
        }
    }

    // ==================== Purchases Updated Callback ====================

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List list) {
        // Uses the current generation, so this path never discards a result as stale.
        handlePurchaseUpdate(billingResult, list, true, generation);
    }

    public void reconnectIfInitialized() {
        // Only reconnects a client that initBillingClient built; before that it does nothing.
        if (initialized) {
            connectAndRestore();
        }
    }

    private void onListenerPurchases(final int generation, final BillingResult billingResult, final List list) {
        // The generation comes from when the client was built, so a listener of a client ended by
        // reset is ignored.
        handlePurchaseUpdate(billingResult, list, true, generation);
    }

    private void handlePurchaseUpdate(final BillingResult billingResult, final List list, final boolean isPurchaseResult, final int generation) {
        // Hops to the UI thread so pendingProductId, the token sets and the waiting screen are
        // changed only there.
        boolean notMainThread = Looper.myLooper() != Looper.getMainLooper();
        if (notMainThread) {
            OceanBlast.sharedInstance().runOnUiThread(() -> {
                forwardPurchaseUpdate(billingResult, list, isPurchaseResult, generation);
            });
            return;
        }
        // Dropped before init or after reset.
        boolean inactive = !initialized || generation != BillingManager.this.generation;
        if (inactive) {
            return;
        }
        final String msg = isPurchaseResult
                ? "purchase/sub=" + billingResult.getOnPurchasesUpdatedSubResponseCode()
                : "restore";
        logBillingResult(msg, billingResult);
        boolean isOk = billingResult.getResponseCode() == BillingResponseCode.OK;
        if (!isOk) {
            String failedPid = pendingProductId;
            // Failed restores, and failed listener results with no pending purchase, end here with
            // only the log entry.
            if (!isPurchaseResult || failedPid == null) return;
            pendingProductId = null;
            boolean userCanceled = billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED;
            // A cancel dismisses the waiting screen and reports the failure without an alert;
            // other codes go through failPurchase.
            if (userCanceled) {
                showPurchaseFailure(failedPid, null, null);
            } else {
                failPurchase(failedPid, billingResult.getResponseCode());
            }
            return;
        }
        if (list == null) return;
        for (Object obj : list) {
            Purchase current = (Purchase) obj;
            if (current == null) {
                continue;
            }
            String accountId = pendingAccountId;
            // Matches only when the purchase carries the saved account id, so a restore with
            // pendingAccountId still empty never marks a purchase as current.
            boolean accountMatch = !accountId.isEmpty() && java.util.Objects.equals(accountId, getObfuscatedAccountId2(current));
            boolean productMatch = current.getProducts().contains(pendingProductId);
            boolean isCurrentPurchase = accountMatch && productMatch;
            boolean isPending = current.getPurchaseState() == PurchaseState.PENDING;
            // A pending purchase is not granted; for the current purchase the waiting screen
            // closes and the slot is freed, and a later update or restore handles it.
            if (isPending) {
                if (isCurrentPurchase) {
                    OceanBlast.sharedInstance().dismissWaitingScreen();
                    pendingProductId = null;
                }
                continue;
            }
            boolean isVerified = isPurchaseVerified(current);
            // An unverified purchase is never granted; the current one fails with ERROR, others
            // are left for the next restore.
            if (!isVerified) {
                if (isCurrentPurchase) {
                    String failPid = pendingProductId;
                    failPurchase(failPid, BillingResponseCode.ERROR);
                }
                continue;
            }
            grantPurchase(current, isCurrentPurchase, generation);
        }
    }

    private void logBillingResult(final String operation, final BillingResult billingResult) {
        String message = billingResult.getDebugMessage();
        // Masks runs of 24 or more letters, digits or the characters + / _ = . - with a fixed
        // placeholder, so tokens never reach the log.
        message = message.replaceAll("[A-Za-z0-9+/_=.-]{24,}", "[已隐藏]");
        int code = billingResult.getResponseCode();
        Log.w(TAG, operation + " code=" + code + " detail=" + message);
    }

    /**
     * Verification already required exactly one product, so the first product id identifies the
     * purchase.
     */
    private void grantPurchase(final Purchase purchase, final boolean isCurrentPurchase, final int generation) {
        String freshToken = purchase.getPurchaseToken();
        String freshPid = (String) purchase.getProducts().get(0);
        // add returns false when this token is already being granted, and the duplicate report is
        // dropped.
        boolean toks_inProgress = tokensInProgress.add(freshToken);
        if (!toks_inProgress) {
            return;
        }
        OceanBlast.sharedInstance().runOnGLThread(() -> {
            grantPurchaseOnGl(generation, freshPid, purchase, freshToken, isCurrentPurchase);
        });
    }

    /**
     * Runs on the GL thread, rechecks the generation, then asks LDJniHelper to grant and whether
     * the product is consumable.
     */
    private void grantPurchaseOnGl(final int safeGen, final String freshPid, final Purchase purchase, final String freshToken, final boolean isCurrentPurchase) {
        boolean notCurrentGen = safeGen != BillingManager.this.generation;
        if (notCurrentGen) {
            return;
        }
        boolean isConsumable = LDJniHelper.isConsumableProduct(freshPid);
        String orderId = purchase.getOrderId();
        // A missing order id is passed on as an empty string.
        if (orderId == null) {
            orderId = "";
        }
        String obfuscatedAccountId = getObfuscatedAccountId2(purchase);
        long purchaseTime = purchase.getPurchaseTime();

        final boolean result =
                LDJniHelper.grantGooglePurchase(
                        freshPid,
                        orderId,
                        freshToken,
                        obfuscatedAccountId,
                        purchaseTime,
                        isCurrentPurchase);

        // The grant result goes back to the UI thread, where the token guard and pending product
        // are cleared.
        OceanBlast.sharedInstance().runOnUiThread(() -> {
            onGrantResult(safeGen, freshToken, isCurrentPurchase, freshPid, result, purchase, isConsumable);
        });
    }

    /**
     * 执行发货结果：发货真成功才扣/确认订单；失败保留订单待恢复。
     */
    private void onGrantResult(final int safeGen, final String freshToken, final boolean isCurrentPurchase, final String freshPid, final boolean result, final Purchase purchase, final boolean isConsumable) {
        boolean notCurrentGen = safeGen != BillingManager.this.generation;
        if (notCurrentGen) {
            return;
        }
        // Released whether or not the grant worked, so a later restore can try a failed grant
        // again.
        tokensInProgress.remove(freshToken);
        // The waiting screen is only closed here if this product is still the pending one, since
        // failPurchase may already have closed the flow.
        if (isCurrentPurchase && TextUtils.equals(freshPid, pendingProductId)) {
            OceanBlast.sharedInstance().dismissWaitingScreen();
            pendingProductId = null;
            if (!result) {
                String failedPid = freshPid;
                String localizedTitle = LDJniHelper.getLocalizedString("PurchaseFailed", LOCALE_FILE_NAME);
                String localizedMsg = LDJniHelper.getLocalizedString("PleaseTryLater", LOCALE_FILE_NAME);
                showPurchaseFailure(failedPid, localizedTitle, localizedMsg);
            }
        }
        // Only a granted purchase is acknowledged or consumed; a failed one stays unconfirmed for
        // the next restore.
        if (result) {
            acknowledgeOrConsume(purchase, isConsumable, safeGen);
        }
    }

    /**
     * Accepts only a purchased state with exactly one product and a non-empty token, and then
     * requires the signature to check against base64Key.
     */
    private boolean isPurchaseVerified(final Purchase purchase) {
        try {
            boolean notPurchased = purchase.getPurchaseState() != PurchaseState.PURCHASED;
            if (notPurchased) {
                return false;
            }
            int productCount = purchase.getProducts().size();
            String orderToken = purchase.getPurchaseToken();
            boolean hasOrderToken = !TextUtils.isEmpty(orderToken);
            boolean hasValidData = productCount == 1 && hasOrderToken;
            if (!hasValidData) {
                Log.w(TAG, "订单商品数量或 token 无效，保留订单待恢复");
                return false;
            }
            return SignatureVerifier.verify(base64Key, purchase.getOriginalJson(), purchase.getSignature());
        } catch (Exception e) {
            Log.w(TAG, "支付操作异常：" + e.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Starts a consume for one token unless reset ran or the token is already being confirmed.
     */
    private void queueConsume(final String token, final int generation) {
        boolean staleGen = generation != BillingManager.this.generation;
        if (staleGen) {
            return;
        }
        boolean tok_inProgress = consumingTokens.add(token);
        if (!tok_inProgress) {
            return;
        }
        // Runs if no connection is made or the consume call throws, freeing the token for a later
        // flush.
        Runnable onFailure = () -> {
            releaseConsumeLock(generation, token);
        };
        whenConnected(() -> {
            consumePurchase(generation, token, onFailure);
        }, onFailure);
    }

    private void showPurchaseFailure(final String productId, final String title, final String message) {
        // Both halves are posted: the UI part always closes the waiting screen and shows an alert
        // only when title and message are both non-null, the GL part always reports the failure.
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().dismissWaitingScreen();
                if (title != null && message != null) {
                    String okText = LDJniHelper.getLocalizedString("OK", LOCALE_FILE_NAME);
                    OceanBlast.sharedInstance().showAlert(title, message, okText);
                }
            }
        });

        OceanBlast.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                boolean noProductId = productId == null;
                if (noProductId) {
                    // A null product id is reported as an empty string.
                    LDJniHelper.purchaseProductFailed("", "", 0);
                } else {
                    LDJniHelper.purchaseProductFailed(productId, "", 0);
                }
            }
        });
    }

    private void reportPriceUpdateFailure() {
        OceanBlast.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Reports failure for the whole price query with an empty argument.
                LDJniHelper.updateAllLocalizedPriceFailed("");
            }
        });
    }

    // ==================== Restore Purchases ====================

    private void restorePurchases(final int generation) {
        // Queries one-time products and subscriptions independently; each reply is handled on its
        // own.
        String[] productTypes = {BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS};

        for (String pt : productTypes) {
            final int safeGen = generation;
            final String queryProductType = pt;
            try {
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(queryProductType).build(),
                        (final BillingResult billingResult, final List list) -> {
                            onRestoreQueryResult(safeGen, queryProductType, billingResult, list);
                        });
            } catch (Exception e) {
                // An exception for one type is logged and the other type is still queried.
                Log.w(TAG, "恢复查询异常：" + e.getClass().getSimpleName());
            }
        }
    }

    // ==================== Acknowledge & Consume ====================

    private void acknowledgePurchase(final int generation, final Purchase purchase, final String token, final Runnable onFailure) {
        // Skips if reset ran; the token stays in consumingTokens only until reset clears the set.
        boolean staleGen = generation != BillingManager.this.generation;
        if (staleGen) {
            return;
        }
        try {
            boolean alreadyAcked = purchase.isAcknowledged();
            // An already acknowledged purchase is treated as an OK confirm so the guard is
            // released and LDJniHelper is told.
            if (alreadyAcked) {
                postConfirmResult(token, BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), generation);
                return;
            }
            final String freshToken = token;
            final int safeGen = generation;
            billingClient.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                    (final BillingResult billingResult) -> {
                        onAcknowledgeResult(freshToken, safeGen, billingResult);
                    });
        } catch (Exception e) {
            // A thrown exception releases the guard so a later restore can retry.
            onFailure.run();
            Log.w(TAG, "确认订单异常：" + e.getClass().getSimpleName());
        }
    }

    private void onAcknowledgeResult(final String token, final int generation, final BillingResult billingResult) {
        // Routed through the same confirm path as a consume so both release the guard the same
        // way.
        postConfirmResult(token, billingResult, generation);
    }

    /**
     * 消耗单个 token；调用异常时释放 consumingTokens 锁。
     */
    private void consumePurchase(final int generation, final String token, final Runnable onFailure) {
        boolean staleGen = generation != BillingManager.this.generation;
        if (staleGen) {
            return;
        }
        try {
            final String freshToken = token;
            final int safeGen = generation;
            // The result carries back the token captured here, not the one passed to the callback.
            billingClient.consumeAsync(
                    ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                    (final BillingResult billingResult, final String consumedToken) -> {
                        onConsumeResult(freshToken, safeGen, billingResult, consumedToken);
                    });
        } catch (Exception e) {
            onFailure.run();
            Log.w(TAG, "消耗重试异常：" + e.getClass().getSimpleName());
        }
    }

    private void onConsumeResult(final String token, final int generation, final BillingResult billingResult, final String consumedToken) {
        postConfirmResult(token, billingResult, generation);
    }

    private void postConfirmResult(final String token, final BillingResult billingResult, final int generation) {
        // Confirm results arrive on library threads and are moved to the UI thread where
        // consumingTokens lives.
        OceanBlast.sharedInstance().runOnUiThread(() -> {
            onConfirmResult(generation, token, billingResult);
        });
    }

    private void onConfirmResult(final int generation, final String token, final BillingResult billingResult) {
        boolean staleGen = generation != BillingManager.this.generation;
        if (staleGen) {
            return;
        }
        // Released on any result, so failed confirms can be retried by a later restore or flush.
        consumingTokens.remove(token);
        logBillingResult("confirmGranted", billingResult);
        int responseCode = billingResult.getResponseCode();
        boolean isOk = billingResult.getResponseCode() == BillingResponseCode.OK;
        boolean notOwned = responseCode == BillingResponseCode.ITEM_NOT_OWNED;
        // OK and ITEM_NOT_OWNED both mean nothing is left to confirm, so LDJniHelper drops the
        // token; other codes keep it for the next flush.
        boolean shouldRemove = isOk || notOwned;
        if (shouldRemove) {
            OceanBlast.sharedInstance().runOnGLThread(() -> {
                notifyGooglePurchaseConsumed(generation, token);
            });
        }
    }

    private void notifyGooglePurchaseConsumed(final int safeGen, final String token) {
        // Rechecked on the GL thread because reset may have run after the UI-thread check.
        boolean alive = safeGen == BillingManager.this.generation;
        if (!alive) {
            return;
        }
        LDJniHelper.googlePurchaseConsumed(token);
    }

    private void releaseConsumeLock(final int generation, final String token) {
        // After reset the set was already cleared, so an old failure runnable must not touch it.
        boolean sameGen = generation == BillingManager.this.generation;
        if (sameGen) {
            consumingTokens.remove(token);
        }
    }

    // ==================== Localized Prices ====================

    private void publishPrices(final QuerySession querySession, final List productIds, final List prices, final String[] statusKeys, final String[] statusValues) {
        // Skips publishing if a newer query or reset has bumped sessionId since the lists were
        // built.
        boolean staleSession = querySession.queryId != sessionId;
        if (staleSession) {
            return;
        }
        final String[] productIdArray = (String[]) productIds.toArray(new String[0]);
        final String[] priceArray = (String[]) prices.toArray(new String[0]);
        LDJniHelper.didUpdateGoogleLocalizedPrices(productIdArray, priceArray, statusKeys, statusValues);
    }

    static void logConnectResult(final BillingManager manager, final String operation, final BillingResult billingResult) {
        // Static bridge used by the anonymous connection listener to reach the private logger.
        manager.logBillingResult(operation, billingResult);
    }

    // ==================== Billing Client Init ====================

    public void initBillingClient() {
        // A second call is ignored while the client exists; reset clears the flag so the next call
        // builds a fresh client.
        if (initialized) {
            return;
        }
        try {
            base64Key = LDJniHelper.getGooglePlayIABBase64Key();
            // Captured into the listener so purchases from this client are dropped once reset
            // moves the generation.
            final int gen = BillingManager.this.generation;
            billingClient = BillingClient.newBuilder(
                            OceanBlast.sharedInstance().getApplicationContext())
                    .setListener((final BillingResult billingResult, final List purchases) -> {
                        onListenerPurchases(gen, billingResult, purchases);
                    })
                    .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).enableAutoServiceReconnection().build();
            // Set before connectAndRestore, which otherwise returns without doing anything.
            initialized = true;
            connectAndRestore();
        } catch (Exception e) {
            Log.w(TAG, "初始化失败：" + e.getClass().getSimpleName());
        }
    }

    /**
     * These static accessors let the anonymous BillingClientStateListener read and set the
     * manager's private state; each only forwards to the field or method.
     */
    static void drainPendingActionsFor(final BillingManager manager, final boolean success) {
        manager.drainPendingActions(success);
    }

    static boolean isSetupSucceeded(final BillingManager manager) {
        return manager.setupSucceeded;
    }

    static void setConnecting(final BillingManager manager, final boolean value) {
        manager.connecting = value;
    }

    static void setSetupSucceeded(final BillingManager manager, final boolean value) {
        manager.setupSucceeded = value;
    }

    static int getGeneration(final BillingManager manager) {
        return manager.generation;
    }

    // ==================== Fail Purchase ====================

    public void failPurchase(final String productId, final int errorCode) {
        // ITEM_ALREADY_OWNED shows the already-have alert and then runs a restore so the owned
        // purchase is delivered.
        boolean isDuplicate = errorCode == BillingResponseCode.ITEM_ALREADY_OWNED;
        if (isDuplicate) {
            String dupTitle = LDJniHelper.getLocalizedString("PurchaseFailed", LOCALE_FILE_NAME);
            String dupMsg = LDJniHelper.getLocalizedString("AlreadyHaveItem", LOCALE_FILE_NAME);
            showPurchaseFailure(productId, dupTitle, dupMsg);
            connectAndRestore();
        } else {
            String failTitle = LDJniHelper.getLocalizedString("PurchaseFailed", LOCALE_FILE_NAME);
            String failMsg = LDJniHelper.getLocalizedString("PleaseTryLater", LOCALE_FILE_NAME);
            showPurchaseFailure(productId, failTitle, failMsg);
        }
        // Only clears the pending slot for the same product: failing a stale product leaves a
        // newer pending purchase untouched.
        boolean samePid = TextUtils.equals(pendingProductId, productId);
        if (samePid) {
            pendingProductId = null;
        }
    }

    // Helper: get formatted price from ProductDetails based on product type
    private String getFormattedPrice(final ProductDetails productDetails) {
        // One-time products use their single offer's price; subscriptions use the first pricing
        // phase of the first offer, and anything missing gives null.
        boolean isInapp = BillingClient.ProductType.INAPP.equals(productDetails.getProductType());
        if (isInapp) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (offerDetails == null) {
                return null;
            }
            return offerDetails.getFormattedPrice();
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        boolean hasOffers = offers != null && !offers.isEmpty();
        if (!hasOffers) {
            return null;
        }
        ProductDetails.PricingPhases pricingPhases = offers.get(0).getPricingPhases();
        boolean hasPhases = !pricingPhases.getPricingPhaseList().isEmpty();
        if (!hasPhases) {
            return null;
        }
        return pricingPhases.getPricingPhaseList().get(0).getFormattedPrice();
    }

    // Helper: get obfuscated account id from purchase
    private String getObfuscatedAccountId2(final Purchase purchase) {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            return "";
        }
        String accountId = accountIdentifiers.getObfuscatedAccountId();
        return accountId != null ? accountId : "";
    }

    private void drainPendingActions(final boolean success) {
        // Copied and cleared first, so a callback that calls whenConnected again queues into the
        // fresh list instead of changing the list being iterated.
        List actionsCopy = new ArrayList(pendingActions);
        pendingActions.clear();
        Iterator actionsIterator = actionsCopy.iterator();
        for (; actionsIterator.hasNext(); ) {
            PendingAction action = (PendingAction) actionsIterator.next();
            Runnable callback = success ? action.onSuccess : action.onFailure;
            if (callback != null) {
                callback.run();
            }
        }
    }

    public void reset() {
        // Bumping both counters makes every outstanding purchase step and price reply stale before
        // the client is ended.
        generation++;
        sessionId = sessionId + 1;
        if (billingClient != null) {
            // The old client is ended and dropped; the next initBillingClient builds a new one
            // with a new listener.
            billingClient.endConnection();
        }
        billingClient = null;
        initialized = false;
        setupSucceeded = false;
        connecting = false;
        pendingActions.clear();
        tokensInProgress.clear();
        consumingTokens.clear();
        pendingProductId = null;
        inappDetails.clear();
        subsDetails.clear();
        // With no active session, price batches still in flight fail their stale check and never
        // publish.
        activeSession = null;
    }
}
