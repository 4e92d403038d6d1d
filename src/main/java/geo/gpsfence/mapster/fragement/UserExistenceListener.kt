/*
 * Handles the result of a lookup for the signing-in user: an existing record logs the user in at
 * once, while a missing one is first written under a newly generated key. Both paths end with the
 * same steps on HomeFragment: mark the user logged in, store profileModel under
 * Constant.USER_PROFILE, refresh the navigation drawer through MainActivity and dismiss
 * loginDialog.
 */
package geo.gpsfence.mapster.fragement

import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import geo.gpsfence.mapster.activity.MainActivity
import geo.gpsfence.mapster.utils.Constant

class UserExistenceListener(
    private val homeFragment: HomeFragment,
    private val addUserHashMap: HashMap<String, Any>
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
            // User already exists, proceed with login
            homeFragment.prefrence!!.setUserLoggedin(true)
            Toast.makeText(homeFragment.requireContext(), "Login Successful...", Toast.LENGTH_SHORT)
                .show()
            (homeFragment.requireActivity() as MainActivity).updateNavigationDrawerMenu()
            homeFragment.prefrence!!.setUserProfile(
                homeFragment.requireContext(), Constant.USER_PROFILE, homeFragment.profileModel
            )
            homeFragment.loginDialog.dismiss()
        } else {
            // User does not exist, proceed to add the user's data
            homeFragment.userId = homeFragment.db.push().key!!
            homeFragment.db.child(homeFragment.userId)
                .setValue(addUserHashMap)
                .addOnSuccessListener { // Update user ID in profile model
                    // The new key is put into the profile before saving it, so the stored profile
                    // carries the user's id.
                    homeFragment.profileModel.setUserId(homeFragment.userId)
                    homeFragment.prefrence!!.setUserProfile(
                        homeFragment.requireContext(), Constant.USER_PROFILE, homeFragment.profileModel
                    )
                    homeFragment.prefrence!!.setUserLoggedin(true)
                    Toast.makeText(
                        homeFragment.requireContext(),
                        "Login Successful...",
                        Toast.LENGTH_SHORT
                    ).show()
                    (homeFragment.requireActivity() as MainActivity).updateNavigationDrawerMenu()
                    homeFragment.loginDialog.dismiss()
                }
                .addOnFailureListener { Toast.makeText(homeFragment.requireContext(), "Login Fail....", Toast.LENGTH_SHORT).show() }
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
    }
}
