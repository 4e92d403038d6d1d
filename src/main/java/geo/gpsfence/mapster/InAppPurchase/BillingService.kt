/*
 * Sells and restores one yearly subscription through a single shared Play Billing client, and
 * records each confirmed purchase in Firebase Realtime Database. initializeBillingClient must run
 * first, because every other method reaches the client through billingClient. The purchase path
 * runs establishConnection, then showProducts, then launchPurchaseFlow. Play reports results to
 * the listener built in initializeBillingClient, which hands each purchase to verifySubPurchase;
 * that method acknowledges it, then extractPurchaseData and savePurchaseToFirebase store it.
 * restoreSubscriptions reads owned subscriptions, stores the expiry and current dates in
 * PrefManager, sets the subscribed flag, and opens the upgrade dialog when no active yearly plan
 * is found. cleanup ends the connection and clears the client, so initialization must run again
 * before further use.
 */
package geo.gpsfence.mapster.InAppPurchase

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.utils.Constant
import geo.gpsfence.mapster.utils.PrefManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

object BillingService {

    /**
     * The one client that all methods share. It is null until initializeBillingClient runs and
     * null again after cleanup; methods using ?. then do nothing, and verifySubPurchase's !! would
     * throw.
     */
    var billingClient: BillingClient? = null
    /**
     * Written by showProducts from the first pricing phase of each offer in turn, so after a query
     * it holds the price of the last offer listed.
     */
    private var formattedPrice = ""
    private var title = ""

    /**
     * Builds the client only once, so the purchase listener keeps the context from the first call
     * until cleanup. Later calls with another context change nothing, and toasts from purchase
     * updates still go to that first context.
     */
    fun initializeBillingClient(context: Context) {
        // Check if billingClient is already initialized to avoid multiple instances
        if (billingClient == null) {
            // Play delivers purchase updates here after launchBillingFlow; updates with a non-OK
            // code or a null list, such as a cancelled purchase, are dropped without any message.
            billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases() // Enable pending purchases
                .setListener { billingResult, purchases ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        // Every purchase in the update goes to verifySubPurchase, which skips
                        // those already acknowledged.
                        for (purchase in purchases) {
                            verifySubPurchase(context, purchase)
                            Log.d("purchaseToken", "purchase : ${purchase.purchaseToken}")
                        }
                    }
                }
                .build()
        }
    }

    /**
     * Connects the shared client; on a successful setup it moves straight to showProducts, so a
     * good connection opens the purchase screen without further calls.
     */
    fun establishConnection(context: Context) {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Billing setup is complete and successful, show products
                    showProducts(context)
                }
            }

            // Reconnects by calling establishConnection again with the same context, so a
            // reconnect that succeeds also leads to showProducts.
            override fun onBillingServiceDisconnected() {
                // If the billing service disconnects, try to reconnect
                establishConnection(context)
            }
        })
    }

    /**
     * Asks Play for the details of the yearly subscription product only, then starts the purchase
     * flow from the result callback.
     */
    fun showProducts(context: Context) {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(Constant.SUBS_YEARLY)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        // Query product details
        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            for (productDetails in productDetailsList) {

                // For each returned entry with the yearly id, the price and title are refreshed
                // and a purchase flow is launched, one launch per matching entry.
                if (productDetails.productId == Constant.SUBS_YEARLY) {
                    // Relies on a subscription product always carrying offer details; a null here
                    // throws inside the callback.
                    val subscriptionOfferDetailsList = productDetails.subscriptionOfferDetails!!
                    subscriptionOfferDetailsList.forEach { offer ->
                        formattedPrice =
                            offer.pricingPhases.pricingPhaseList[0].formattedPrice
                        title = productDetails.title

                    }
                    Log.d("testOffer", "Offer Details: $subscriptionOfferDetailsList")
                    launchPurchaseFlow(context, productDetails)
                }
            }
        }
    }

    /**
     * Opens Play's purchase screen for the product. The context must be an Activity because of the
     * cast below, and the first offer in subscriptionOfferDetails is the one charged. The result
     * arrives at the listener set in initializeBillingClient, not here.
     */
    fun launchPurchaseFlow(context: Context, productDetails: ProductDetails) {

        val subscriptionOffer =
            productDetails.subscriptionOfferDetails
        // A single ProductDetailsParams entry, so exactly one product and one offer token are sent
        // to the flow.
        val productDetailsParamsList = listOf(

            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(
                    productDetails.subscriptionOfferDetails!![0].offerToken
                )
                .build()
        )

        // Set up the billing flow parameters
        Log.d(
            "OfferDetails",
            "launchPurchaseFlow offerToken: ${productDetails.subscriptionOfferDetails!![0].offerToken}"
        )
        // Wraps the one-entry list; launchBillingFlow reads the product and offer from it.
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // Launch the purchase flow
        val responseCode = billingClient?.launchBillingFlow(
            context as Activity, // Activity context for the billing flow
            billingFlowParams
        )?.responseCode
    }

    /**
     * Acknowledges a purchase that has not been acknowledged yet and then saves it. An already
     * acknowledged purchase returns at once and is not written to Firebase. The save happens only
     * inside the asynchronous acknowledge callback and only when that call returns OK.
     */
    fun verifySubPurchase(context: Context, purchases: Purchase) {

        if (!purchases.isAcknowledged) {
            // Acknowledge the purchase
            billingClient!!.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchases.purchaseToken)
                    .build()
            ) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // A purchase can list several product ids; each one equal to the yearly id,
                    // ignoring case, triggers its own extract, save and toast.
                    for (productId in purchases.products) {
                        if (productId.equals(Constant.SUBS_YEARLY, ignoreCase = true)) {
                            Log.d("SUCCESSDONE", "Purchase is successful${productId}")
                            Log.d("SUCCESSDONE", "originalJson :  ${purchases.originalJson}")
                            // Play's signed purchase JSON is the source of every stored field.
                            val originalJson = purchases.originalJson
                            val purchaseData = extractPurchaseData(context, originalJson)
                            savePurchaseToFirebase(context, purchaseData)
                            showToast(context, "Subscription is successful...")
                        }

                    }
                }
            }
        }
    }

    /**
     * Copies fields from Play's purchase JSON into a map for Firebase. The opt getters return "",
     * 0 or false for missing keys instead of throwing. An exception from malformed JSON or from a
     * missing signed-in user is caught, so the map comes back holding only the keys set before the
     * failure. For example, with no current user all eight JSON fields are present, but user_id
     * and purchaseTime are missing.
     */
    private fun extractPurchaseData(context: Context, originalJson: String): Map<String, Any> {
        val purchaseData = mutableMapOf<String, Any>()

        try {
            // Parse the original JSON and extract the necessary purchase information
            val jsonObject = JSONObject(originalJson)

            val orderId = jsonObject.optString("orderId")
            purchaseData["orderId"] = orderId

            val packageName = jsonObject.optString("packageName")
            purchaseData["packageName"] = packageName

            val productId = jsonObject.optString("productId")
            purchaseData["productId"] = productId

            val purchaseState = jsonObject.optInt("purchaseState")
            purchaseData["purchaseState"] = purchaseState

            val purchaseToken = jsonObject.optString("purchaseToken")
            purchaseData["purchaseToken"] = purchaseToken

            val quantity = jsonObject.optInt("quantity")
            purchaseData["quantity"] = quantity

            val autoRenewing = jsonObject.optBoolean("autoRenewing")
            purchaseData["autoRenewing"] = autoRenewing

            val acknowledged = jsonObject.optBoolean("acknowledged")
            purchaseData["acknowledged"] = acknowledged

            // Stores the account email, not the uid, under user_id; the !! and the cast throw when
            // no user is signed in, and the catch below handles that.
            val userId = FirebaseAuth.getInstance().currentUser!!.email as String
            purchaseData["user_id"] = userId

            // Convert timestamp to readable date-time
            val purchaseTime = jsonObject.optLong("purchaseTime")
            val purchaseDate = Date(purchaseTime)
            val simpleDateFormat = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault())
            val formattedPurchaseTime = simpleDateFormat.format(purchaseDate)
            purchaseData["purchaseTime"] = formattedPurchaseTime


        } catch (e: Exception) {
            // The toast appears only when the context is an Activity; see showToast.
            Log.e("verifySubPurchase", "Error parsing originalJson: ${e.message}")
            showToast(context, "Error parsing originalJson: ${e.message}")
        }

        // Returns a map that may be partly filled or empty after an error.
        return purchaseData
    }

    /**
     * Writes one purchase under the Subscription node, keyed by orderId so that repeated saves of
     * the same order update one record instead of adding copies. It expects the map to contain an
     * orderId string. Without a signed-in uid nothing is written and only an error is logged.
     */
    private fun savePurchaseToFirebase(context: Context, purchaseData: Map<String, Any>) {
        val firebaseAuth = FirebaseAuth.getInstance().currentUser
        val userId = firebaseAuth?.uid

        if (userId != null) {
            val databaseReference = FirebaseDatabase.getInstance()
                .getReference("Android_GeoFence/Subscription")

            // Look up an existing record with the same order id
            val orderId = purchaseData["orderId"] as String

            // A one-time read of all children whose orderId equals this one; each save starts a
            // fresh query rather than a live listener.
            databaseReference.orderByChild("orderId")
                .equalTo(orderId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {


                        // When several records share the orderId, only the first child returned is
                        // updated.
                        if (snapshot.exists()) {

                            // If a matching order is found, get the first child
                            val firstChild = snapshot.children.first()
                            val subscriptionRef = firstChild.key

                            if (subscriptionRef != null) {


                                // Update the record with new purchase data
                                val updatedData = purchaseData.toMutableMap()
                                // Sets user_id again from the current user's email before the
                                // merge, so the record holds the signed-in account.
                                updatedData["user_id"] = FirebaseAuth.getInstance().currentUser!!.email as String

                                // updateChildren merges the fields, so keys already on the record
                                // that are not in the map stay as they were.
                                databaseReference.child(subscriptionRef)
                                    .updateChildren(updatedData)
                                    .addOnCompleteListener { task ->
                                        if (task.isSuccessful) {
                                            Log.d(
                                                "FirebaseSubsData",
                                                "Subscription record updated successfully!"
                                            )
                                        } else {
                                            Log.e("FirebaseSubsData", "Failed to update subscription: ${task.exception?.message}")
                                        }
                                    }
                            }

                        } else {
                            // If no existing record is found, create a new one
                            databaseReference.push()
                                .setValue(purchaseData)
                                .addOnCompleteListener { task ->
                                    if (task.isSuccessful) {
                                        Log.d(
                                            "FirebaseSubsData",
                                            "Purchase saved to Firebase successfully!"
                                        )
                                    } else {
                                        Log.e(
                                            "FirebaseSubsData",
                                            "Failed to save purchase: ${task.exception?.message}"
                                        )
                                    }
                                }
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        TODO("Not yet implemented")
                    }
                })
        } else {
            Log.e("FirebaseSubsData", "No user logged in, cannot save purchase data.")
        }
    }

    /**
     * Starts a connection on the existing client and, once setup is OK, queries owned
     * subscriptions to rebuild the local subscription state. The callback runs right after
     * startConnection is called, before any query result arrives, so it runs whether or not the
     * restore succeeds. Nothing happens when billingClient is null.
     */
    fun restoreSubscriptions(
        context: Context, preferences: PrefManager,
        callback: (() -> Unit)? = null

    ) {

        // Establish connection to the Google Play Billing service
        billingClient?.startConnection(object : BillingClientStateListener {
            // Falls back to establishConnection, which on success runs showProducts, so a
            // reconnect from here leads to the purchase flow rather than a restore.
            override fun onBillingServiceDisconnected() {
                // If the billing service disconnects, restart the connection
                establishConnection(context)
                Log.e("RestoreSubscription", "onBillingServiceDisconnected...")

            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Check if the setup was successful
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                    // Reads the client again inside the callback, so the query is skipped if
                    // cleanup cleared it meanwhile.
                    billingClient?.let { client ->

                        // Query active subscriptions
                        val purchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()

                        client.queryPurchasesAsync(purchasesParams) { result, purchasesList ->
                            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                                try {


                                    // Loop through all active subscriptions and restore them
                                    if (purchasesList.isNotEmpty()) {

                                        // Each purchase writes its dates to preferences, whatever
                                        // its product, so after the loop the stored dates belong
                                        // to the last purchase in the list.
                                        for (purchase in purchasesList) {

                                            Log.d(
                                                "RestoreSubscription",
                                                "Restored purchase: ${purchase.accountIdentifiers}"
                                            )
                                            Log.d(
                                                "RestoreSubscription",
                                                "Restored purchase: ${purchase.originalJson}"
                                            )


                                            val isAutoRenewing = purchase.isAutoRenewing
                                            val purchaseTime = purchase.purchaseTime

                                            // 365 days × 86,400,000 ms per day = 31,536,000,000
                                            // ms; leap days are not added.
                                            val oneYearInMillis =
                                                31536000000L // 1 year in milliseconds

                                            // Calculate the expiry time by adding 1 year to the purchase time
                                            val expiryTime = purchaseTime + oneYearInMillis

                                            // The false flag selects the "yyyy-MM-dd HH:mm:ss"
                                            // form. Its fixed-width fields run from year down to
                                            // second, so comparing two such strings gives the same
                                            // order as comparing the times.
                                            val expiryDate =
                                                convertTimestampToDate(expiryTime, false)

                                            // Get current date in the same format
                                            val currentDate = convertTimestampToDate(
                                                System.currentTimeMillis(),
                                                false
                                            ) // Current time

                                            // The yearly check below reads these values back from
                                            // preferences, so it compares the dates just written
                                            // for this purchase.
                                            preferences.apply {

                                                setSub_ExpiryDate(expiryDate)
                                                setSub_CurrentDate(currentDate)
                                            }

                                            // Check if the product is our yearly subscription plan
                                            if (purchase.products.contains(Constant.SUBS_YEARLY)) {
                                                Log.d(
                                                    "SubscriptionInfo",
                                                    "Expiry Date: $expiryDate   Current Date: $currentDate"
                                                )
                                                Log.d(
                                                    "SubscriptionInfo",
                                                    "pref expire: ${preferences.getSub_ExpiryDate()}   Current : ${
                                                        preferences.getSub_CurrentDate()
                                                    }"
                                                )

                                                // Compare current date with expiry date
                                                if (preferences.getSub_ExpiryDate()!!
                                                        .compareTo(preferences.getSub_CurrentDate()!!) < 0
                                                ) {
                                                    // Reached when the stored expiry string sorts before
                                                    // the current one. For example, a purchase made 400
                                                    // days ago has an expiry 35 days in the past, so the
                                                    // user is marked unsubscribed.
                                                    preferences.setUserSubscribed(false)

                                                    // Subscription expired, prompt user accordingly
                                                    Log.d(
                                                        "SubscriptionInfo",
                                                        "Subscription has expired"
                                                    )

                                                    showToast(
                                                        context,
                                                        "Your subscription has expired."
                                                    )

                                                    // The dialog needs an Activity and is posted to its
                                                    // UI thread; with any other context only the flag
                                                    // and the toast change.
                                                    if (context is Activity) {
                                                        context.runOnUiThread {
                                                            inAppPurchaseDialog(
                                                                context,
                                                                preferences = preferences
                                                            ) // Show dialog
                                                        }
                                                    }

                                                } else {

                                                    // The purchase is saved again;
                                                    // savePurchaseToFirebase finds the existing record
                                                    // by orderId and updates it.
                                                    preferences.setUserSubscribed(true)

                                                    Log.d("SubscriptionInfo", "Subscription is active")
                                                    // Subscription is still active, extract the original JSON for further processing
                                                    val originalJson = purchase.originalJson
                                                    val purchaseData =
                                                        extractPurchaseData(context, originalJson)
                                                    savePurchaseToFirebase(context, purchaseData)
                                                }
                                            }
                                        }
                                    } else {
                                        // With no owned subscriptions the user is marked
                                        // unsubscribed and asked to upgrade.
                                        preferences.setUserSubscribed(false)
                                        Log.d("RestoreSubscription", "purchase list empty else.")

                                        if (context is Activity) {
                                            context.runOnUiThread {
                                                inAppPurchaseDialog(
                                                    context,
                                                    preferences
                                                )
                                            } // Show dialog
                                        }

                                    }
                                } catch (e: Exception) {
                                    // Exceptions thrown in the loop, such as a null preference
                                    // read by !!, stop the remaining purchases, but preference
                                    // values already written stay.
                                    e.printStackTrace()
                                    Log.d(
                                        "RestoreSubscription",
                                        "Error restoring subscriptions: ${e.message}"
                                    )
                                }

                            } else {
                                // Log the purchase query failure
                                Log.e(
                                    "RestoreSubscription",
                                    "Error restoring subscriptions: ${result.debugMessage}"
                                )
                            }
                        }
                    }
                } else {
                    // If the billing client is not set up correctly, log the error
                    Log.e(
                        "RestoreSubscription",
                        "Billing client setup failed: ${billingResult.debugMessage}"
                    )
                }
            }
        })
        callback?.invoke()
    }

    /**
     * Formats epoch milliseconds in the default locale and time zone. Display mode gives only the
     * date as day-month-year. The default mode gives the sortable 24-hour form that
     * restoreSubscriptions compares as strings.
     */
    fun convertTimestampToDate(timestamp: Long, isForDisplay: Boolean = false): String {
        val date = Date(timestamp)
        val sdf24 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) // 24-hour format
        val sdf12 = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())

        // Use the date-only format for display, full 24-hour format for comparison
        return if (isForDisplay) sdf12.format(date) else sdf24.format(date)
    }

    /**
     * Reports the purchase date and the computed expiry of each owned yearly subscription, in
     * display form. It expects an already connected client. The callback runs once per matching
     * purchase and never when the query fails, the list is empty or the client is null. Expiry
     * uses the same 365-day span as restoreSubscriptions.
     */
    fun querySubscriptionDetails(context: Context, callback: (String, String) -> Unit) {

        billingClient?.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(
            BillingClient.ProductType.SUBS).build()) { billingResult, purchasesList ->

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchasesList.isNotEmpty()) {
                for (purchase in purchasesList) {

                    if (purchase.products.contains(Constant.SUBS_YEARLY)) {
                        val purchaseDate = convertTimestampToDate(purchase.purchaseTime, true)
                        val expiryDate = convertTimestampToDate(
                            purchase.purchaseTime + 31536000000L,
                            true
                        )
                        callback(purchaseDate, expiryDate)
                    }
                }
            }
        }

    }

    /**
     * After this the next initializeBillingClient builds a new client with a new listener and
     * context.
     */
    fun cleanup() {
        billingClient?.endConnection()
        billingClient = null
    }

    /**
     * Shows a non-cancelable upgrade prompt. When preferences already mark the user as subscribed,
     * the positive button restores subscriptions; otherwise it goes to showProducts. showProducts
     * uses the current client without connecting it first and needs an Activity context to launch
     * the flow.
     */
    fun inAppPurchaseDialog(
        context: Context, preferences: PrefManager
    ) {

        MaterialAlertDialogBuilder(context)
            .setTitle(context.getString(R.string.upgrade_now_title))
            .setMessage(context.getString(R.string.upgrade_to_premium_txt))
            .setCancelable(false)
            .setNegativeButton(context.getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(context.getString(R.string.update_premium)) { _, _ ->

                if (preferences.isUserSubscribed()) {

                    // The toast callback fires as soon as restoreSubscriptions starts its
                    // connection, before the query result is known.
                    restoreSubscriptions(context,preferences) { showToast(context, "Subscription restored!") }
                } else {
                    showProducts(context)
                }

            }
            .show()
    }

    /**
     * Toasts only through an Activity; other or null contexts fall through to the error log.
     */
    private fun showToast(context: Context?, message: String) {
        val activity = when {
            context is Activity -> context
            else -> null
        }

        // runOnUiThread returns Unit, so the elvis branch runs only when activity is null. Posting
        // to the UI thread lets billing and Firebase callbacks call this method.
        activity?.runOnUiThread {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        } ?: Log.e("BillingService", "Invalid context for Toast: Not an Activity context")
    }

}
