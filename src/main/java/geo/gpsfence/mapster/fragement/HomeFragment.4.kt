package geo.gpsfence.mapster.fragement

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.databinding.FragmentHomeBinding
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel

/**
 * Fragment that draws routes and areas on the map in manual (mapShape 1), GPS (mapShape 2) and
 * free-hand (mapShape 5) modes, and saves them once the user is logged in and media access is
 * granted.
 */
class HomeFragment : Fragment(), GoogleMap.OnMapClickListener, OnMapReadyCallback, ServiceCallbacks,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    LocationListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener,
    View.OnClickListener {

    private var binding: FragmentHomeBinding? = null
    private lateinit var imgHome: ImageView
    private lateinit var imgMapOptions: ImageView
    private var mapShape = 0
    private var drawcolorCode = 0
    private lateinit var drawcolor: String

    private var isAreaSelected = false
    private var isDistanceSelected = false
    private var recordingFlag = false
    private var isPenAdded: Boolean = false
    private var isNewLine: Boolean = false
    private var isFabOpen: Boolean = false
    private var isLineMarkerDrag: Boolean = false

    private var isLineColorChanged: Boolean = false
    private var isLocationCalled: Boolean = false
    private var isInsert: Boolean = false
    private lateinit var allLineModel: AllLineModel
    private lateinit var listRoute: ArrayList<LatLng>
    private lateinit var saveLineModels: ArrayList<AllLineModel>
    private lateinit var mapCurrentShape: String
    private lateinit var totalDistance: String
    private lateinit var pointId: String
    private lateinit var data: String

    private var isMediaPermissionGranted = false
    private val MY_PERMISSIONS_REQUEST_MEDIA = 0
    private var hasAlarmsAllow = false
    lateinit var saveDialog: Dialog
    /**
     * Only asks on Android 12 (API 31) and later, and only while hasAlarmsAllow is false. The
     * preference is set to true as soon as the settings screen opens, before the user acts there,
     * so it records that the user chose to continue, not that exact alarms are now allowed.
     */
    fun checkScheduleExactAlarmPermission()  {
        if (!hasAlarmsAllow) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.alarms_reminders_title))
                    .setMessage(getString(R.string.alarms_reminder_txt))
                    .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                        dialog.dismiss()
                        prefrence.setAlarmSettings(false)
                    }
                    .setPositiveButton(getString(R.string.continues)) { dialog, _ ->
                        dialog.dismiss()
                        startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM))
                        prefrence.setAlarmSettings(true)
                        hasAlarmsAllow = prefrence.isAlarmSettings()
                    }
                    .show()
            }
        }
    }

    /**
     * Distance is the default tab. data and the stored map shape must agree, because the drawing
     * modes copy data into mapCurrentShape.
     */
    private fun initializeDefaultSelection() {
        isDistanceSelected = true
        isAreaSelected = false
        data = "Distance"
        mapCurrentShape = data
        prefrence.setMapCurrentShape(mapCurrentShape)
        updateUIForSelection()
    }

    /**
     * A line with a single marker cannot be saved, so that marker is taken off both the list and
     * the map before saving.
     */
    private fun handleSaveOperations() {
        // Handle marker point removal
        if (allLineModel.markerPoints.size == 1) {
            allLineModel.markerPoints.removeAt(0).remove()
        }

        // Check if there are items to save
        if (saveLineModels.isNotEmpty()) {
            checkUserAndPermissions {
                // hasShownSaveDialog keeps the save dialog or permission request to once, even
                // when this runs again.
                if (!hasShownSaveDialog) {
                    handlePermissionAndSaveDialog()
                    hasShownSaveDialog = true
                }
            }
        }
    }

    /**
     * When the user is not logged in, the login dialog is shown and onSuccess is skipped, so
     * nothing is saved on that pass.
     */
    private fun checkUserAndPermissions(onSuccess: () -> Unit) {
        if (prefrence.isUserLoggedin().not()) {
            LoginDialog()
        } else {
            onSuccess()
        }
    }

    private fun handlePermissionAndSaveDialog() {
        if (prefrence.isMediaPermissionGranted()) {
            saveDialog()
        } else {
            requestPermission()
        }
    }

    /**
     * Android 13 and later use READ_MEDIA_IMAGES, and older versions use the external storage
     * pair. When access is already there, the grant is stored so the next save goes straight to
     * the dialog. When a request is made, nothing is stored here; the answer comes back under
     * MY_PERMISSIONS_REQUEST_MEDIA.
     */
    private fun requestPermission() {
        // For Android 14 (API 34) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_IMAGES)
                != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                    ),
                    MY_PERMISSIONS_REQUEST_MEDIA
                )
            } else {
                isMediaPermissionGranted = true
                prefrence.setMediaPermissionGranted(isMediaPermissionGranted)
            }
        }
        // For Android 13 (API 33)
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_IMAGES)
                != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                    ),
                    MY_PERMISSIONS_REQUEST_MEDIA
                )
            } else {
                isMediaPermissionGranted = true
                prefrence.setMediaPermissionGranted(isMediaPermissionGranted)
            }
        }
        // For Android 12 and below
        else {
            // The request is made only when both storage permissions are missing. If either one is
            // held, access counts as granted.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    MY_PERMISSIONS_REQUEST_MEDIA
                )
            } else {
                isMediaPermissionGranted = true
                prefrence.setMediaPermissionGranted(isMediaPermissionGranted)
            }
        }
    }

    /**
     * Manual mode (mapShape 1) starts a new AllLineModel and ends any GPS recording.
     */
    private fun areaManual() {
        binding!!.fab.visibility = View.GONE
        binding!!.btnClearErase.visibility = View.GONE
        binding!!.fabStop.visibility = View.VISIBLE
        imgMapOptions.visibility = View.VISIBLE
        binding!!.imgDelete.colorFilter = null
        imgHome.colorFilter = null
        binding!!.imgDelete.isEnabled = true

        // Active Colour pen lines
        binding!!.imgColorPickerForLine.isEnabled = true
        binding!!.imgColorPickerForLine.colorFilter = null
        // Both branches load the colour the same way. Only the changed-colour path writes the
        // normalised value back to preferences.
        if (isLineColorChanged) {
            val intColor = Color.parseColor(prefrence.getDefaultLineColor())
            // "%06x" gives lowercase hex from the low 24 bits, so alpha is dropped. For example,
            // 0xFF002C3F becomes "#002c3f".
            drawcolor = String.format("#%06x", intColor)
            drawcolorCode = intColor
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
            prefrence.setDefaultLineColor(drawcolor)
        } else {
            val intColor = Color.parseColor(prefrence.getDefaultLineColor())
            drawcolor = String.format("#%06x", intColor)
            drawcolorCode = intColor
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
        }

        isFabOpen = false
        totalDistance = "0.0"
        // pointId is set only on the first drawing in a session. Later mode switches keep it, so
        // they join the same saved group. It is in epoch seconds, so two sessions started in the
        // same second get the same id.
        if (!isInsert) {
            isInsert = true
            pointId = (System.currentTimeMillis() / 1000).toString() + ""
        }

        // remove the current location from the map when pencil add and start now the manual or GPS
        if (isPenAdded) {
            markerName.remove()
            isPenAdded = false
        }
        if (recordingFlag) {
            recordingFlag = false
        }
        isLocationCalled = false
        isNewLine = true
        mapCurrentShape = data

        prefrence.setMapCurrentShape(data)
        allLineModel = AllLineModel()
        // mapShape is set before the card is hidden, so it stays set even if the catch handles a
        // NullPointerException.
        try {
            mapShape = 1
            prefrence.setMapShape(mapShape)
            binding!!.llLayoutCardView.visibility = View.GONE
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * GPS mode does nothing when the GPS service setting is off; no message is shown.
     */
    private fun areaGPS() {

        // check GPS Location option is ON or OFF from the setting
        if (prefrence.isGpsServiceEnable()){
            imgMapOptions.visibility = View.VISIBLE
            binding!!.imgDelete.colorFilter = null
            binding!!.imgColorPickerForLine.colorFilter = null
            imgHome.colorFilter = null
            binding!!.imgDelete.isEnabled = true
            binding!!.imgColorPickerForLine.isEnabled = true

            /**
             * When pencil click before that should natural default map colour which changes with map
             * change
             */
            if (!isInsert) {
                isInsert = true
                pointId = (System.currentTimeMillis() / 1000).toString() + ""
                val blueColor = Color.parseColor("#002C3F")
                drawcolor = String.format("#%06x", blueColor)
                drawcolorCode = blueColor
            }
            mapShape = 2
            prefrence.setMapShape(mapShape)
            binding!!.fab.visibility = View.GONE
            binding!!.fabStop.visibility = View.VISIBLE
            isFabOpen = false
            isLocationCalled = false
            mapCurrentShape = data
            prefrence.setMapCurrentShape(data)
            // recordingFlag must be true and listRoute empty before startRecording, so a new route
            // never continues from old points.
            recordingFlag = true
            listRoute.clear()
            startRecording()
            binding!!.llLayoutCardView.visibility = View.GONE
        }
    }

    /**
     * Free-hand mode (mapShape 5) shows the erase button and opens the free-hand dialog.
     */
    private fun areaFreeHand() {
        binding!!.btnClearErase.visibility = View.VISIBLE
        binding!!.imgDelete.colorFilter = null
        binding!!.imgColorPickerForLine.colorFilter = null
        imgHome.colorFilter = null
        binding!!.imgDelete.isEnabled = true
        binding!!.imgColorPickerForLine.isEnabled = true

        if (!isInsert) {
            isInsert = true
            pointId = (System.currentTimeMillis() / 1000).toString() + ""
        }
        mapShape = 5
        prefrence.setMapShape(mapShape)
        isLineMarkerDrag = false

        // Active Colour pen lines
        if (isLineColorChanged) {
            val intColor = Color.parseColor(prefrence.getDefaultLineColor())
            drawcolor = String.format("#%06x", intColor)
            drawcolorCode = intColor
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
            prefrence.setDefaultLineColor(drawcolor)
        } else {
            val intColor = Color.parseColor(prefrence.getDefaultLineColor())
            drawcolor = String.format("#%06x", intColor)
            drawcolorCode = intColor
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)

        }

        binding!!.fab.visibility = View.GONE
        binding!!.fabStop.visibility = View.VISIBLE
        freehandDialog()
        isFabOpen = false
        isLocationCalled = false
        isPenAdded = false

        // Current tab
        mapCurrentShape = data
        prefrence.setMapCurrentShape(data)

        if (recordingFlag) {
            recordingFlag = false
        }
        // Markers from the line in progress are locked so that dragging cannot change them while
        // drawing free-hand.
        if (allLineModel.markerPoints.size > 0) {
            for (i in 0 until allLineModel.markerPoints.size) {
                allLineModel.markerPoints[i].isDraggable = false
            }
        }

        binding!!.llLayoutCardView.visibility = View.GONE
    }
}
