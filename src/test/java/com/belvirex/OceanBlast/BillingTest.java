/*
 * Drives the billing code through the static LDJniHelper entry points the native game calls, then
 * checks three things: the recorded NativeGame calls, the dialogs on screen and SignatureVerifier
 * results. Each test seeds BillingClient's static owned-purchase map and next-flow purchase by
 * reflection. It sets NativeGame answers such as the verification key or whether a product is
 * consumable, drains the main looper with idle(), and compares recorded calls as strings.
 * Purchases are JSON signed with an RSA key pair made once per run, and tests that expect a grant
 * first hand the game the public key through payWithOurKey(). resetBilling() clears the shared
 * BillingManager singleton and the owned purchases before every test.
 */
package com.belvirex.OceanBlast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import app.billing.BillingManager;
import app.billing.SignatureVerifier;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cocos2dx.game.NativeGame;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** In-app purchases as the native game drives them, with the billing stand-in (unpaid unless a test pays). */
public class BillingTest extends GameTest {

    /**
     * Generated once for the whole class: purchase() signs with the private half, and KEY is the
     * public half the game hands to the verifier.
     */
    private static final KeyPair KEYS = keyPair();
    /**
     * Base64 of the public key's standard encoded form, the string SignatureVerifier.verify takes
     * as its first argument.
     */
    private static final String KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    /**
     * Values written into the purchaseState field of the purchase JSON, so tests can build
     * completed and pending purchases.
     */
    private static final int PURCHASED = 0;
    private static final int PENDING = 4;

    // The billing stand-in answers unpaid; only these test helpers hand it purchases.
    private static Map<String, Purchase> owned() {
        // Returns the client's live static map keyed by purchase token, so writes through it
        // change what the billing client reports as owned.
        return ReflectionHelpers.getStaticField(BillingClient.class, "ownedPurchases");
    }

    private static void own(Purchase purchase) {
        // Keyed by token, so owning a second purchase with the same token replaces the first.
        owned().put(purchase.getPurchaseToken(), purchase);
    }

    private static void payNextFlow(Purchase purchase) {
        // Sets the purchase the next launched billing flow answers with; null leaves the flow
        // unpaid.
        ReflectionHelpers.setStaticField(BillingClient.class, "nextFlowPurchase", purchase);
    }

    private static void ownNothing() {
        owned().clear();
        payNextFlow(null);
    }

    /**
     * Resets the manager, clears ownership, then drains the looper before wiping the NativeGame
     * log, so work posted by an earlier test can't add calls to this test's log.
     */
    @Before
    public void resetBilling() {
        // Billing is a singleton that outlives each test's activity.
        BillingManager.getInstance().reset();
        ownNothing();
        idle();
        NativeGame.reset();
    }

    // ---- the jobs ----

    @Test
    public void initIapRestoresBothTypesAndConsumesPendingTokens() throws Exception {
        // Three owned purchases: a one-time and a subscription signed with KEYS, and one with a
        // bad signature whose token the game also lists as awaiting consumption.
        payWithOurKey();
        own(purchase("remove_ads", "t-inapp", PURCHASED));
        own(purchase("vip_monthly", "t-subs", PURCHASED));
        own(purchase("coins_small", "t-left", PURCHASED, "bad"));
        NativeGame.set("getGooglePendingConsumeTokens", new String[] {"t-left"});
        LDJniHelper.initIAP();
        idle();
        // Only the two verified purchases are granted, in this order, each with false as the last
        // argument; the bad-signature purchase is never granted.
        assertEquals(Arrays.asList(
                "grantGooglePurchase(remove_ads, GPA.t-inapp, t-inapp, player, 7, false)",
                "grantGooglePurchase(vip_monthly, GPA.t-subs, t-subs, player, 7, false)"),
                NativeGame.calls("grantGooglePurchase"));
        // initIAP asks the game for its pending tokens exactly once.
        assertEquals(1, NativeGame.calls("getGooglePendingConsumeTokens").size());
        // Consumption order isn't fixed, so sorted lists are compared: both granted tokens are
        // reported, subscription included, and t-left too because the game listed it as pending.
        assertSameItems(Arrays.asList("googlePurchaseConsumed(t-inapp)", "googlePurchaseConsumed(t-subs)",
                "googlePurchaseConsumed(t-left)"), NativeGame.calls("googlePurchaseConsumed"));
    }

    @Test
    public void requestLocalizedPriceSendsPricesInRequestOrderAndStatusesForTheRest() {
        // Ids are trimmed and blanks dropped: " remove_ads " is asked as remove_ads, while "",
        // null and "  " are left out entirely.
        LDJniHelper.requestLocalizedPrice(new String[] {" remove_ads ", "", "gems", "coins_small", null},
                new String[] {"vip_monthly", "  "});
        idle();
        // Priced ids come first in request order (first array, then second), each with its price.
        // gems gets no price, so it is listed apart with its status string.
        assertEquals(Arrays.asList("didUpdateGoogleLocalizedPrices([remove_ads, coins_small, vip_monthly], "
                + "[$2.99, $0.99, $3.99], [gems], [UNFETCHED_2])"), NativeGame.calls("didUpdateGoogleLocalizedPrices"));

        NativeGame.reset();
        // When every id is blank nothing is asked, and the game hears
        // updateAllLocalizedPriceFailed instead of an empty price list.
        LDJniHelper.requestLocalizedPrice(new String[] {" "}, null);
        idle();
        assertEquals(Arrays.asList("updateAllLocalizedPriceFailed()"), NativeGame.calls("updateAllLocalizedPriceFailed"));
        assertTrue(NativeGame.calls("didUpdateGoogleLocalizedPrices").isEmpty());
    }

    @Test
    public void unpaidPurchaseClosesTheWaitingScreenAndFailsWithoutAlertAndASecondOneIsDropped() {
        // The second purchase starts while the first is still in progress, and it is dropped
        // without any call to the game.
        LDJniHelper.purchaseProduct("remove_ads", false);
        LDJniHelper.purchaseProduct("coins_small", false);
        // runOneTask runs only the first posted task, which shows the progress dialog before the
        // store answers.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
        assertEquals("Purchasing", shadowOf((ProgressDialog) waiting).getMessage().toString());
        // Draining lets the unpaid answer through: the dialog closes, one snapshot exists (for
        // remove_ads only), and the failure carries an empty second argument and 0.
        idle();
        assertFalse(waiting.isShowing());
        assertEquals(1, NativeGame.calls("saveGooglePurchaseSnapshot").size());
        assertTrue(NativeGame.calls("saveGooglePurchaseSnapshot").get(0).startsWith("saveGooglePurchaseSnapshot(remove_ads, "));
        assertEquals(Arrays.asList("purchaseProductFailed(remove_ads, , 0)"), NativeGame.calls("purchaseProductFailed"));
        // ProgressDialog is an AlertDialog, so the latest alert still being the progress dialog
        // shows that no failure alert was opened.
        assertSame(waiting, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void purchaseOfAnUnknownProductAlertsAndFails() {
        // gems isn't known to the billing client, so the purchase fails with the PleaseTryLater
        // alert and a failure call.
        LDJniHelper.purchaseProduct("gems", false);
        idle();
        assertAlert("PleaseTryLater");
        assertEquals(Arrays.asList("purchaseProductFailed(gems, , 0)"), NativeGame.calls("purchaseProductFailed"));
    }

    @Test
    public void paidPurchaseIsGrantedThenConsumedOrAcknowledged() throws Exception {
        // A consumable paid purchase is granted with true as the last argument, consumed by token,
        // and the waiting dialog is closed afterwards.
        payWithOurKey();
        NativeGame.set("isConsumableProduct", true);
        payNextFlow(purchase("coins_small", "t-coins", PURCHASED));
        LDJniHelper.purchaseProduct("coins_small", false);
        idle();
        assertEquals(Arrays.asList("grantGooglePurchase(coins_small, GPA.t-coins, t-coins, player, 7, true)"),
                NativeGame.calls("grantGooglePurchase"));
        assertEquals(Arrays.asList("googlePurchaseConsumed(t-coins)"), NativeGame.calls("googlePurchaseConsumed"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A subscription is acknowledged, not consumed: it stays owned and a restore finds it.
        NativeGame.set("isConsumableProduct", false);
        payNextFlow(purchase("vip_monthly", "t-vip", PURCHASED));
        LDJniHelper.purchaseProduct("vip_monthly", true);
        idle();
        // The acknowledgement of the subscription is still reported to the game through
        // googlePurchaseConsumed.
        assertTrue(NativeGame.calls("googlePurchaseConsumed").contains("googlePurchaseConsumed(t-vip)"));
        NativeGame.reset();
        // The key is handed to the game again after the reset, before the restore verifies the
        // still-owned subscription and grants it with false.
        payWithOurKey();
        LDJniHelper.restorePurchased();
        idle();
        assertEquals(Arrays.asList("grantGooglePurchase(vip_monthly, GPA.t-vip, t-vip, player, 7, false)"),
                NativeGame.calls("grantGooglePurchase"));
        assertTrue(NativeGame.calls("purchaseProductFailed").isEmpty());
    }

    @Test
    public void failedGrantAlertsAndKeepsThePurchaseForALaterRestore() throws Exception {
        payWithOurKey();
        // The game refuses the grant, so nothing is consumed, the token stays owned and the user
        // sees PleaseTryLater plus a failure call.
        NativeGame.set("grantGooglePurchase", false);
        payNextFlow(purchase("remove_ads", "t-ads", PURCHASED));
        LDJniHelper.purchaseProduct("remove_ads", false);
        idle();
        assertEquals(1, NativeGame.calls("grantGooglePurchase").size());
        assertTrue(NativeGame.calls("googlePurchaseConsumed").isEmpty());
        assertAlert("PleaseTryLater");
        assertEquals(Arrays.asList("purchaseProductFailed(remove_ads, , 0)"), NativeGame.calls("purchaseProductFailed"));

        // Once the game accepts grants, a restore grants the same token a second time overall and
        // only then consumes it.
        NativeGame.set("grantGooglePurchase", true);
        LDJniHelper.restorePurchased();
        idle();
        assertEquals(2, NativeGame.calls("grantGooglePurchase").size());
        assertEquals(Arrays.asList("googlePurchaseConsumed(t-ads)"), NativeGame.calls("googlePurchaseConsumed"));
    }

    @Test
    public void unverifiedOrPendingPurchaseIsNeverGranted() throws Exception {
        payWithOurKey();
        // A purchase whose signature doesn't verify against KEY fails the flow exactly like an
        // unpaid one.
        payNextFlow(purchase("remove_ads", "t-forged", PURCHASED, "bad"));
        LDJniHelper.purchaseProduct("remove_ads", false);
        idle();
        assertEquals(Arrays.asList("purchaseProductFailed(remove_ads, , 0)"), NativeGame.calls("purchaseProductFailed"));

        // The pending case starts with nothing owned.
        ownNothing();
        payNextFlow(purchase("coins_small", "t-pending", PENDING));
        LDJniHelper.purchaseProduct("coins_small", false);
        idle();
        // A pending purchase (state 4) closes the waiting dialog, but neither the flow nor the
        // restore below grants or consumes it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        LDJniHelper.restorePurchased();
        idle();
        assertTrue(NativeGame.calls("grantGooglePurchase").isEmpty());
        assertTrue(NativeGame.calls("googlePurchaseConsumed").isEmpty());
    }

    @Test
    public void restoreGrantsOwnedPurchasesAgainButNeverOneTokenTwiceAtOnce() throws Exception {
        // initIAP runs before the purchase becomes owned, so only the restores below can find it.
        payWithOurKey();
        LDJniHelper.initIAP();
        idle();
        own(purchase("remove_ads", "t-ads", PURCHASED));
        // Two back-to-back restores see the same token, yet it is granted and consumed once: the
        // second restore doesn't process a token the first is still handling.
        LDJniHelper.restorePurchased();
        LDJniHelper.restorePurchased();
        idle();
        assertEquals(1, NativeGame.calls("grantGooglePurchase").size());
        assertEquals(Arrays.asList("googlePurchaseConsumed(t-ads)"), NativeGame.calls("googlePurchaseConsumed"));
        // A restore started after the first finished grants the still-owned token again, bringing
        // grants and consumptions to two each.
        LDJniHelper.restorePurchased();
        idle();
        assertEquals(2, NativeGame.calls("grantGooglePurchase").size());
        assertEquals(2, NativeGame.calls("googlePurchaseConsumed").size());
    }

    @Test
    public void resumeRestoresAndAnswersAfterDestroyChangeNothing() throws Exception {
        payWithOurKey();
        // A resume before initIAP does no billing work: the game is never asked for pending
        // tokens.
        controller.pause().resume();
        idle();
        assertTrue(NativeGame.calls("getGooglePendingConsumeTokens").isEmpty());
        LDJniHelper.initIAP();
        idle();
        own(purchase("remove_ads", "t-ads", PURCHASED));
        // After initIAP, a resume runs a restore that grants the newly owned purchase once.
        controller.pause().resume();
        idle();
        assertEquals(1, NativeGame.calls("grantGooglePurchase").size());

        // The restore has asked the store; its answers arrive after the activity is gone.
        LDJniHelper.restorePurchased();
        // Only the first queued task runs before the activity is destroyed. The answers drained
        // afterwards add no grant, although the pending tokens were asked for twice in all.
        shadowOf(Looper.getMainLooper()).runOneTask();
        controller.pause().stop().destroy();
        idle();
        assertEquals(1, NativeGame.calls("grantGooglePurchase").size());
        assertEquals(2, NativeGame.calls("getGooglePendingConsumeTokens").size());
    }

    @Test
    public void signatureVerifiesOnlyOurKeyOverExactlyThatData() throws Exception {
        // Only the first call passes. Each later one changes a single input: an empty or null key,
        // a key string the verifier rejects, "%%%" (not Base64), every r swapped for s, a
        // signature from a fresh key pair, or one flipped bit.
        String data = "{\"productId\":\"remove_ads\"}";
        String signature = sign(data, KEYS);
        assertTrue(SignatureVerifier.verify(KEY, data, signature));
        assertFalse(SignatureVerifier.verify("", data, signature));
        assertFalse(SignatureVerifier.verify(KEY, "", signature));
        assertFalse(SignatureVerifier.verify(KEY, data, ""));
        assertFalse(SignatureVerifier.verify(null, data, signature));
        assertFalse(SignatureVerifier.verify("bm90IGEga2V5", data, signature));
        assertFalse(SignatureVerifier.verify("%%%", data, signature));
        assertFalse(SignatureVerifier.verify(KEY, data.replace('r', 's'), signature));
        assertFalse(SignatureVerifier.verify(KEY, data, sign(data, keyPair())));
        byte[] sig = Base64.getDecoder().decode(signature);
        // Flips the lowest bit of the sixth signature byte; re-encoded, the signature must no
        // longer verify.
        sig[5] ^= 1;
        assertFalse(SignatureVerifier.verify(KEY, data, Base64.getEncoder().encodeToString(sig)));
    }

    // ---- the rules ----

    @Test
    public void pricesAreAskedInBatchesOfTwentyAndPublishedOnceWhenAllAnswered() {
        // 44 ids the client doesn't price, plus coins_large: 45 first-array ids span three batches
        // of twenty, yet the game gets a single published result.
        List<String> inapp = new ArrayList<>();
        List<String> statusKeys = new ArrayList<>();
        for (int i = 0; i < 44; i++) {
            inapp.add("gems" + i);
            statusKeys.add("gems" + i);
        }
        inapp.add("coins_large");
        LDJniHelper.requestLocalizedPrice(inapp.toArray(new String[0]), new String[] {"vip_monthly", "remove_ads"});
        idle();
        List<String> calls = NativeGame.calls("didUpdateGoogleLocalizedPrices");
        assertEquals(1, calls.size());
        // remove_ads is unpriced when asked in the second array, so it ends the status list after
        // the 44 gems ids with its own status.
        String statusValues = String.join(", ", Collections.nCopies(44, "UNFETCHED_2"));
        statusKeys.add("remove_ads");
        assertEquals("didUpdateGoogleLocalizedPrices([coins_large, vip_monthly], [$4.99, $3.99], "
                + statusKeys + ", [" + statusValues + ", UNFETCHED_2])", calls.get(0));
    }

    @Test
    public void aNewerPriceRequestOrAResetMakesEarlierAnswersStale() {
        // Two requests back to back: only the second one's answer is published, and the first's is
        // dropped as stale.
        LDJniHelper.requestLocalizedPrice(new String[] {"remove_ads"}, null);
        LDJniHelper.requestLocalizedPrice(new String[] {"coins_small"}, null);
        idle();
        assertEquals(Arrays.asList("didUpdateGoogleLocalizedPrices([coins_small], [$0.99], [], [])"),
                NativeGame.calls("didUpdateGoogleLocalizedPrices"));

        LDJniHelper.requestLocalizedPrice(new String[] {"remove_ads"}, null);
        // One task runs, then reset() lands before the answers, so they are dropped and the count
        // stays at one.
        shadowOf(Looper.getMainLooper()).runOneTask();
        BillingManager.getInstance().reset();
        idle();
        assertEquals(1, NativeGame.calls("didUpdateGoogleLocalizedPrices").size());
    }

    @Test
    public void anOwnedProductIsRestoredInsteadOfBoughtAndAlreadyOwnedStartsARestore() throws Exception {
        // An owned product is restored rather than bought: no snapshot is saved, the grant carries
        // false and the waiting dialog is closed.
        payWithOurKey();
        LDJniHelper.initIAP();
        idle();
        own(purchase("remove_ads", "t-ads", PURCHASED));
        LDJniHelper.purchaseProduct("remove_ads", false);
        idle();
        assertTrue(NativeGame.calls("saveGooglePurchaseSnapshot").isEmpty());
        assertEquals(Arrays.asList("grantGooglePurchase(remove_ads, GPA.t-ads, t-ads, player, 7, false)"),
                NativeGame.calls("grantGooglePurchase"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Bought elsewhere after the owned check: the store answers ITEM_ALREADY_OWNED.
        ownNothing();
        NativeGame.reset();
        LDJniHelper.purchaseProduct("coins_large", false);
        // The owned check runs while nothing is owned. coins_large becomes owned before the flow's
        // answer, so the store reports it as already owned.
        shadowOf(Looper.getMainLooper()).runOneTask();
        own(purchase("coins_large", "t-large", PURCHASED));
        idle();
        // The snapshot shows a flow started. The failure then shows AlreadyHaveItem, and the
        // restore it starts grants and consumes t-large.
        assertEquals(1, NativeGame.calls("saveGooglePurchaseSnapshot").size());
        assertAlert("AlreadyHaveItem");
        assertEquals(Arrays.asList("purchaseProductFailed(coins_large, , 0)"), NativeGame.calls("purchaseProductFailed"));
        assertEquals(Arrays.asList("grantGooglePurchase(coins_large, GPA.t-large, t-large, player, 7, false)"),
                NativeGame.calls("grantGooglePurchase"));
        assertEquals(Arrays.asList("googlePurchaseConsumed(t-large)"), NativeGame.calls("googlePurchaseConsumed"));
    }

    @Test
    public void duplicatePendingTokensAreConsumedOnce() {
        // The game lists the same token twice; it is consumed once.
        NativeGame.set("getGooglePendingConsumeTokens", new String[] {"t-gone", "t-gone"});
        LDJniHelper.initIAP();
        idle();
        assertEquals(Arrays.asList("googlePurchaseConsumed(t-gone)"), NativeGame.calls("googlePurchaseConsumed"));
    }

    // ---- helpers ----

    private static void payWithOurKey() {
        // Makes the game return KEY, so purchases signed with KEYS verify.
        NativeGame.set("getGooglePlayIABBase64Key", KEY);
    }

    /**
     * Checks that the latest alert is showing, titled PurchaseFailed, with the given message.
     */
    private static void assertAlert(String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("PurchaseFailed", shadowOf(alert).getTitle().toString());
        assertEquals(message, shadowOf(alert).getMessage().toString());
    }

    /**
     * Compares without regard to order but still counts duplicates, by sorting copies of both
     * lists.
     */
    private static void assertSameItems(List<String> expected, List<String> actual) {
        List<String> a = new ArrayList<>(expected);
        List<String> b = new ArrayList<>(actual);
        Collections.sort(a);
        Collections.sort(b);
        assertEquals(a, b);
    }

    private static Purchase purchase(String productId, String token, int state) throws Exception {
        // A null signature makes the four-argument overload sign with KEYS.
        return purchase(productId, token, state, null);
    }

    /** A purchase as Play sends it, signed with our key unless a signature is given. */
    private static Purchase purchase(String productId, String token, int state, String signature) throws Exception {
        // orderId is "GPA." plus the token, purchaseTime 7 and account player, which is why
        // expected grants read (id, GPA.token, token, player, 7, flag).
        String json = "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":7,"
                + "\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token + "\",\"obfuscatedAccountId\":\"player\"}";
        return new Purchase(json, signature != null ? signature : sign(json, KEYS));
    }

    /**
     * SHA1withRSA over the UTF-8 bytes, Base64-encoded: the signature format the verifier test
     * also uses.
     */
    private static String sign(String data, KeyPair keys) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /**
     * Checked exceptions become AssertionError so this can initialize the static KEYS field.
     */
    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
