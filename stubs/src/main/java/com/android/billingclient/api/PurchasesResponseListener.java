// Stand-in for Google Play Billing's listener of owned-purchase queries (a list of Purchase).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List purchases);
}
