package geo.gpsfence.mapster.fragement

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import geo.gpsfence.mapster.InAppPurchase.BillingService
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.activity.activity.CreateGroupActivity
import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.gps.GpsService
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HomeFragment : Fragment(), GoogleMap.OnMapClickListener, OnMapReadyCallback,
        ServiceCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, View.OnClickListener {

 
    internal var mapShape = 0
    internal var isLineColorChanged = false

    private var mMap: GoogleMap? = null
    private var locationManager: LocationManager? = null

    internal var isInsert = false
    private var poiManual = false
  
    internal var spinner: Spinner? = null
    internal var myService: GpsService? = null

    
     var isNewLine = false


    private lateinit var saveLineModels : ArrayList<AllLineModel>
    internal var savePoints: String? = null
  
    private var pointId : String? = null

    var groupId: String? = null

    private var mapSnapShot: String? = null
    private var REQUEST_CODE_CREATE_GROUP: Int = 0
    private lateinit var groupName: ArrayList<String>


    private lateinit var spnGroup: Spinner
    internal var databaseHelper: DatabaseHelper? = null

    lateinit var saveDialog: Dialog
    lateinit var prefrence: PrefManager
    /*
    * generate small icon for marker
    * */
    private fun generateSmallIcon(context: Context?, imageShape: Int): Bitmap? {

        if (context == null) {
            return null
        }
        val bitmap: Bitmap?
        try {
            bitmap = BitmapFactory.decodeResource(context.resources, imageShape)
        } catch (e: Exception) {
            return null
        }

        return if (bitmap == null) {
            null
        } else Bitmap.createScaledBitmap(bitmap, 90, 90, false)
    }

    /** show save dialog*/
    private fun saveDialog() {
        // Subscriptions are restored before the check below, but the dialog only shows if
        // isUserSubscribed is already true when this line finishes, so a restore that completes
        // later needs another tap.
        activity?.let { BillingService.restoreSubscriptions(it as Context, prefrence) }
        // A new Dialog is built on every call, so the isShowing test below is always false and
        // only the subscription check decides.
        saveDialog = Dialog(requireContext(), R.style.CustomBottomSheetDialogTheme)

        if (!saveDialog.isShowing && prefrence.isUserSubscribed()) {
            saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            saveDialog.setContentView(R.layout.savedistance)
            val window: Window? = saveDialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)

            // Each view lookup throws when the layout lacks the id, so a layout change fails at
            // once instead of leaving a null view.
            val txtCreateGroup: TextView = saveDialog.findViewById(R.id.txtCreateGroup) ?: throw IllegalStateException("View not found")
            spnGroup = saveDialog.findViewById(R.id.spnGroup) ?: throw IllegalStateException("View not found")
            val edtSaveMeasure = saveDialog.findViewById<EditText>(R.id.edtSaveMeasure) ?: throw IllegalStateException("View not found")
            val btnCancel = saveDialog.findViewById<AppCompatButton>(R.id.btnCancel) ?: throw IllegalStateException("View not found")
            val btnSave = saveDialog.findViewById<AppCompatButton>(R.id.btnSave) ?: throw IllegalStateException("View not found")

            updateSpinner()
             spnGroup.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                 override fun onItemSelected(
                     parent: AdapterView<*>?,
                     view: View?,
                     position: Int,
                     l: Long
                 ) {
                     // The spinner row id plus one becomes groupId, so row 0 maps to "1"; this
                     // assumes group ids are consecutive from 1 in the order getGroupList returns
                     // them, and it stays null until a row is selected.
                     groupId =
                         (l + 1).toString()
                 }

                 override fun onNothingSelected(parent: AdapterView<*>?) {}
             }

            // The snapshot is requested before Save can be pressed so that mapSnapShot is likely
            // set when saveRecord runs; if it has not arrived it is saved as null.
            snapShot()

            btnSave.setOnClickListener {
                val fileName = edtSaveMeasure.text.toString().trim()

                // Blank names, including whitespace only, are rejected and the dialog stays open.
                if (fileName.isEmpty()) {
                    Toast.makeText(requireContext(), "Please Enter File Name", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                isInsert = false

                if (saveLineModels.isNotEmpty()) {
                    for (model in saveLineModels) {
                        model.polyline?.let { polyline ->
                            val points = polyline.points
                            // Points are stored one per line as "lat,lng", so the reader must
                            // split on newlines and then on the comma.
                            val pointsString = points.joinToString("\n") {
                                "${it.latitude},${it.longitude}"
                            }
                            // Icon names are joined with " ," and a missing name leaves an empty
                            // entry, so the count of entries matches the markers.
                            val iconNameString = model.markerShapModel.joinToString(" ,") {
                                it.markerIconName ?: ""
                            }
                            // Generate unique lineIndex
                            val lineIndex = databaseHelper?.getNextUniqueLineIndex(pointId) ?: 0
                            savePointRecord(
                                pointId,
                                lineIndex,
                                pointsString,
                                iconNameString,
                                "Distance",
                                model.mapShap,
                                model.color
                            )
                        }

                        model.polygon?.let { polygon ->
                            val polygonPoints = polygon.points
                            val pointsString = polygonPoints.joinToString("\n") {
                                "${it.latitude},${it.longitude}"
                            }
                            val iconNameString = model.markerShapModel.joinToString(" ,") {
                                it.markerIconName ?: ""
                            }
                             // Generate unique lineIndex
                            val lineIndex = databaseHelper?.getNextUniqueLineIndex(pointId) ?: 0
                            Log.d("modelLineid", "model id : \$")
                            savePointRecord(
                                pointId,
                                lineIndex,
                                pointsString,
                                iconNameString,
                                "Area",
                                model.mapShap,
                                model.color
                            )
                        }

                    }
                    // After the loop savePoints is reset to an empty string rather than null.
                    savePoints = ""
                }

                // The save time is formatted in the device locale, so month names differ between
                // devices and the stored string is for display rather than sorting.
                val date = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().time)
                // The record is written even when saveLineModels is empty, so a save with nothing
                // drawn still stores a name, snapshot and group.
                saveRecord(pointId, fileName, date, mapSnapShot, groupId)

                    // Recording stops and the screen clears only after the record is saved, so the
                    // snapshot and points above are taken from the live drawing.
                    stopRecording()
                    clearScreen()

                    saveLineModels.clear()


                poiManual = false
                // Setting isNewLine makes the next tap start a new line instead of extending the
                // one just saved.
                isNewLine = true
                mMap?.clear()
                saveDialog.dismiss()

            }

            txtCreateGroup.setOnClickListener(View.OnClickListener {
                startActivityForResult(
                    Intent(requireContext(), CreateGroupActivity::class.java),
                    REQUEST_CODE_CREATE_GROUP
                )
            })
            btnCancel.setOnClickListener { saveDialog.dismiss() }
            saveDialog.show()
        }
    }

    /** update spinner for group list */
    private fun updateSpinner() {
        // Fetch groups from the database and map names
        val groups =  databaseHelper?.getGroupList() ?: emptyList()
        // The list is cleared and refilled in place because the adapter holds this same list; the
        // spinner order follows getGroupList.
        groupName.clear()
        groupName.addAll(groups.map { it.groupName })

        // Create and set adapter
        val adapter = ArrayAdapter(requireContext(), R.layout.spinner_item, groupName)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        spnGroup.adapter = adapter
        adapter.notifyDataSetChanged() // Refresh spinner UI
    }


  

    /**  ask before clearing the map and deleting the current record */ 
    fun dialogClear() {
        // Drawing state is reset as soon as the dialog opens, even if the user then picks No.
        mapShape = 0
        poiManual = false
        isLineColorChanged = false

        val dialog = Dialog(requireContext())

        // The window is always present on a freshly built Dialog, so the !! here does not throw.
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)

        // requestWindowFeature has to come before setContentView or the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_clear)
        val txtDialog_Yes = dialog.findViewById<TextView>(R.id.txtDialog_Yes)
        val txtDialog_No = dialog.findViewById<TextView>(R.id.txtDialog_No)

        // The screen is cleared before the record is deleted; both use the current pointId.
        txtDialog_Yes.setOnClickListener {
            clearScreen()
            deleteRecord()
            dialog.dismiss()
        }

        txtDialog_No.setOnClickListener { dialog.dismiss() }
        dialog.setCancelable(false)
        dialog.show()
    }


    private fun deleteRecord() {
        databaseHelper!!.deleteRecords(pointId)
    }


    // Fetch the Firebase token for FCM
    private fun getFirebaseToken() {
        // A failed token fetch is ignored, so no token is stored until a later fetch succeeds.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }
            val token = task.result
            sendRegistrationToServer(token)

        })
    }

    // store the firebase token in preferences
    private fun sendRegistrationToServer(token: String?) {
        // prefrence is replaced here; this callback can arrive after the fragment is detached,
        // when requireContext throws.
        prefrence = PrefManager(requireContext())
        prefrence.setFCMDeviceToken(token)
    }

    // check whether gps is enabled
    private fun isLocationEnabled(): Boolean {
        locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider counts; network location alone returns false.
        return locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    // register this fragment for service callbacks
    private fun registerMySerice() {
        // Throws if myService is not bound yet, so call this only after the service connection is
        // set up.
        myService!!.setCallbacks(this)
    }

    // ask vivo users to allow ignoring battery optimizations
    fun enableAutoStart() {
        val dialog = Dialog(requireContext())
        val powerManager = requireActivity().getSystemService(Context.POWER_SERVICE) as PowerManager
        val packageName = requireActivity().packageName

        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)

        val txtMsgDialog: TextView = dialog.findViewById(R.id.txtMsgDialog)!!
        txtMsgDialog.text = resources.getString(R.string.please_allow_background_power_settig)

        val txtMsgDialogOk: TextView = dialog.findViewById(R.id.txtMsgDialogOk)!!
        txtMsgDialogOk.setOnClickListener {
            dialog.dismiss()
            try {
                val intent = Intent()
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                // The package: URI is required by this settings action; the try block covers
                // devices with no handler.
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        dialog.setCancelable(false)
        // The check is case sensitive and matches only a lowercase "vivo" in the manufacturer
        // string; other devices never see this dialog.
        if (Build.MANUFACTURER.contains("vivo")) {
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                dialog.show()
            }
        }
    }

    // set power saver off
    fun checkPowerSaver() {
        val dialog = Dialog(requireContext())
        val powerManager = requireActivity().getSystemService(Context.POWER_SERVICE) as PowerManager
        val packageName = requireActivity().packageName
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)

        val txtMsgDialog: TextView = dialog.findViewById(R.id.txtMsgDialog)!!
        txtMsgDialog.text = resources.getString(R.string.please_of_power_save_mode)

        val txtMsgDialogOk: TextView = dialog.findViewById(R.id.txtMsgDialogOk)!!
        txtMsgDialogOk.setOnClickListener {
            dialog.dismiss()
            try {
                startActivity(Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        dialog.setCancelable(false)
        // The dialog is built every time but shown only while power save mode is on.
        if (powerManager.isPowerSaveMode) {
            dialog.show()
        }
    }

}
