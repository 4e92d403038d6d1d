/*
 * Shows the locally stored profile in editable fields. On submit it copies the fields back into
 * the same model, saves the model to preferences and updates every record under
 * Android_GeoFence/Profiles whose user_id equals the stored e-mail. The billing client is set up
 * when the view is created. Upgrade Now opens a billing connection, and a subscription query fills
 * the start–end date line. The e-mail is shown but never read back, so editing that field changes
 * neither user_id nor which records are matched.
 */
package geo.gpsfence.mapster.fragement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import geo.gpsfence.mapster.InAppPurchase.BillingService
import geo.gpsfence.mapster.databinding.FragmentProfileBinding
import geo.gpsfence.mapster.model.ProfileModel
import geo.gpsfence.mapster.utils.Constant
import geo.gpsfence.mapster.utils.PrefManager

/** Shows and submits the stored profile; Upgrade Now starts the purchase. */
class ProfileFragment : Fragment() {

    var binding: FragmentProfileBinding? = null
    lateinit var prefrence: PrefManager
    var profileModel = ProfileModel()
    /**
     * The reference is built when the fragment object is constructed, before any view exists.
     * Every remote profile read and write in this class goes through this node.
     */
    var db = FirebaseDatabase.getInstance().getReference("Android_GeoFence/Profiles")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentProfileBinding.inflate(inflater, container, false)
        prefrence = PrefManager(requireContext())
        // Runs before the billing calls that follow in this method.
        BillingService.initializeBillingClient(requireActivity())

        // submitProfile edits this same object, so fields the form does not show, such as UserId,
        // survive when it is saved again.
        profileModel = prefrence.getUserProfile(requireContext(), Constant.USER_PROFILE)
        binding!!.edtFirstName.setText(profileModel.getFname())
        binding!!.edtLastName.setText(profileModel.getLname())
        binding!!.edtEmail.setText(profileModel.getUser_id())
        binding!!.edtPhoneNumber.setText(profileModel.getPhoneNumber())
        binding!!.edtCompanyName.setText(profileModel.getCompanyName())
        binding!!.edtReference.setText(profileModel.getReference())
        binding!!.edtAboutMe.setText(profileModel.getAboutMe())

        binding!!.btnSubmitProfile.setOnClickListener { submitProfile() }
        binding!!.btnUpgradeNow.setOnClickListener {
            BillingService.establishConnection(requireActivity())
        }
        // The callback writes the subscription period as "start - end" from the two values it
        // receives.
        BillingService.querySubscriptionDetails(requireContext()) { startDate, endDate ->
            binding!!.txtTitleStartEndDate.text = "$startDate - $endDate"
        }
        return binding!!.root
    }

    /** Stores the edited profile and writes it to the user's records (matched by e-mail). */
    private fun submitProfile() {
        // The e-mail field is left out here, so User_id keeps its stored value and still matches
        // the query below.
        profileModel.setFname(binding!!.edtFirstName.text.toString())
        profileModel.setLname(binding!!.edtLastName.text.toString())
        profileModel.setPhoneNumber(binding!!.edtPhoneNumber.text.toString())
        profileModel.setCompanyName(binding!!.edtCompanyName.text.toString())
        profileModel.setReference(binding!!.edtReference.text.toString())
        profileModel.setAboutMe(binding!!.edtAboutMe.text.toString())
        prefrence.setUserProfile(requireContext(), Constant.USER_PROFILE, profileModel)

        // The keys are database child names. updateChildren changes only these six children and
        // leaves the others in each record, such as user_id, untouched.
        val hasMap: HashMap<String, Any> = HashMap()
        hasMap["Fname"] = profileModel.getFname()
        hasMap["Lname"] = profileModel.getLname()
        hasMap["phone_number"] = profileModel.getPhoneNumber()
        hasMap["company_name"] = profileModel.getCompanyName()
        hasMap["reference"] = profileModel.getReference()
        hasMap["about_me"] = profileModel.getAboutMe()
        // Every record whose user_id matches is updated, so duplicates all change. With no match
        // nothing is written remotely, though the local save above still holds.
        db.orderByChild("user_id").equalTo(profileModel.getUser_id()).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                for (child in snapshot.children) {
                    db.child(child.key!!).updateChildren(hasMap)
                }
            }

            override fun onCancelled(error: DatabaseError) {
            }
        })
        // The toast appears immediately, before the asynchronous query returns, so it reflects the
        // local save rather than the remote write.
        Toast.makeText(requireContext(), "Profile updated", Toast.LENGTH_SHORT).show()
    }
}
