// Stand-in for Play Billing's AccountIdentifiers: the app only prints them, and the stand-in's purchases
// carry none (Purchase.getAccountIdentifiers is null, as for a purchase made without them).
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private AccountIdentifiers() {
    }
}
