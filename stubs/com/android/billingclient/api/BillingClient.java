// Stand-in for Play Billing's BillingClient (the 5.x-7.x API shape). There is no store here, so it
// answers unpaid: connecting succeeds; a product query lists each asked product, a subscription with one
// offer; a purchase flow ends USER_CANCELED through the PurchasesUpdatedListener; queryPurchasesAsync
// lists no purchase. Answers come on the main thread.
//
// Test-only: BillingClient.addPurchaseForTest(context, productId) records an owned subscription to
// productId in the app's stand-in store (a SharedPreferences file, so it lasts until the app's data is
// cleared). After it, a purchase flow for that product ends OK with the purchase and queryPurchasesAsync
// lists it. Nothing in the app calls it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    private static final String STORE = "billing_stand_in_store";
    private static final String PURCHASES = "purchases";

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /** Purchases here are never pending, so there is nothing to enable. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This builds with no listener and without enablePendingPurchases; Play Billing's build
         * throws IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** Test-only (see the top of this file). */
    public static void addPurchaseForTest(Context context, String productId) {
        try {
            JSONObject purchase = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("productType", ProductType.SUBS)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("autoRenewing", true)
                    .put("acknowledged", false);
            JSONArray owned = owned(context).put(purchase);
            store(context).edit().putString(PURCHASES, owned.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private static JSONArray owned(Context context) throws JSONException {
        return new JSONArray(store(context).getString(PURCHASES, "[]"));
    }

    private List<Purchase> purchases(String productType, List<String> productIds) {
        List<Purchase> purchases = new ArrayList<>();
        try {
            JSONArray owned = owned(context);
            for (int i = 0; i < owned.length(); i++) {
                JSONObject purchase = owned.getJSONObject(i);
                if (purchase.getString("productType").equals(productType)
                        && (productIds == null || productIds.contains(purchase.getString("productId")))) {
                    purchases.add(new Purchase(purchase.toString()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return purchases;
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    /**
     * onBillingServiceDisconnected is never called here, since no service is bound; Play Billing
     * calls it when its connection to Google Play is lost.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /**
     * There is no connection to release, so this does nothing and later calls still answer as
     * before; Play Billing's client releases its service connection here.
     */
    public void endConnection() {
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        String price = NumberFormat.getCurrencyInstance().format(0);
        for (QueryProductDetailsParams.Product product : params.productList) {
            List<ProductDetails.SubscriptionOfferDetails> offers = ProductType.SUBS.equals(product.productType)
                    ? Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(product.productId + ":base", price))
                    : null;
            details.add(new ProductDetails(product.productId, offers));
        }
        mainHandler.post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    /** The flow "opens" (OK); its end goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<String> productIds = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams product : params.productDetailsParamsList) {
            productIds.add(product.productDetails.getProductId());
        }
        List<Purchase> owned = purchases(ProductType.SUBS, productIds);
        mainHandler.post(() -> {
            if (owned.isEmpty()) listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No payment is taken here"), null);
            else listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), owned);
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        try {
            JSONArray owned = owned(context);
            for (int i = 0; i < owned.length(); i++) {
                JSONObject purchase = owned.getJSONObject(i);
                if (purchase.getString("purchaseToken").equals(params.purchaseToken)) purchase.put("acknowledged", true);
            }
            store(context).edit().putString(PURCHASES, owned.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> ackListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> owned = purchases(params.productType, null);
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }
}
