// Stand-in for Google Play Billing's listener of billing-flow results (a list of Purchase, or null).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List purchases);
}
