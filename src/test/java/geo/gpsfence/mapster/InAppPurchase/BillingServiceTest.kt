/*
 * Runs BillingService's restore flow in Robolectric with a signed-in Firebase user. With no
 * purchase, restore must leave the user unsubscribed and show an upgrade dialog. After a yearly
 * purchase is added, restore must set the subscription flag and write a Subscription entry whose
 * user_id is the account's email.
 */
package geo.gpsfence.mapster.InAppPurchase

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import geo.gpsfence.mapster.utils.Constant
import geo.gpsfence.mapster.utils.PrefManager
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BillingServiceTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own activity over the
     * same app preferences.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val preferences = PrefManager(activity)

    /**
     * BillingService is reached through its class rather than an instance, so it is reset here
     * along with the Firebase sign-in to keep later tests independent.
     */
    @After
    fun signOut() {
        BillingService.cleanup()
        FirebaseAuth.getInstance().signOut()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun upgradeDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun restoreFindsNoPurchaseThenTheYearlyOne() {
        // Builds a Google account from an Intent that carries an email and a display name. That
        // account is signed into Firebase, so the restore has a user email to record.
        val account = GoogleSignIn.getSignedInAccountFromIntent(
            Intent().putExtra("email", "ada@example.com").putExtra("displayName", "Ada Lovelace")
        ).result
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null))
        // Initialised before both restore calls, which run against this client.
        BillingService.initializeBillingClient(activity)

        // With no purchase yet, restore must keep the flag false and show the upgrade dialog,
        // which is closed before the second restore.
        BillingService.restoreSubscriptions(activity, preferences)
        idle()
        assertFalse(preferences.isUserSubscribed())
        assertTrue(upgradeDialog().isShowing)
        upgradeDialog().dismiss()

        // Adds a purchase of the yearly product id for the second restore to find.
        BillingClient.addPurchaseForTest(activity, Constant.SUBS_YEARLY)
        BillingService.restoreSubscriptions(activity, preferences)
        idle()
        assertTrue(preferences.isUserSubscribed())
        var stored = false
        // Queries the Subscription node for a child whose user_id equals the account's email.
        // Idling lets the single-value listener run before the assertion.
        FirebaseDatabase.getInstance().getReference("Android_GeoFence/Subscription")
            .orderByChild("user_id").equalTo("ada@example.com")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    stored = snapshot.exists()
                }

                override fun onCancelled(error: DatabaseError) {}
            })
        idle()
        assertTrue(stored)
    }
}
