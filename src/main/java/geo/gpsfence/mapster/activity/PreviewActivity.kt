package geo.gpsfence.mapster.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import geo.gpsfence.mapster.InAppPurchase.BillingService
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.databinding.ActivityPreviewBinding
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.model.PointsRecords
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.SessionManager

// This file shows part 2 of the PreviewActivity class: its state fields with their
// accessors, and the onCreate setup that binds the toolbar, map and buttons.
// Used here, declared in other parts:
//   var context: Context
//   private fun areaManual()
//   private fun areaGPS()
//   private fun areaFreeHand()
//   private fun areaStop()
//   private fun distanceManual()
//   private fun distanceGPS()
//   private fun distanceFreeHand()
//   private fun distanceStop()
//   private fun mapInitializer()
//   fun checkLocationPermission()
//   private fun isLocationEnabled(): Boolean
//   fun locationEnableDialog()
//   private fun totalLine()
//   fun chooseColorPicker()
//   fun dialogClear()
//   private fun measureTypeDialog()
//   fun saveDialog()
//   private fun maptypeBottomSheet()
//   private fun totalDistance()
//   private fun initializeDefaultSelection()
class PreviewActivity : AppCompatActivity(), ServiceCallbacks, GoogleMap.OnMarkerDragListener,
    GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, View.OnClickListener {
    private var currentLatitude = 0.0
    private var currentLongitude = 0.0
    var drawcolorCode = 0
    var isAreaSelected = false
    var isDistanceSelected = false
    var isFabStop = false
    var isLineColorChanged = false
    var isLineSelectedColorChange = false
    var isTotalLineSelectedColorChange = false
    private lateinit var binding: ActivityPreviewBinding
    private lateinit var toolbar: Toolbar
    private var sessionManager: SessionManager? = null
    private var googleMap: GoogleMap? = null
    private var isFirstTime = false
    private lateinit var imgHome: ImageView
    private lateinit var imgMapOptions: ImageView
    private var prefrence: PrefManager? = null
    private var databaseHelper: DatabaseHelper? = null
    private var pointID = ""
    private var groupID = ""
    private var fileName = ""
    private var isLocationCalled = false
    private var singleMarker: Marker? = null
    private var isMapClicked = false
    private var isEraseTools = false
    private var isLineMarkerDrag = false
    private var mapShape = 0
    private lateinit var pointsModel: ArrayList<PointsRecords>
    private lateinit var lineName: ArrayList<String>
    private lateinit var midLineModels: ArrayList<AllLineModel>
    private lateinit var date: String
    private lateinit var totalDistance: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        isLineMarkerDrag = true

        context = this@PreviewActivity

        prefrence = PrefManager(context)
        databaseHelper = DatabaseHelper(context)

        // MapView must receive the lifecycle state before the map is requested in
        // mapInitializer(). onResume here starts rendering straight away instead of waiting for
        // the activity's own onResume.
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.onResume()

        // A missing extra makes getStringExtra return null, and toString() turns it into the text
        // "null", so these fields are never Kotlin null.
        pointID = intent.getStringExtra("pointID").toString()
        groupID = intent.getStringExtra("groupID").toString()
        fileName = intent.getStringExtra("pfName").toString()
        date = intent.getStringExtra("date").toString()


        BillingService.initializeBillingClient(context)


        Log.d("groupID", "groupID Start: $groupID")
        toolbar = findViewById(R.id.toolbarBack)
        val txtAddPoint = toolbar.findViewById<TextView>(R.id.txtSave)
        imgHome = toolbar.findViewById(R.id.imgHomes)
        imgMapOptions = toolbar.findViewById(R.id.imgMapOption)

        imgMapOptions.visibility = View.VISIBLE

        toolbar.setTitle(R.string.preview_edit)
        txtAddPoint.text = "UPDATE"

        binding.contentLayout.toolbarBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        try {
            MapsInitializer.initialize(context.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // This read must run before the naming loop and totalLine(), which both depend on the
        // loaded records.
        pointsModel = databaseHelper!!.getPointsRecord(pointID)

        // After the loop this equals pointsModel.size. With 3 stored records the names are "Fence
        // 1" to "Fence 3" and lastLineId is 3.
        var lastLineId = 0

        for (i in pointsModel.indices) {
            lastLineId = i + 1
            lineName.add("Fence $lastLineId")
        }

        // With no stored records a single unnumbered "Fence" placeholder is used. The stop button
        // later replaces it with "Fence 1".
        if (lastLineId == 0) {
            lineName.add("Fence")
            totalDistance()

        }

        // totalLine() runs again at the end of setup, after mapInitializer() and all listeners are
        // in place.
        totalLine()

        //region Map MAin Layout

        mapInitializer()


        binding.fabDistance.setOnClickListener(this)
        binding.fabArea.setOnClickListener(this)
        binding.imgCompass.setOnClickListener(this)


        // This toggles the drawing card. While it is visible, delete, line colour and home are
        // greyed out and delete and colour are disabled, so stored lines cannot be cleared or
        // recoloured mid-drawing. Hiding the card re-enables them and sets isFabStop.
        binding.fab.setOnClickListener {
            isMapClicked = true
            singleMarker = null

            initializeDefaultSelection()


            if (binding.llLayoutCardView.visibility == View.VISIBLE) {
                binding.llLayoutCardView.visibility = View.GONE


                binding.imgDelete.clearColorFilter()
                binding.imgDelete.isEnabled = true


                imgHome.clearColorFilter()

                isFabStop = true

                binding.imgColorPickerForLine.isEnabled = true
                binding.imgColorPickerForLine.clearColorFilter()
                imgMapOptions.visibility = View.VISIBLE

            } else {

                isFabStop = false

                binding.llLayoutCardView.visibility = View.VISIBLE


                binding.imgDelete.setColorFilter(Color.GRAY)
                binding.imgDelete.isEnabled = false

                binding.imgColorPickerForLine.isEnabled = false
                binding.imgColorPickerForLine.setColorFilter(Color.GRAY)


                imgHome.setColorFilter(Color.GRAY)
                imgMapOptions.visibility = View.GONE
            }
        }

        // Unlike the GPS and free-hand buttons, manual runs both the distance and the area
        // routines when both flags are set. The hint shows only when neither is set.
        binding.fabManual.setOnClickListener {
            if (!isDistanceSelected && !isAreaSelected) {
                Toast.makeText(
                    this@PreviewActivity,
                    "Please select distance or area",
                    Toast.LENGTH_SHORT
                ).show()
            }
            if (isDistanceSelected) {
                distanceManual()
            }
            if (isAreaSelected) {
                areaManual()
            }
        }

        // Distance takes priority over area when both flags are set.
        binding.fabGps.setOnClickListener {
            if (isDistanceSelected) {
                distanceGPS()
            } else if (isAreaSelected) {
                areaGPS()
            } else {
                Toast.makeText(
                    this@PreviewActivity,
                    "Please select distance or area",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        binding.fabFreeHand.setOnClickListener {
            if (isDistanceSelected) {
                distanceFreeHand()
            } else if (isAreaSelected) {
                areaFreeHand()
            } else {
                Toast.makeText(
                    this@PreviewActivity,
                    "Please select distance or area",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Both stop routines run if both modes are set. A new fence name is added only when
        // midLineModels holds at least one line.
        binding.fabStop.setOnClickListener {
            if (isDistanceSelected) {
                distanceStop()
            }

            if (isAreaSelected) {
                areaStop()
            }
            if (midLineModels.size > 0) {



                totalLine()

                // The first stop after an empty start drops the "Fence" placeholder, so numbering
                // begins at "Fence 1". Otherwise it continues from the last number, for example
                // "Fence 4" after 3 stored records.
                if (lastLineId == 0) {

                    lineName.clear()
                    lineName.add("Fence " + ++lastLineId)
                }
                else {

                    lineName.add("Fence " + ++lastLineId)
                }

            }
        }

        // Erase mode and the end of marker dragging take effect as soon as the dialog is shown,
        // whichever button is then pressed.
        binding.btnClearErase.setOnClickListener {

            val alertDilog = AlertDialog.Builder(this)
            alertDilog.setTitle("Erase")
            alertDilog.setMessage("Please tap on map and drag Eraser Pin to remove Area !!")
            alertDilog.setPositiveButton(R.string.ok) { dialog, whichButton ->
                Toast.makeText(
                    this.applicationContext,
                    "erasemap   $mapShape",
                    Toast.LENGTH_SHORT
                )
                dialog.dismiss()
            }
            alertDilog.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }

            alertDilog.create().show()

            isEraseTools = true
            isLineMarkerDrag = false
        }

        // Saving opens only when at least one line exists. lastLineId is reset either way, so the
        // next stop starts the names again at "Fence 1" after clearing the list.
        txtAddPoint.setOnClickListener {
            if (midLineModels.size > 0) {
                saveDialog()
            }

            lastLineId = 0
        }

        // When the GPS service is off, the user is first asked to turn location on. Permission is
        // requested only once location is already enabled.
        imgHome.setOnClickListener {
            if (prefrence!!.isGpsServiceEnable()) {
                if (!isFirstTime) {
                    if (isLocationCalled) {
                        try {
                            // Stored session coordinates are strings. Both must be non-empty to be
                            // parsed and shown at zoom 15. Otherwise the camera uses the last
                            // current coordinates at the closer zoom 19.
                            val position = if ((sessionManager!!.getLatitude()!!.length > 0)
                                && sessionManager!!.getlongitude()!!.length > 0
                            ) {
                                currentLatitude = sessionManager!!.getLatitude()!!.toDouble()
                                currentLongitude = sessionManager!!.getlongitude()!!.toDouble()
                                CameraPosition.Builder().target(
                                    LatLng(currentLatitude, currentLongitude)
                                ).zoom(15f).build()
                            } else {
                                CameraPosition.Builder().target(
                                    LatLng(currentLatitude, currentLongitude)
                                ).zoom(19f).build()
                            }
                            val update = CameraUpdateFactory.newCameraPosition(position)
                            googleMap!!.animateCamera(update)
                            isFirstTime = false
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }
                    }
                }
            } else {

                if (!isLocationEnabled()) locationEnableDialog() else checkLocationPermission()

            }
        }

        binding.imgDelete.setOnClickListener { dialogClear() }

        binding.imgColorPickerForLine.setOnClickListener { chooseColorPicker() }

        binding.llMeasureType.setOnClickListener { measureTypeDialog() }

        imgMapOptions.setOnClickListener { maptypeBottomSheet() }

        totalLine()

        //endregion
    }
}
