// Stand-in for Play Billing's PurchasesUpdatedListener: told how a purchase flow ended.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null unless the result is OK. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
