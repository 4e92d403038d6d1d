package geo.gpsfence.mapster.fragement

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.firebase.auth.FirebaseAuth
import geo.gpsfence.mapster.InAppPurchase.BillingService
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.databinding.FragmentHomeBinding
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.model.PointsRecords
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.SessionManager

class HomeFragment() : Fragment(), GoogleMap.OnMapClickListener, OnMapReadyCallback,
    ServiceCallbacks, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMarkerDragListener,
    GoogleMap.OnMarkerClickListener,
    View.OnClickListener {
    private var mMap: GoogleMap? = null
    private var isMapClicked = false
    private var hasAlarmsAllow = false
    private var isEraseTools = false
    private var mapShape = 0
    private var isDistanceEnable = false
    private var drawcolor: String? = null
    private var isDistanceSelected = false
    private var isAreaSelected = false
    private var isLineSelectedColorChange = false
    private var totalDistance = ""
    private var isMidLine = false
    private var drawcolorCode = 0
    private lateinit var toolbar: Toolbar
    private var mapType = 0
    private var isFabStop = false
    private lateinit var spinner: Spinner
    private var pointId: String? = null
    private var binding: FragmentHomeBinding? = null
    private var sessionManager: SessionManager? = null
    private var singleMarker: Marker? = null
    private lateinit var gso: GoogleSignInOptions
    private lateinit var firebaseAuth: FirebaseAuth
    private var selectedLineDistanceSave: String? = null
    private var lineName = ArrayList<String>()
    private var isLocationCalled = false
    private var isFirstTime = false

    private var isInsert = false
    private var shapeTypes: MutableList<String> = ArrayList()
    private var currentLatitude = 0.0
    private var currentLongitude = 0.0

    private var isLineMarkerDrag = false
    private var pos = 0
    private var databaseHelper: DatabaseHelper? = null
    private lateinit var imgHome: ImageView
    private lateinit var imgMapOptions: ImageView
    private var saveLineModels = ArrayList<AllLineModel>()
    private var midLineModels = ArrayList<AllLineModel>()
    private var pointsModel: ArrayList<PointsRecords>? = null
    private var mapCurrentShape: String? = null
    private var hasShownSaveDialog = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The binding is kept for the click handlers below, all of which dereference it with !!.
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = binding!!.getRoot()
        viewRoot = root
        MapsInitializer.initialize(requireContext())

        // The map arrives through this fragment's onMapReady, so mMap stays null until that
        // callback runs.
        val mapfragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapfragment!!.getMapAsync(this)
        getFirebaseToken()
        databaseHelper = DatabaseHelper(requireContext())
        prefrence = PrefManager(requireContext())
        isLineSelectedColorChange = false
        toolbar = requireActivity().findViewById(R.id.toolbarBack)
        val txtsave = toolbar.findViewById<TextView>(R.id.txtSave)
        imgHome = toolbar.findViewById(R.id.imgHomes)
        imgMapOptions = toolbar.findViewById(R.id.imgMapOption)
        imgMapOptions.visibility = View.VISIBLE
        txtsave.text = "SAVE"
        enableAutoStart()
        checkPowerSaver()
        isFirstTime = true
        spinner = viewRoot.findViewById(R.id.spnLines)
        initializeDefaultSelection()

        BillingService.initializeBillingClient(requireContext())
        hasAlarmsAllow = prefrence.isAlarmSettings

        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build()
        Log.d("insertData", "isInsert data : $isInsert")
        if (isInsert) {
            totalLine()
            setCalculation(selectedLineDistanceSave)
            prefrence.fabState = isFabStop
            isDistanceEnable= prefrence.showDistance
        }

        mapType = prefrence.mapType

        sessionManager = SessionManager(requireActivity())

        firebaseAuth = FirebaseAuth.getInstance()

        setGoogleSignInClient(GoogleSignIn.getClient(requireContext(), GoogleSignInOptions.DEFAULT_SIGN_IN))

        if (!isLocationEnabled) {
            locationEnableDialog()
        }
        insertNewRecord()
        // The stored default colour is parsed into an ARGB int and re-rendered as hex. "%06x" is
        // only a minimum width, so "#FF0000" parses to 0xFFFF0000 and is formatted as "#ffff0000",
        // with alpha included.
        drawcolorCode = Color.parseColor(prefrence.defaultLineColor)
        drawcolor = String.format("#%06x", drawcolorCode)
        binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
        // Tapping the main FAB arms map drawing and toggles the measurement card. While the card
        // is open, delete, colour picker and home are greyed and disabled and the map-type icon is
        // hidden, so the drawing state cannot be changed mid-selection.
        binding!!.fab.setOnClickListener { v ->
            isMapClicked = true
            isFabStop = false
            isMidLine = true
            singleMarker = null
            // Closing the card restores the colour picker tint to the current line colour rather
            // than clearing it, so it keeps showing the chosen colour.
            if (binding!!.llLayoutCardView.visibility == View.VISIBLE) {
                binding!!.llLayoutCardView.visibility = View.GONE
                binding!!.imgDelete.colorFilter = null
                binding!!.imgDelete.isEnabled = true
                imgHome.colorFilter = null
                binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
                binding!!.imgColorPickerForLine.isEnabled = true
                imgMapOptions.visibility = View.VISIBLE
            } else {
                binding!!.llLayoutCardView.visibility = View.VISIBLE
                // disable image drawable when card view is visible
                binding!!.imgDelete.setColorFilter(Color.GRAY)
                binding!!.imgDelete.isEnabled = false
                binding!!.imgColorPickerForLine.isEnabled = false
                binding!!.imgColorPickerForLine.setColorFilter(Color.GRAY)
                imgHome.setColorFilter(Color.GRAY)
                imgMapOptions.visibility = View.GONE
            }
        }

        mapShape = 0

        // The placeholder name "Fence" is added only while no shape has been finished (pos is 0).
        // The first stop clears it.
        if (pos==0){
            lineName.add("Fence")
            totalLine()
            totalDistance()
        }
        // This throws if the helper returns null. Points are loaded for pointId only when at least
        // one group exists.
        val groupModel = databaseHelper!!.allGroupData!!
        if (groupModel.size > 0) {
            pointsModel = databaseHelper!!.getPointsRecord(pointId)
        }


        binding!!.fabDistance.setOnClickListener(this)
        binding!!.fabArea.setOnClickListener(this)
        binding!!.imgCompass.setOnClickListener(this)

        // Both checks run independently. If distance and area were both selected, both manual
        // modes would start.
        binding!!.fabManual.setOnClickListener { v ->
            if (!isDistanceSelected && !isAreaSelected) {
                Toast.makeText(requireContext(), "Please select distance or area", Toast.LENGTH_SHORT)
                    .show()
            }
            if (isDistanceSelected) {
                distanceManual()
            }
            if (isAreaSelected) {
                areaManual()
            }
        }
        // GPS drawing starts only when the GPS service preference is on. The exact-alarm
        // permission is checked before tracking starts. Distance wins over area if both flags are
        // set.
        binding!!.fabGps.setOnClickListener(View.OnClickListener { v ->
            if (prefrence.isGpsServiceEnable) {

                checkScheduleExactAlarmPermission()
                if (isDistanceSelected) {
                    distanceGPS()
                } else if (isAreaSelected) {
                    areaGPS()
                }
            }
        })
        // This has the same selection rules as manual mode: a toast when nothing is selected,
        // otherwise each selected mode starts.
        binding!!.fabFreeHand.setOnClickListener { v ->
            if (!isDistanceSelected && !isAreaSelected) {
                Toast.makeText(requireContext(), "Please select distance or area", Toast.LENGTH_SHORT)
                    .show()
            }
            if (isDistanceSelected) {
                distanceFreeHand()
            }
            if (isAreaSelected) {
                areaFreeHand()
            }
        }
        // Stopping finishes the current shape and names the next one. The first stop replaces the
        // default "Fence" entry with "Fence 1". Later stops append "Fence 2", "Fence 3" and so on,
        // so lineName grows by one per finished shape.
        binding!!.fabStop.setOnClickListener { v ->
            if (isDistanceSelected) {
                distanceStop()
                Log.d("modelSize", "mid " + midLineModels.size + ", save " + saveLineModels.size)
                totalLine()
                if (pos == 0) {
                    lineName.clear()
                    pos += 1
                    lineName.add("Fence " + pos)
                } else {
                    pos += 1
                    lineName.add("Fence " + pos)
                }
            }
            if (isAreaSelected) {
                areaStop()
                totalLine()
                if (pos == 0) {
                    lineName.clear()
                    pos += 1
                    lineName.add("Fence " + pos)
                } else {
                    pos += 1
                    lineName.add("Fence " + pos)
                }
            }
            // This runs after either branch and throws if mapCurrentShape is still null.
            // shapeTypes gets one entry per stop, even when neither distance nor area is selected.
            shapeTypes.add(mapCurrentShape!!)
        }
        // Erase mode is switched on as soon as the dialog is shown, whichever button is pressed.
        // Marker dragging is turned off so a drag acts as an eraser, not a line edit.
        binding!!.btnClearErase.setOnClickListener { v ->
            val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
            builder.setTitle("Erase")
            builder.setMessage("Please tap on map and drag Eraser Pin to remove Area !!")
            builder.setPositiveButton(R.string.ok) { dialog, which ->
                Toast.makeText(requireContext(), "erasemap   " + mapShape, Toast.LENGTH_SHORT)
                dialog.dismiss()
            }
            builder.setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
            isEraseTools = true
            isLineMarkerDrag = false
        }
        binding!!.imgDelete.setOnClickListener { v -> dialogClear() }

        binding!!.imgColorPickerForLine.setOnClickListener { view ->
            chooseColorPicker()
        }
        binding!!.llMeasureType.setOnClickListener { view ->
            measureTypeDialog()
        }

       imgMapOptions.setOnClickListener { view ->
           maptypeBottomSheet()
       }

        // Recentring needs the GPS service enabled, isFirstTime cleared and a location already
        // received. isFirstTime is set true during view creation.
        imgHome.setOnClickListener { view ->
            Log.d("isFirstTime", "isFirstTime home : $isFirstTime")
            if (prefrence.isGpsServiceEnable && !isFirstTime) {
                if (isLocationCalled) {
                    try {
                        // Center on the stored location if there is one, otherwise closer on the current one
                        val cameraPosition = if (sessionManager!!.getLatitude()!!.isNotEmpty()
                            && sessionManager!!.getlongitude()!!.isNotEmpty()
                        ) {
                            // Loading the stored values also overwrites the in-memory current
                            // position, so later fallbacks reuse them.
                            currentLatitude = sessionManager!!.getLatitude()!!.toDouble()
                            currentLongitude = sessionManager!!.getlongitude()!!.toDouble()
                            CameraPosition.Builder()
                                .target(LatLng(currentLatitude, currentLongitude))
                                .zoom(15f).build()
                        } else {
                            CameraPosition.Builder()
                                .target(LatLng(currentLatitude, currentLongitude))
                                .zoom(19f).build()
                        }
                        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
                        mMap!!.animateCamera(cameraUpdate)
                        isFirstTime = false
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Saving needs at least one finished shape. hasShownSaveDialog is reset first so the save
        // flow can show its dialog again. pos returns to 0 so the next stop rebuilds names
        // starting at "Fence 1".
        txtsave.setOnClickListener { view ->
            Log.d("saveLineModels", "saveLineModels at savetime : ${saveLineModels.size}")
            if (!saveLineModels.isEmpty()) {
                hasShownSaveDialog = false
                handleSaveOperations()
                pos = 0


            } else {
                Toast.makeText(
                    requireContext(),
                    "Please select any measurement",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
        return viewRoot
    }

}
