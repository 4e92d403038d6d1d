/*
 * Settings screen. A switch stores the show-distance preference. Restore asks the billing service
 * to restore subscriptions, and logout hands off to MainActivity's dialog. Delete removes the
 * remote profile records for the stored e-mail and then signs the user out everywhere.
 * showAccountRows hides the logout and delete rows whenever the user is logged out. It runs when
 * the view is created and again after deletion.
 */
package geo.gpsfence.mapster.fragement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import geo.gpsfence.mapster.InAppPurchase.BillingService
import geo.gpsfence.mapster.activity.MainActivity
import geo.gpsfence.mapster.databinding.FragmentSettingBinding
import geo.gpsfence.mapster.model.ProfileModel
import geo.gpsfence.mapster.utils.Constant
import geo.gpsfence.mapster.utils.PrefManager

/** Distance labels on the map, restore purchases, logout and delete account. */
class SettingFragment : Fragment() {

    var binding: FragmentSettingBinding? = null
    lateinit var prefrence: PrefManager
    /**
     * All account deletion goes through this Profiles node, created with the fragment before any
     * view exists.
     */
    var db = FirebaseDatabase.getInstance().getReference("Android_GeoFence/Profiles")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSettingBinding.inflate(inflater, container, false)
        prefrence = PrefManager(requireContext())
        BillingService.initializeBillingClient(requireActivity())

        // The switch is named sMuteNotifications but controls the showDistance preference. Its
        // initial state is set before the listener is attached, so restoring it does not write the
        // preference back.
        binding!!.sMuteNotifications.isChecked = prefrence.showDistance
        binding!!.sMuteNotifications.setOnCheckedChangeListener { _, isChecked ->
            prefrence.setShowDistance(isChecked)
        }
        binding!!.layoutRestoreSetting.setOnClickListener {
            BillingService.restoreSubscriptions(requireActivity(), prefrence)
        }
        // The cast requires that this fragment be hosted by MainActivity; any other host throws
        // ClassCastException on tap.
        binding!!.layoutLogutSetting.setOnClickListener {
            (requireActivity() as MainActivity).dialogLogout()
        }
        binding!!.layoutDeleteAccountSetting.setOnClickListener {
            deleteAccount()
        }
        showAccountRows()
        return binding!!.root
    }

    /** Logout and delete account are offered only to a logged-in user. */
    private fun showAccountRows() {
        // Each row and its separator line get the same visibility, so hidden rows leave no stray
        // divider.
        val visibility = if (prefrence.isUserLoggedin) View.VISIBLE else View.GONE
        binding!!.layoutLogutSetting.visibility = visibility
        binding!!.viewLogoutLine.visibility = visibility
        binding!!.layoutDeleteAccountSetting.visibility = visibility
        binding!!.viewDeleteAccountLine.visibility = visibility
    }

    /** Removes the user's profile records (matched by e-mail) and signs out. */
    private fun deleteAccount() {
        val profile = prefrence.getUserProfile(requireContext(), Constant.USER_PROFILE)
        // Every record whose user_id equals the stored e-mail is removed with setValue(null). The
        // sign-out and reset below run inside onDataChange, so they wait for the query, and they
        // still run when nothing matches.
        db.orderByChild("user_id").equalTo(profile.getUser_id()).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                for (child in snapshot.children) {
                    db.child(child.key!!).setValue(null)
                }
                FirebaseAuth.getInstance().signOut()
                // Both the Firebase session and the Google sign-in client are signed out.
                GoogleSignIn.getClient(requireContext(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
                // Stores an empty ProfileModel whose fields are all empty strings, so the profile
                // screen later opens with blank fields.
                prefrence.setUserProfile(requireContext(), Constant.USER_PROFILE, ProfileModel())
                prefrence.setUserLoggedin(false)
                (requireActivity() as MainActivity).updateNavigationDrawerMenu()
                // The logged-in flag is now false, so this hides the logout and delete rows.
                showAccountRows()
                Toast.makeText(requireContext(), "Account deleted", Toast.LENGTH_SHORT).show()
            }

            override fun onCancelled(error: DatabaseError) {
            }
        })
    }
}
