/*
 * Reopens a saved group of measured lines and areas on a map, lets the user add more by tapping,
 * by GPS recording or by freehand pen drags, and writes the result back to the database. onCreate
 * loads the group's PointsRecords, and the map-ready callback in mapInitializer calls
 * buildGoogleApiClient, which parses each record's "lat,lng" lines and icon names and draws them
 * through drawLine, drawAreaPreview and drawMarker. Every drawn shape becomes an AllLineModel in
 * midLineModels, the list that the spinner, colour picker, drag, delete and save code index into.
 * A mode starter sets mapShape, which is also persisted in PrefManager; onMapClick and
 * onMarkerDrag act on that mode, and a stop handler turns the collected points into models and
 * returns to mode 0. saveDialog then updates the loaded records when no stop happened, or inserts
 * new ones after a stop, and the GPS modes depend on the GpsService bound in onStart, whose
 * callbacks return through the ServiceCallbacks methods.
 */
package geo.gpsfence.mapster.activity

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.maps.android.SphericalUtil
import com.mrudultora.colorpicker.ColorPickerBottomSheetDialog
import com.mrudultora.colorpicker.listeners.OnSelectColorListener
import com.mrudultora.colorpicker.util.ColorItemShape
import geo.gpsfence.mapster.InAppPurchase.BillingService
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.adapter.CustomInfoWindowGoogleMapAdapter
import geo.gpsfence.mapster.adapter.MeasureTypeDialogAdapter
import geo.gpsfence.mapster.adapter.ShapeAdapter
import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.databinding.ActivityPreviewBinding
import geo.gpsfence.mapster.fragement.SavedMeasureFragment
import geo.gpsfence.mapster.gps.GpsService
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.model.MarkerShapeModel
import geo.gpsfence.mapster.model.PointsRecords
import geo.gpsfence.mapster.model.ShapeModel
import geo.gpsfence.mapster.utils.InfoWindowData
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.SessionManager
import geo.gpsfence.mapster.utils.Utils
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Preview screen. Covers text-to-bitmap rendering, the geofence dialog,
 * coordinate formatting, distance math, and the updating of line and shape
 * labels on the map.
 */
@SuppressWarnings("ALL")
class PreviewActivity : AppCompatActivity(), ServiceCallbacks, GoogleMap.OnMarkerDragListener,
    GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, View.OnClickListener {
    /**
     * Last known position, read from SessionManager in the home button handler and used only as
     * the camera target there; both stay at 0.0 until that handler parses non-empty stored
     * strings.
     */
    private var currentLatitude = 0.0
    private var currentLongitude = 0.0
    /**
     * Current drawing colour as an ARGB int, with drawcolor holding the same value as text made by
     * "#%06x". A parsed colour carries an opaque alpha byte, so the int is negative and the text
     * gets eight hex digits: 0xFFFF0000 becomes "#ffff0000", which Color.parseColor accepts again.
     */
    var drawcolorCode = 0
    /**
     * Chooses whether the manual, GPS and freehand buttons start the area or the line variant;
     * onClick and initializeDefaultSelection keep at most one of the two flags true.
     */
    var isAreaSelected = false
    var isDistanceSelected = false

    // Set once drawing is stopped
    var isFabStop = false

    // Add line to line color
    var isLineColorChanged = false

    /**
     * Selects the colour-picker branch that recolours midLineModels[spinPos]; set by
     * chooseColorPicker and by a spinner pick made while a measurement type is selected.
     */
    var isLineSelectedColorChange = false
    /**
     * Set by a spinner pick made with no measurement type selected; the colour listener tests it
     * after isLineSelectedColorChange.
     */
    var isTotalLineSelectedColorChange = false

    //screen binding
    private lateinit var binding: ActivityPreviewBinding

    private lateinit var toolbar: Toolbar
    /**
     * Source of the last stored latitude and longitude strings, read by the home button to centre
     * the camera.
     */
    private var sessionManager: SessionManager? = null

    // GoogleMap variable
    private var googleMap: GoogleMap? = null

    private var isFirstTime = false

    //custom bottom menu Object
    private lateinit var imgHome: ImageView

    //custom bottom menu Object
    private lateinit var imgMapOptions: ImageView

    //Shared Preferences
    private var prefrence: PrefManager? = null

    /**
     * Loads, updates, inserts and deletes the point records of pointID and stores the snapshot
     * path for pointID and groupID.
     */
    private var databaseHelper: DatabaseHelper? = null
    /**
     * Key of the record group shown here, taken from the launching intent; every database read and
     * write on this screen and the saved total text are keyed by it.
     */
    private var pointID = ""
    /**
     * Group key passed with pointID when the map snapshot path is stored.
     */
    private var groupID = ""
    private var fileName = ""
    /**
     * Cleared when any drawing mode starts and set by the stop handlers; the home button moves the
     * camera only while it is true.
     */
    private var isLocationCalled = false
    /**
     * Start marker of a freehand area, added by drawArea while this is null; the main button sets
     * it back to null so the next area gets its own start marker.
     */
    private var singleMarker: Marker? = null
    /**
     * onMapClick ignores taps until the main button has been pressed once and set this.
     */
    private var isMapClicked = false
    /**
     * Turns pen drags into erasing in the freehand modes; set by the erase button and cleared by
     * drawLines and clearScreen.
     */
    private var isEraseTools = false

    // Line markers can be dragged
    private var isLineMarkerDrag = false

    //Predefined MAPShape (switch cases)
    private var mapShape = 0

    /**
     * Saved records of pointID as loaded in onCreate; record i is labelled "Fence i+1" in the
     * spinner, and the spinner handler reads pointsModel[pos] for the picked label.
     */
    private lateinit var pointsModel: ArrayList<PointsRecords>
    /**
     * Spinner labels; totalLine wraps this list in its ArrayAdapter, and the stop button and
     * clearScreen edit it.
     */
    private var lineName: java.util.ArrayList<String> = ArrayList()

    // Lines finished when drawing is stopped
    private var midLineModels = ArrayList<AllLineModel>()

    /**
     * Timestamp text set by the stop handlers in "dd MMM yyyy HH:mm:ss" form.
     */
    private var date: String = ""
    private var totalDistance: String = ""
    /**
     * Insert id made from the current time in whole seconds the first time a mode starts after a
     * save; isInsert keeps later mode starts from replacing it.
     */
    private lateinit var pointId: String
    /**
     * Set by the GPS starters, cleared by stopRecording and by the manual and freehand starters.
     */
    private var recordingFlag: Boolean = false

    //Check for insert time
    var isInsert = false

    // Set flag for FAB Menu
    var isFabOpen = false

    // Pen marker is shown on the map
    var isPenAdded = false

    //All path model Class Object
    private var allLineModel = AllLineModel()

    // Line segments drawn between marker points
    private var allLineModels = ArrayList<AllLineModel>()

    /**
     * Freehand path: onMarkerDrag appends the pen position on each drag event and removes points
     * while erasing; the stop handlers turn it into one polyline or polygon and then clear it.
     */
    private val listLine: ArrayList<LatLng> = ArrayList()

    //Used to store current mapshape
    private var mapCurrentShape: String? = null

    /**
     * When true the next tap in addLine or addArea creates a new AllLineModel and registers it in
     * allLineModels and midLineModels; that tap clears it, and mode starts, stops and saveDialog
     * set it again.
     */
    private var isNewLine = false
    /**
     * True while GPS tracking runs; startRecording calls startTracking only when it is false, and
     * the stop handlers build a shape from the route only when it is true.
     */
    private var running = false

    //route value
    var listRoute = ArrayList<LatLng>()

    /**
     * "Distance" or "Area" as last chosen in onClick; the mode starters copy it into
     * mapCurrentShape and the preferences.
     */
    private var selectedShapeType: String = ""
    /**
     * Text buffers filled by the stop handlers: savePoints gets one "lat,lng" line per tap vertex
     * and savemaker the icon names joined with " ,"; savePoints is emptied at the end of each
     * stop, savemaker only by clearScreen.
     */
    private var savePoints: String = ""
    private var savelat: String = ""
    private var savelng: String = ""
    private var savemaker: String = ""

    //Manual path save
    private val polylineLists = ArrayList<LatLng>()

    //All Gps path save
    private val gpsLists = ArrayList<LatLng>()

    private var drawcolor: String = ""
    /**
     * Request code sent with the location permission request in dialogMessage.
     */
    private val MY_PERMISSIONS_REQUEST_LOCATION = 0
    /**
     * Assigned in onCreate before anything reads it; startRecording starts the service through it
     * on older SDKs and onStart binds through it.
     */
    lateinit var context: Context
    private var lng: Double = 0.0
    private var locationManager: LocationManager? = null
    /**
     * Last coordinate label rendered by getTextImg; replaced on each call.
     */
    private var bitmap: Bitmap? = null
    /**
     * Raw point text of the record being processed, one "lat,lng" pair per line.
     */
    private var points = ""
    /**
     * Size in pixels that setIcon and generateSmallIcon scale every vertex icon to, 90 by 90.
     */
    private val height = 90
    private val width = 90
    /**
     * Comma-joined lineIndex of every record loaded so far in buildGoogleApiClient. drawMarker
     * copies the running value into a model's lineId, and updateOrSavePolylineOrPolygon splits it
     * back into ints. With records of lineIndex 4 and then 7 it reads "4" while the first is drawn
     * and "4,7" while the second is drawn.
     */
    private var concatenatedLineIndexes: String = ""
    /**
     * lineIndex passed to the last drawMarker call.
     */
    private var saveSelectedLine = 0
    /**
     * Icon names of the record being processed: iconName is the raw text, listIcon its lines, and
     * iconnameList the single names left after splitting on " ," and dropping empty pieces.
     */
    private var iconName = ""
    lateinit var listIcon: List<String>
    lateinit var iconnameList: List<String>
    /**
     * Parsed points of one record; buildGoogleApiClient clears and refills it per record and hands
     * it to the draw helpers, and the spinner handler refills it for the camera move.
     */
    private var listDistance: ArrayList<LatLng> = ArrayList()
    /**
     * Colour text of the record being processed, passed on to drawLine, drawAreaPreview and
     * drawMarker.
     */
    private lateinit var drawColorPreview: String
    /**
     * One entry per loaded record, "Distance" or "Area", repeats kept; the label, colour, measure
     * and unit code only asks whether each kind is present.
     */
    private var shapeTypes: MutableList<String> = ArrayList()
    /**
     * Last position picked in the spinner; recalculateDistances takes its unit from that model and
     * the colour picker recolours it.
     */
    private var spinPos = 0
    /**
     * Last path length text from drawPath, returned to the service through the distance()
     * callback.
     */
    private var distance: String? = null
    /**
     * Set in onServiceConnected; startRecording and stopRecording dereference it, so they depend
     * on the bind made in onStart having completed.
     */
    private var myService: GpsService? = null
    /**
     * Returned to the service through start() and stop(); startRecording sets isStart,
     * stopRecording sets isStop.
     */
    private var isStart = false
    private var isStop = false
    /**
     * True between onServiceConnected and the unbind in stopRecording, so unbindService is only
     * called for a live binding.
     */
    private var bound = false
    private lateinit var latLngArrayList: ArrayList<LatLng>
    /**
     * The eraser marker is placed at most once until this is cleared, which happens when listLine
     * is empty during a drag, in drawLines and in clearScreen.
     */
    private var isEraseAdded: Boolean = false
    /**
     * Marker carrying InfoWindowData for the coordinate display in onMapClick; onMarkerClick
     * reopens its window for shape entries with mapShape 0.
     */
    private var infoMarker: Marker? = null
    /**
     * Model index and vertex index found in onMarkerDragStart; onMarkerDragEnd and clearScreen
     * reset both to -1.
     */
    private var lineListIndex: Int = 0
    private var lineMarkerIndex: Int = 0
    /**
     * Set once a freehand line or area has been drawn; onMapClick places the eraser marker only
     * after that, so there is a path to erase.
     */
    private var checkdrawLine: Boolean = false
    private var checkdrawarea: Boolean = false
    /**
     * Polylines added by drawLines; polygonList holds the freehand area polygon that drawArea
     * removes and redraws on each call.
     */
    private val polylines: ArrayList<Polyline> = ArrayList()
    private val polygonList: MutableList<Polygon> = ArrayList()
    private var isGoogleApiClientInitialized = false
    private var pos = 0
    /**
     * Set false by the spinner handler; the colour listener reads it to choose between recolouring
     * allLineModel and midLineModels[selectedLine].
     */
    private var isLineSelectedSpin = false
    /**
     * When true, a tap in mode 0 shows coordinate details instead of the geofence dialog; that
     * tap, dialogClear and saveDialog reset it.
     */
    private var poiManual = false
    /**
     * Drawable id and name last chosen in the shape sheet; the Continue button applies them to the
     * tapped marker.
     */
    var markerShape: Int = 0
    var markerShapeName: String = ""
    private lateinit var info: InfoWindowData
    lateinit var recShapeLayout: RecyclerView
    private var areaListIndex: Int = 0
    private var areaMarkerIndex: Int = 0
    /**
     * File path of the last map snapshot PNG, written by the snapshot callback and stored with
     * pointID and groupID.
     */
    private var mapSnapShot: String? = null
    /**
     * Pen or eraser marker placed by onMapClick; it is lateinit, so code only removes it where
     * isPenAdded shows that one was assigned.
     */
    lateinit var toolMarker: Marker
    lateinit var measureTypeAdapter: MeasureTypeDialogAdapter
    /**
     * Spinner position from the branch taken with no measurement type selected; the colour
     * listener's isLineSelectedSpin-false branch recolours midLineModels[selectedLine].
     */
    private var selectedLine = 0
    /**
     * Scratch values for parsing a record's point text in the spinner handler.
     */
    private var listLatlng: List<String>? = null
    private var latLngParts: List<String>? = null
    private var lat = 0.0

    /**
     * Builds the screen for an existing record group: reads the intent extras, loads the group's
     * records, makes one spinner label per record, starts the map and wires every button. Saved
     * shapes are drawn later, from the map-ready callback in mapInitializer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        // While true, drags of vertex markers go to dragLine; the freehand starters and the stop
        // handlers clear it.
        isLineMarkerDrag = true

        context = this@PreviewActivity

        prefrence = PrefManager(context)
        databaseHelper = DatabaseHelper(context)
        sessionManager = SessionManager(this)

        // MapView needs its lifecycle calls forwarded; onCreate and then onResume are made here so
        // the view starts drawing at once.
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.onResume()

        // getStringExtra returns null for a missing key, and toString on null yields the text
        // "null", so these fields are never null but can hold that text.
        pointID = intent.getStringExtra("pointID").toString()
        groupID = intent.getStringExtra("groupID").toString()
        fileName = (intent.getStringExtra("pfName") as String?).toString()
        date = intent.getStringExtra("date").toString()


        // The billing client is prepared before saveDialog can ask it to restore subscriptions for
        // users who are not subscribed.
        BillingService.initializeBillingClient(context)


        Log.d("groupID", "groupID Start: $groupID")
        toolbar = findViewById(R.id.toolbarBack)
        val txtAddPoint = toolbar.findViewById<TextView>(R.id.txtSave)
        imgHome = toolbar.findViewById(R.id.imgHomes)
        imgMapOptions = toolbar.findViewById(R.id.imgMapOption)

        imgMapOptions.visibility = View.VISIBLE

        toolbar.setTitle(R.string.preview_edit)
        // The toolbar's text action is the save action; its handler below runs saveDialog.
        txtAddPoint.text = "UPDATE"

        binding.contentLayout.toolbarBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // A failure to initialise the maps library is only logged and the screen continues.
        try {
            MapsInitializer.initialize(context.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // One PointsRecords entry per saved line or area in the group.
        pointsModel = databaseHelper!!.getPointsRecord(pointID)

        var lastLineId = 0

        // Labels are numbered from 1 by position: three records give "Fence 1", "Fence 2" and
        // "Fence 3" and leave lastLineId at 3, the number the stop button continues from.
        for (i in pointsModel.indices) {
            lastLineId = i + 1
            lineName.add("Fence $lastLineId")
        }

        // With no records a single plain "Fence" label is used; midLineModels is still empty here,
        // so totalDistance leaves the total labels unchanged.
        if (lastLineId == 0) {
            lineName.add("Fence")
            totalDistance()

        }

        // Binds lineName to the spinner and installs the selection handler.
        totalLine()

        //region Map MAin Layout

        mapInitializer()


        binding.fabDistance.setOnClickListener(this)
        binding.fabArea.setOnClickListener(this)
        binding.imgCompass.setOnClickListener(this)


        // The main button toggles the mode card. While the card is open, delete and the colour
        // picker are disabled and greyed, home is greyed and map options are hidden. Each press
        // also enables map taps, drops the freehand start marker and resets the choice to
        // Distance.
        binding.fab.setOnClickListener {
            isMapClicked = true
            singleMarker = null

            initializeDefaultSelection()


            if (binding.llLayoutCardView.visibility == View.VISIBLE) {
                binding.llLayoutCardView.visibility = View.GONE


                binding.imgDelete.clearColorFilter()
                binding.imgDelete.isEnabled = true


                imgHome.clearColorFilter()

                // Marks that no drawing is in progress; saveDialog then inserts new records
                // instead of updating the loaded ones.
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

        // onClick keeps the two flags exclusive, so at most one of the two manual starters runs.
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

        // GPS recording needs a measurement type; Distance is checked first, then Area.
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

        // Stop runs the matching stop routine, which rebuilds midLineModels from what was drawn.
        // When that left any models, the spinner is rebound and a label is appended; with no saved
        // records the placeholder "Fence" is replaced by "Fence 1". lastLineId is the onCreate
        // local captured by this lambda, so numbering continues across stops.
        binding.fabStop.setOnClickListener {
            if (isDistanceSelected) {
                distanceStop()
            }

            if (isAreaSelected) {
                areaStop()
            }
            if (midLineModels.size > 0) {



                totalLine()

                if (lastLineId == 0) {

                    lineName.clear()
                    lineName.add("Fence " + ++lastLineId)
                }
                else {

                    lineName.add("Fence " + ++lastLineId)
                }

            }
        }

        // The erase flag is set as soon as the dialog is shown, whichever button is pressed;
        // vertex dragging is turned off so pen drags reach the freehand erase branch of
        // onMarkerDrag.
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

        // Saving happens only when at least one shape model exists; the label counter is reset to
        // 0 either way.
        txtAddPoint.setOnClickListener {
            if (midLineModels.size > 0) {
                saveDialog()
            }

            lastLineId = 0
        }

        // With the GPS preference on, the camera moves only after a stop has set isLocationCalled.
        // Stored session coordinates give a zoom 15 view; if either stored string is empty the
        // current fields are used at zoom 19. With the preference off the user is sent to location
        // settings or asked for permission.
        imgHome.setOnClickListener {
            if (prefrence!!.isGpsServiceEnable()) {
                if (!isFirstTime) {
                    if (isLocationCalled) {
                        try {
                            val position = if ((sessionManager!!.getLatitude()!!.length > 0)
                                && sessionManager!!.getLongitude()!!.length > 0
                            ) {
                                currentLatitude = sessionManager!!.getLatitude()!!.toDouble()
                                currentLongitude = sessionManager!!.getLongitude()!!.toDouble()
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

        // Clearing asks for confirmation, then wipes the map and deletes the group's records.
        binding.imgDelete.setOnClickListener { dialogClear() }

        binding.imgColorPickerForLine.setOnClickListener { chooseColorPicker() }

        binding.llMeasureType.setOnClickListener { measureTypeDialog() }

        imgMapOptions.setOnClickListener { maptypeBottomSheet() }

        totalLine()

        //endregion
    }

    /**
     * Starts tap-to-draw area mode, code 1, which onMapClick sends to addArea. It hides the main
     * button, shows stop, re-enables the tools, takes the colour from the stored default, removes
     * any pen marker and starts a fresh allLineModel with isNewLine set, so the first tap creates
     * the model.
     */
    private fun areaManual() {

        binding!!.fab.visibility = View.GONE
        binding!!.btnClearErase.visibility = View.GONE
        binding!!.fabStop.visibility = View.VISIBLE
        imgMapOptions.visibility = View.VISIBLE
        binding!!.imgDelete.setColorFilter(null)
        imgHome.setColorFilter(null)
        binding!!.imgDelete.isEnabled = true
        binding!!.imgColorPickerForLine.isEnabled=true
        binding!!.imgColorPickerForLine.setColorFilter(null)

        // Both branches derive the same colour from the stored default; after a colour change it
        // is also written back in eight-digit form, so "#FF0000" is stored as "#ffff0000".
        if(isLineColorChanged){

            val colorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            drawcolor = String.format("#%06x", colorCode)
            drawcolorCode = colorCode
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
            prefrence!!.setDefaultLineColor(drawcolor)

        }else{

           val colorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            drawcolor = String.format("#%06x", colorCode)
            drawcolorCode = colorCode
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)

        }


        isFabOpen = false
        totalDistance = "0.0"
        if (!isInsert) {
            isInsert = true
            // Whole seconds since the epoch as text, e.g. 12345678 ms gives "12345"; made once per
            // save cycle because saveDialog resets isInsert.
            pointId = (System.currentTimeMillis() / 1000).toString()
        }
        // toolMarker is lateinit and assigned only when a pen is placed, so isPenAdded guards the
        // removal.
        if (isPenAdded) {
            toolMarker.remove()
            isPenAdded = false
        }
        if (recordingFlag) {
            recordingFlag = false
        }
        isLocationCalled = false
        isNewLine = true
        mapCurrentShape = selectedShapeType
        prefrence!!.setMapCurrentShape(selectedShapeType)
        allLineModel = AllLineModel()
        try {
            // The mode is also persisted because onMarkerDrag reads it back from the preferences
            // rather than from this field.
            mapShape = 1
            prefrence!!.setMapShape(mapShape)
            binding!!.llLayoutCardView.visibility = View.GONE
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Starts GPS area recording, code 2, when the GPS preference is on; otherwise asks the user to
     * turn location on or to grant permission.
     */
    private fun areaGPS() {
        if (prefrence!!.isGpsServiceEnable()) {
            imgMapOptions.visibility = View.VISIBLE
            binding!!.imgDelete.setColorFilter(null)
            binding!!.imgColorPickerForLine.setColorFilter(null)
            imgHome.setColorFilter(null)
            binding!!.imgDelete.isEnabled = true
            binding!!.imgColorPickerForLine.isEnabled=true
            // The fixed colour is applied only on the first start of a save cycle; later starts
            // keep the current colour.
            if (!isInsert) {
                isInsert = true
                pointId = (System.currentTimeMillis() / 1000).toString()
                val colorCode = Color.parseColor("#002C3F")
                drawcolor = String.format("#%06x", colorCode)
                drawcolorCode = colorCode
            }

            mapShape = 2
            prefrence!!.setMapShape(mapShape)
            binding!!.fab.visibility = View.GONE
            binding!!.fabStop.visibility = View.VISIBLE
            isFabOpen = false
            isLocationCalled = false

            mapCurrentShape = selectedShapeType
            prefrence!!.setMapCurrentShape(selectedShapeType)
            recordingFlag = true
            // areaStop reads listRoute to build the polygon; startRecording also replaces it with
            // a new list.
            listRoute.clear()

            // startRecording dereferences myService, so this relies on the service bound in
            // onStart having connected.
            startRecording()
            binding!!.llLayoutCardView.visibility = View.GONE
        } else if (!isLocationEnabled()) {

            locationEnableDialog()
            Toast.makeText(this, "Please gps enable", Toast.LENGTH_SHORT).show()
        } else {
            checkLocationPermission()
        }
    }

    /**
     * Starts freehand area mode, code 5: the next map tap places a pen marker, dragging it extends
     * listLine into an outline in onMarkerDrag, and drawArea fills it when a drag ends.
     */
    private fun areaFreeHand() {
        binding!!.btnClearErase.visibility = View.VISIBLE
        binding!!.imgDelete.setColorFilter(null)
        binding!!.imgColorPickerForLine.setColorFilter(null)
        imgHome.setColorFilter(null)
        binding!!.imgDelete.isEnabled = true
        binding!!.imgColorPickerForLine.isEnabled=true
        if (!isInsert) {
            isInsert = true
            pointId = (System.currentTimeMillis() / 1000).toString()
        }
        mapShape = 5
        prefrence!!.setMapShape(mapShape)
        // With vertex dragging off, drags of the pen marker reach the freehand branch of
        // onMarkerDrag instead of dragLine.
        isLineMarkerDrag = false
        Toast.makeText(this, "freehand area : ${prefrence!!.getMapShape()}", Toast.LENGTH_SHORT)
            .show()
        if(isLineColorChanged){

            val colorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            drawcolor = String.format("#%06x", colorCode)
            drawcolorCode = colorCode
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
            prefrence!!.setDefaultLineColor(drawcolor)

        }else{

            val colorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            drawcolor = String.format("#%06x", colorCode)
            drawcolorCode = colorCode
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)

        }

        binding!!.fab.visibility = View.GONE
        binding!!.fabStop.visibility = View.VISIBLE
        freehandDialog()
        isFabOpen = false
        isLocationCalled = false
        // Clearing the pen flag lets the next tap in onMapClick place a new pen marker.
        isPenAdded = false
        mapCurrentShape = selectedShapeType
        prefrence!!.setMapCurrentShape(selectedShapeType)
        if (recordingFlag) {
            recordingFlag = false
        }
        // Vertices of the model being built are locked so they stay put while the pen is used.
        if (allLineModel.getMarkerPoints().size > 0) {
            for (i in 0 until allLineModel.getMarkerPoints().size) {
                allLineModel.getMarkerPoints().get(i).isDraggable = false
            }
        }

        binding!!.llLayoutCardView.visibility = View.GONE
    }

    /**
     * Ends any area mode and turns what was collected into area models in midLineModels: a GPS
     * route becomes a polygon, the freehand path becomes a polygon, and tap-built models are kept
     * when the current model has at least three vertices. midLineModels is emptied first, so
     * models of the reloaded shapes leave the list while their polygons stay on the map.
     */
    private fun areaStop() {
        isNewLine = true
        isLocationCalled = true
        isFabStop = true
        midLineModels.clear()
        binding!!.btnClearErase.visibility = View.GONE

        if (isPenAdded) {
            toolMarker.remove()
            isPenAdded = false
        }
        // A GPS run with no route points shows a toast and leaves recording running, since
        // stopRecording is not reached in that case.
        if (running) {
            if (listRoute.size > 0) {
                running = false

                gpsLists.addAll(listRoute)

                // The fill is the stroke colour at alpha 128, about half opacity: stroke
                // 0xFF3366CC gives fill 0x803366CC.
                val rectOptions: PolygonOptions = PolygonOptions()
                    .addAll(gpsLists).zIndex(50f)
                    .geodesic(true)
                    .fillColor(Color.argb(128,Color.red(drawcolorCode), Color.green(drawcolorCode), Color.blue(drawcolorCode)))
                    .strokeColor(drawcolorCode)
                    .strokeWidth(allLineModel.getLineWidth().toFloat())

                if(isLineColorChanged){


                    val polygon: Polygon = googleMap!!.addPolygon(rectOptions)

                    val model = AllLineModel()
                    model.setMapShap(mapShape)
                    model.setColor(drawcolor)
                    model.setColorCode(drawcolorCode)
                    model.setPolygon(polygon)
                    midLineModels.add(model)
                }else if (!isLineColorChanged){

                    val polygon: Polygon = googleMap!!.addPolygon(rectOptions)
                    val model = AllLineModel()
                    model.setMapShap(mapShape)
                    model.setColor(drawcolor)
                    model.setColorCode(drawcolorCode)
                    model.setPolygon(polygon)
                    midLineModels.add(model)
                }
                // Stops the service and recording, returns to mode 0 and shows the main button
                // again.
                stopRecording()
                mapShape = 0
                binding!!.fabStop.visibility = View.GONE
                binding!!.fab.visibility = View.VISIBLE
            } else {
                Toast.makeText(this, "Minimum 1 point require", Toast.LENGTH_SHORT).show()
            }
        }
        date = (SimpleDateFormat("dd MMM yyyy HH:mm:ss")).format(Calendar.getInstance().time)
        // Freehand outline points are copied into polylineLists and drawn as one filled polygon
        // styled like the GPS polygon.
        if (listLine.size > 0) {
            polylineLists.addAll(listLine)

            val rectOptions: PolygonOptions = PolygonOptions()
                .addAll(polylineLists).zIndex(50f)
                .geodesic(true)
                .fillColor(Color.argb(128,Color.red(drawcolorCode), Color.green(drawcolorCode), Color.blue(drawcolorCode)))
                .strokeColor(drawcolorCode)
                .strokeWidth(allLineModel.getLineWidth().toFloat())
            // Get back the mutable Polygon
            val polygon: Polygon = googleMap!!.addPolygon(rectOptions)
            val model = AllLineModel()
            model.setMapShap(mapShape)
            model.setColor(drawcolor)
            model.setColorCode(drawcolorCode)
            model.setPolygon(polygon)
            midLineModels.add(model)
        }
        // Serialises allLineModel's vertices as "lat,lng" lines with no trailing newline, e.g. two
        // vertices give "1.0,2.0\n3.0,4.0"; savePoints is emptied again below.
        if (allLineModels.size > 0) {

            // One "lat,lng" pair per marker, separated by newlines
            for (i in 0 until allLineModel.getMarkerPoints().size) {

                if (i == allLineModel.getMarkerPoints().size - 1) {
                    savelat = allLineModel.getMarkerPoints().get(i).position.latitude.toString()
                    savelng = allLineModel.getMarkerPoints().get(i).position.longitude.toString()
                    savePoints += savelat + "," + savelng
                } else {
                    savelat = allLineModel.getMarkerPoints().get(i).position.latitude.toString()
                    savelng = allLineModel.getMarkerPoints().get(i).position.longitude.toString()

                    savePoints += "$savelat,$savelng\n"
                }
            }
        }

        // Icon names are appended with " ," between them, so "icdot" twice gives "icdot ,icdot";
        // the text keeps growing across stops until clearScreen empties it.
        if (allLineModel.getMarkerShapModel().size > 0) {
            for (i in 0 until allLineModel.getMarkerShapModel().size) {
                if (i == allLineModel.getMarkerShapModel().size - 1) {
                    savemaker += allLineModel.getMarkerShapModel()
                        .get(i).getImageName()
                } else savemaker += "${allLineModel.getMarkerShapModel()
                    .get(i).getImageName()} ,"
            }
            // Tap-built models are tagged as areas, code 1, with the current colours. addArea had
            // put them into midLineModels, but the clear at the top removed them, so this re-adds
            // them, and only when the model being built has three or more vertices.
            for (i in 0 until allLineModels.size) {
                allLineModels.get(i).setMapShap(1)
                allLineModels.get(i).setColor(drawcolor)
                allLineModels.get(i).setColorCode(drawcolorCode)
            }
            if (allLineModels.size > 0 && allLineModel.getMarkerPoints().size >= 3) {
                midLineModels.addAll(allLineModels)
            }
        }

        // In tap mode with no model yet the user gets a toast and the mode stays active with the
        // stop button visible; otherwise the buffers are emptied and the screen returns to mode 0.
        if (mapShape == 1) {
            if(allLineModels.size==0){
                Toast.makeText(this, "Require minimum 1 Area Require", Toast.LENGTH_SHORT).show()
            }else{
                savePoints = ""
                listLine.clear()
                polylineLists.clear()
                mapShape = 0

                isLineMarkerDrag = false
                binding!!.fabStop.visibility = View.GONE
                binding!!.fab.visibility = View.VISIBLE
            }


        } else {
            savePoints = ""
            listLine.clear()
            polylineLists.clear()
            gpsLists.clear()
            mapShape = 0
            isLineMarkerDrag = false
            binding!!.fabStop.visibility = View.GONE
            binding!!.fab.visibility = View.VISIBLE
        }
        // totalDistance refreshes the totals from the rebuilt midLineModels; allLineModels is
        // emptied so the next tap session starts with no models.
        prefrence!!.setMapShape(mapShape)
        totalDistance()
        allLineModels.clear()
    }


    /**
     * Starts tap-to-draw line mode, code 3, which onMapClick sends to addLine; the steps mirror
     * areaManual.
     */
    private fun distanceManual() {
        binding!!.fab.visibility = View.GONE
        binding!!.btnClearErase.visibility = View.GONE
        binding!!.fabStop.visibility = View.VISIBLE
        imgMapOptions.visibility = View.VISIBLE

        binding!!.imgDelete.colorFilter = null
        imgHome.colorFilter = null

        binding!!.imgDelete.isEnabled = true
        binding!!.imgColorPickerForLine.isEnabled = true
        binding!!.imgColorPickerForLine.colorFilter = null
        // Same colour derivation as in areaManual; the colour text is parsed a second time into
        // drawcolorCode, giving the same int.
        if (isLineColorChanged) {
            val colorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            drawcolor = String.format("#%06x", colorCode)
            drawcolorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
            prefrence!!.setDefaultLineColor(drawcolor)
        } else {
            val colorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            drawcolor = String.format("#%06x", colorCode)
            drawcolorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
        }
        isFabOpen = false
        totalDistance = "0.0"
        if (!isInsert) {
            isInsert = true
            pointId = (System.currentTimeMillis() / 1000).toString()
        }
        if (isPenAdded) {
            toolMarker.remove()
            isPenAdded = false
        }

        if (recordingFlag) {
            recordingFlag = false
        }
        isLocationCalled = false


        isNewLine = true
        mapCurrentShape = selectedShapeType
        prefrence!!.setMapCurrentShape(selectedShapeType)
        allLineModel = AllLineModel()
        try {
            mapShape = 3
            prefrence!!.setMapShape(mapShape)

            binding!!.llLayoutCardView.visibility = View.GONE

        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }



    // Starts GPS distance recording, or asks for location access first
    private fun distanceGPS() {
        // The mode is code 4; the first start in a save cycle sets the fixed colour, and
        // distanceStop later turns listRoute into a polyline.
        if (prefrence!!.isGpsServiceEnable()) {

            imgMapOptions.visibility = View.VISIBLE
            binding!!.imgDelete.colorFilter = null
            binding!!.imgColorPickerForLine.colorFilter = null
            imgHome.colorFilter = null
            binding!!.imgDelete.isEnabled = true
            binding!!.imgColorPickerForLine.isEnabled = true

            if (!isInsert) {
                isInsert = true
                pointId = (System.currentTimeMillis() / 1000).toString()
                val colorCode = Color.parseColor("#002C3F")
                drawcolor = String.format("#%06x", colorCode)
                drawcolorCode = Color.parseColor("#002C3F")
            }
            mapShape = 4
            prefrence!!.setMapShape(mapShape)

            binding!!.fab.visibility = View.GONE
            binding!!.fabStop.visibility = View.VISIBLE

            isFabOpen = false
            isLocationCalled = false
            mapCurrentShape = selectedShapeType
            prefrence!!.setMapCurrentShape(selectedShapeType)

            recordingFlag = true
            listRoute.clear()
            // As in areaGPS, startRecording needs myService to be connected already.
            startRecording()

            binding!!.llLayoutCardView.visibility = View.GONE

        } else {
            //#Location check and isLocationEnabled

            if (!isLocationEnabled()) {

                locationEnableDialog()

                Toast.makeText(this, "Please gps enable", Toast.LENGTH_SHORT).show()

            } else {
                checkLocationPermission()


            }


        }


    }



    // Starts freehand drawing
    private fun distanceFreeHand() {
        // Line freehand uses code 6: each pen drag grows a polyline in onMarkerDrag and
        // onMarkerDragEnd measures the path.
        imgMapOptions.visibility = View.VISIBLE

        binding!!.btnClearErase.visibility = View.VISIBLE
        binding!!.imgDelete.colorFilter = null
        binding!!.imgColorPickerForLine.colorFilter = null
        imgHome.colorFilter = null
        binding!!.imgDelete.isEnabled = true
        binding!!.imgColorPickerForLine.isEnabled = true
        if (!isInsert) {
            isInsert = true
            pointId = (System.currentTimeMillis() / 1000).toString()
        }
        mapShape = 6
        prefrence!!.setMapShape(mapShape)

        // Vertex dragging is turned off so pen drags reach the freehand branch of onMarkerDrag.
        isLineMarkerDrag = false
        Toast.makeText(this, "freehand dist : ${prefrence!!.getMapShape()}", Toast.LENGTH_SHORT).show()

        if (isLineColorChanged) {
            val colorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            drawcolor = String.format("#%06x", colorCode)
            drawcolorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)

            prefrence!!.setDefaultLineColor(drawcolor)

        } else {
            val colorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            drawcolor = String.format("#%06x", colorCode)
            drawcolorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)

        }
        binding!!.fab.visibility = View.GONE
        binding!!.fabStop.visibility = View.VISIBLE
        freehandDialog()

        isFabOpen = false
        isLocationCalled = false
        isPenAdded = false
        mapCurrentShape = selectedShapeType
        prefrence!!.setMapCurrentShape(selectedShapeType)

        if (recordingFlag) {
            recordingFlag = false
        }
        // Vertices of the current tap model are locked while the pen is in use.
        if (allLineModel.getMarkerPoints().size > 0) {
            for (i in 0 until allLineModel.getMarkerPoints().size) {
                allLineModel.getMarkerPoints()[i]!!.isDraggable = false
            }
        }

        binding!!.llLayoutCardView.visibility = View.GONE

    }

    // Stops the current drawing and stores the finished lines
    private fun distanceStop() {
        // Mirror of areaStop for lines: the GPS route and the freehand path each become one
        // polyline model, and tap-built models are kept when the current model has at least two
        // vertices. midLineModels is cleared first, so afterwards only the shapes from this stop
        // are reachable from the spinner, colour and drag code.
        isNewLine = true
        isLocationCalled = true
        isFabStop = true
        midLineModels.clear()

        binding!!.btnClearErase.visibility = View.GONE
        if (isPenAdded) {
            toolMarker.remove()
            isPenAdded = false
        }

        // A run with no route points keeps recording and only shows a toast.
        if (running) {
            if(listRoute.size>0){
                running=false
                gpsLists.addAll(listRoute)
                // Line width comes from allLineModel, the tap model currently in use.
                val options = PolylineOptions().addAll(gpsLists).zIndex(50.0f).geodesic(true)
                    .color(drawcolorCode).width(allLineModel.getLineWidth().toFloat())

                if (isLineColorChanged) {
                    val polyline = googleMap!!.addPolyline(options)

                    // This local model shadows the field, so allLineModel itself is not replaced
                    // here.
                    val allLineModel =  AllLineModel()
                    allLineModel.setMapShap(mapShape)
                    allLineModel.setColor(drawcolor)
                    allLineModel.setColorCode(drawcolorCode)
                    allLineModel.setPolyline(polyline)
                    midLineModels.add(allLineModel)
                } else if (!isLineColorChanged) {
                    val polyline = googleMap!!.addPolyline(options)

                    val allLineModel =  AllLineModel()
                    allLineModel.setMapShap(mapShape)
                    allLineModel.setColor(drawcolor)
                    allLineModel.setColorCode(drawcolorCode)
                    allLineModel.setPolyline(polyline)
                    midLineModels.add(allLineModel)
                }

                stopRecording()
                mapShape = 0
                binding!!.fabStop.visibility = View.GONE
                binding!!.fab.visibility = View.VISIBLE
            }else{
                Toast.makeText(this, "Minimum 1 point require", Toast.LENGTH_SHORT).show()

            }

        }

        date = SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(Calendar.getInstance().time)
        if (listLine.size > 0) {
            // Freehand path points are copied into polylineLists and drawn as one polyline in the
            // current colour.
            polylineLists.addAll(listLine)
            val options = PolylineOptions().addAll(polylineLists).zIndex(50.0f)
                .geodesic(true).color(drawcolorCode).width(allLineModel.getLineWidth().toFloat())
            val polyline = googleMap!!.addPolyline(options)

            val allLineModel =  AllLineModel()
            allLineModel.setMapShap(mapShape)
            allLineModel.setColor(drawcolor)
            allLineModel.setColorCode(drawcolorCode)
            allLineModel.setPolyline(polyline)
            midLineModels.add(allLineModel)
        }
        if(allLineModels.size>0){

            // Same "lat,lng" serialisation as in areaStop, one line per vertex of allLineModel and
            // no trailing newline.
            if (allLineModel.getMarkerPoints().size > 0) {
                for (i in 0 until allLineModel.getMarkerPoints().size) {
                    if (i == allLineModel.getMarkerPoints().size - 1) {
                        savelat = allLineModel.getMarkerPoints()[i]!!.position.latitude.toString()
                        savelng =
                            allLineModel.getMarkerPoints()[i]!!.position.longitude.toString()
                        savePoints += savelat + "," + savelng
                    } else {
                        savelat = allLineModel.getMarkerPoints()[i]!!.position.latitude.toString()
                        savelng =
                            allLineModel.getMarkerPoints()[i]!!.position.longitude.toString()
                        savePoints += savelat + "," + savelng + "\n"
                    }


                }

            }
        }
        // Icon names of the current model are appended to savemaker separated by " ,".
        if (allLineModel.getMarkerShapModel().size > 0) {

            for (i in 0 until allLineModel.getMarkerShapModel().size) {
                if (i == allLineModel.getMarkerShapModel().size - 1) {
                    savemaker += allLineModel.getMarkerShapModel()[i].getImageName()

                } else {
                    savemaker += allLineModel.getMarkerShapModel()[i].getImageName() + " ,"
                }

            }
            // Tap models become lines, code 3, in the current colours; two vertices are the
            // minimum for a kept line.
            for (i in 0 until allLineModels.size) {
                allLineModels[i].setMapShap(3)
                allLineModels[i].setColor(drawcolor)
                allLineModels[i].setColorCode(drawcolorCode)

            }
            if (allLineModels.size > 0 && allLineModel.getMarkerPoints().size>=2) {
                midLineModels.addAll(allLineModels)


            }



        }




        // In tap mode with no model the mode stays active; any other mode returns to idle and
        // empties the buffers.
        if(mapShape==3){
            if(allLineModels.size==0){
                Toast.makeText(this, "Require minimum 1 Line Require", Toast.LENGTH_SHORT).show()
            }else {
                savePoints = ""
                listLine.clear()
                polylineLists.clear()
                mapShape = 0
                isLineMarkerDrag = false
                binding!!.fabStop.visibility = View.GONE
                binding!!.fab.visibility = View.VISIBLE
            }

        }else{
            savePoints = ""
            listLine.clear()
            polylineLists.clear()
            gpsLists.clear()
            mapShape = 0
            isLineMarkerDrag = false
            binding!!.fabStop.visibility = View.GONE
            binding!!.fab.visibility = View.VISIBLE

        }
        // Mode 0 is persisted whichever branch ran above; the field mapShape keeps 3 when the tap
        // branch found no model.
        prefrence!!.setMapShape(0)
        totalDistance()
        allLineModels.clear()

    }

    /**
     * mapInitializer
     * initialize map for mapping usecases
     */
    private fun mapInitializer() {
        // Map setup runs in the async ready callback: stored map type 1 to 4 selects normal,
        // satellite, hybrid or terrain, and any other value leaves the default. Marker drag,
        // marker click and map click events are routed to this activity.
        try {
            binding!!.mapView.getMapAsync { mMap: GoogleMap ->
                googleMap = mMap
                if (prefrence!!.mapType == 1) googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_NORMAL else if (prefrence!!.mapType == 2) googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_SATELLITE else if (prefrence!!.mapType == 3) googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_HYBRID else if (prefrence!!.mapType == 4) googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_TERRAIN
                googleMap!!.setOnMarkerDragListener(this)
                googleMap!!.setOnMarkerClickListener(this)
                googleMap!!.setOnMapClickListener(this)
                // The compass image turns by the negative bearing so its arrow keeps pointing
                // north: a bearing of 30 degrees gives a rotation of -30.
                googleMap!!.setOnCameraMoveListener {
                    val cameraPosition = googleMap!!.cameraPosition
                    val currentBearing = cameraPosition.bearing
                    binding!!.imgCompass.rotation = -currentBearing
                }
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {

                    // Updating user current location
                    googleMap!!.isMyLocationEnabled = true
                    // The built-in location button and compass are hidden; the screen has its own
                    // home and compass controls.
                    googleMap!!.uiSettings.isMyLocationButtonEnabled = false
                    googleMap!!.uiSettings.isCompassEnabled = false

                    // Draws the saved records; it runs only when both location permissions are
                    // held.
                    buildGoogleApiClient()
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * freehandDialog
     * Method to show the free hand information dialog
     */
    private fun freehandDialog() {
        // Information dialog for freehand drawing; it cannot be dismissed by back or an outside
        // touch, only by its OK button.
        val dialog = Dialog(this)
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.free_hand_dialog)
        dialog.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            dialog.dismiss()
        }
        dialog.setCancelable(false)
        dialog.show()
    }


    /**
     * resetMapBearing
     * Method to reset the bearing
     */
    private fun resetMapBearing() {
        // Keeps target and zoom and sets bearing 0; tilt is not copied, so the builder's default
        // is used. Nothing happens before the map is ready.
        if (googleMap != null) {
            googleMap!!.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder()
                        .target(googleMap!!.cameraPosition.target)
                        .zoom(googleMap!!.cameraPosition.zoom)
                        .bearing(0f)
                        .build()
                )
            )
        }
    }



    /**
     * checkLocationPermission
     * Method to check the permission of location fetching
     * used to show rationale message and ask again for permission
     */
    fun checkLocationPermission() {
        // Each SDK branch runs the same check: if either fine or coarse location is missing the
        // explanation dialog is shown, and if both are granted nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if ((ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                        != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                        != PackageManager.PERMISSION_GRANTED)
            ) {
                dialogMessage()
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ((ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                        != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                        != PackageManager.PERMISSION_GRANTED)
            ) {
                dialogMessage()
            }
        } else if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            dialogMessage()
        }
    }


    /**
     * dialogMessage
     * Method to show the dialog message when permission for get location not allowed
     * requests the location permissions and enables the gps service flag in preferences
     */
    fun dialogMessage() {
        // The OK button requests both location permissions with request code 0 and turns the GPS
        // preference on at once, so the flag is set when the request is made, whatever the user
        // answers.
        val dialog = Dialog(this, R.style.CustomBottomSheetDialogTheme)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)
        val txtMsgDialog = dialog.findViewById<TextView>(R.id.txtMsgDialog)
        txtMsgDialog.text = resources.getString(R.string.gps_message)
        val txtMsgDialogOk = dialog.findViewById<Button>(R.id.txtMsgDialogOk)
        txtMsgDialogOk.setOnClickListener {
            dialog.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ActivityCompat.requestPermissions(
                    this@PreviewActivity,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    MY_PERMISSIONS_REQUEST_LOCATION
                )
                prefrence!!.gpsServiceEnable = true
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(
                    this@PreviewActivity,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    MY_PERMISSIONS_REQUEST_LOCATION
                )
                prefrence!!.gpsServiceEnable = true
            } else {
                ActivityCompat.requestPermissions(
                    this@PreviewActivity, arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    MY_PERMISSIONS_REQUEST_LOCATION
                )
                prefrence!!.gpsServiceEnable = true
            }
        }
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * isLocationEnabled
     * Method to get check location status
     */
    private fun isLocationEnabled(): Boolean {
        // Only the GPS provider is checked, so location served by the network provider alone
        // counts as off here.
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        return locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }


    /**
     * locationEnableDialog
     * Method to show dialog for enabling location
     */
    fun locationEnableDialog() {
        // Cancelable prompt whose button opens the system location settings screen.
        val dialog = Dialog(this, R.style.CustomBottomSheetDialogTheme)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)
        val txtMsgDialog = dialog.findViewById<TextView>(R.id.txtMsgDialog)
        txtMsgDialog.text = resources.getString(R.string.please_allow_location)
        val dialogBtn = dialog.findViewById<TextView>(R.id.txtMsgDialogOk)
        dialogBtn.setOnClickListener { v: View? ->
            dialog.dismiss()
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * drawLine
     * Method for drawing line for selected data in map
     *
     * @param listLineTemp List of Latlng for drawing
     * @param selectedLine Selected line
     * @param measureType  type choosed for measuring
     * @param drawColor    line or area color Choosed
     */
    override fun drawLine(
        listLineTemp: ArrayList<LatLng>,
        selectedLine: Int,
        measureType: String,
        drawColor: String
    ) {
        // Also a ServiceCallbacks method. Adds the points as a width 8 polyline in the given
        // colour and wraps it in a new AllLineModel appended to midLineModels; allLineModel then
        // points at that model, which setIcon and buildGoogleApiClient fill with marker data
        // afterwards. measureType must be numeric text, or toInt throws after the polyline was
        // added and the outer catch only logs.
        try {
            // Create polyline options with existing vectors
            val options = PolylineOptions().addAll(listLineTemp)
            val polyline = googleMap!!.addPolyline(options)
            polyline.color = Color.parseColor(drawColor)
            polyline.width = 8f
            allLineModel = AllLineModel()
            allLineModel!!.polyline = polyline
            allLineModel!!.color = drawColor
            allLineModel!!.mapShap = measureType.toInt()
            midLineModels.add(allLineModel!!)
            try {
                // Moving the camera to bounds can throw before the map view has been laid out; the
                // inner catch keeps the polyline and its model in place.
                val builder = LatLngBounds.Builder()
                for (point in listLineTemp) {
                    builder.include(point)
                }
                val padding = 80 // Padding in pixels
                val bounds = builder.build()
                googleMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // zoomRoute fits the same points again with the same padding.
            zoomRoute(listLineTemp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * drawAreaPreview
     * Method for drawing the area of the given lat lng points in map
     *
     * @param listLineTemp List of Latlng for drawing
     * @param selectedLine Selected line
     * @param measureType  type choosed for measuring
     * @param drawColor    line or area color Choosed
     */
    override fun drawAreaPreview(
        listLineTemp: ArrayList<LatLng>,
        selectedLine: Int,
        measureType: String,
        drawColor: String
    ) {
        // Polygon counterpart of drawLine: the stroke comes from drawColor at width 8, the fill is
        // that colour at alpha 128, and the new model becomes allLineModel and is appended to
        // midLineModels.
        try {
            // Create polygon options with existing vectors
            val options = PolygonOptions().addAll(listLineTemp)
            val polygon = googleMap!!.addPolygon(options)
            polygon.strokeColor = Color.parseColor(drawColor)
            polygon.fillColor = Color.argb(
                128,
                Color.red(polygon.strokeColor),
                Color.green(polygon.strokeColor),
                Color.blue(polygon.strokeColor)
            )
            polygon.strokeWidth = 8f
            allLineModel = AllLineModel()
            allLineModel!!.polygon = polygon
            allLineModel!!.color = drawColor
            allLineModel!!.mapShap = measureType.toInt()
            midLineModels.add(allLineModel!!)
            try {
                val builder = LatLngBounds.Builder()
                for (point in listLineTemp) {
                    builder.include(point)
                }
                val padding = 80 // Padding in pixels
                val bounds = builder.build()
                googleMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            zoomRoute(listLineTemp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Adds one vertex marker per point and, when distances are shown, flat rotated text labels.
     * The icon is picked by substring, so order matters: "icdot" also contains "dot", hence icdot
     * is tested first and "dot" last. A name that matches nothing, or a missing name, leaves that
     * point without a marker while the name index still advances.
     */
    fun drawMarker(
        listLineTemp: ArrayList<LatLng>, selectedLine: Int,
        measureType: String,
        drawColor: String, iconNameList: List<String>, isDistance: String
    ) {

        try {
            // selectedLine here is a record's lineIndex, used as a position in midLineModels.
            val selectedModel = midLineModels!!.getOrNull(selectedLine)

            saveSelectedLine = selectedLine
            var index = 0
            for (lineTemp in listLineTemp) {
                var drawable: BitmapDrawable? = null
                // Names pair with points by position; a point past the end of the name list gets
                // an empty name and therefore no marker.
                val iconName = iconNameList.getOrNull(index)?: ""
                index++
                if (iconName.contains("icdot")) {
                    drawable = resources.getDrawable(R.drawable.icdot) as BitmapDrawable
                } else if (iconName.contains("rectangle")) {
                    drawable = resources.getDrawable(R.drawable.rectangle) as BitmapDrawable
                } else if (iconName.contains("carbon_location")) {
                    drawable = resources.getDrawable(R.drawable.carbon_location) as BitmapDrawable
                } else if (iconName.contains("polygon")) {
                    drawable = resources.getDrawable(R.drawable.polygon) as BitmapDrawable
                } else if (iconName.contains("round")) {
                    drawable = resources.getDrawable(R.drawable.round) as BitmapDrawable
                } else if (iconName.contains("tabler_location")) {
                    drawable = resources.getDrawable(R.drawable.tabler_location) as BitmapDrawable
                } else if (iconName.contains("mingcute_location")) {
                    drawable = resources.getDrawable(R.drawable.mingcute_location) as BitmapDrawable
                } else if (iconName.contains("teeny_location")) {
                    drawable = resources.getDrawable(R.drawable.teeny_location) as BitmapDrawable
                } else if (iconName.contains("dot")) {
                    drawable = resources.getDrawable(R.drawable.dot) as BitmapDrawable
                }

                if (drawable != null) {
                    // setIcon adds the scaled marker to allLineModel, the model drawLine or
                    // drawAreaPreview has just created.
                    setIcon(drawable, lineTemp, selectedLine, isDistance)
                }
            }
            if (prefrence!!.showDistance) {
                if (isDistance == "Distance") {
                    // Get distances to display on the map lines
                    val midpoints = getPolylineMidpoints(listLineTemp, isDistance)

                    // One total is computed for the whole line and drawn into one bitmap, so every
                    // segment label shows the full line length.
                    val distance =
                        Utils.getLineDistance(listLineTemp, prefrence!!.measureTypeDistance()!!.toInt())
                    val bitmap = textAsBitmap(distance)

                    for (point in midpoints) {
                        // A midpoint equal to a vertex means two consecutive points coincide, e.g.
                        // A,A gives midpoint A; no label is placed for such a zero-length segment.
                        val isOffVertex = listLineTemp.none {
                            it.latitude == point.latitude && it.longitude == point.longitude
                        }
                        if (isOffVertex) {
                            // indexOf returns the first equal midpoint, whose index is the segment
                            // start used for the heading.
                            var index = midpoints.indexOf(point)
                            var rotation = SphericalUtil.computeHeading(
                                listLineTemp[index],
                                listLineTemp[index + 1]
                            ).toFloat()
                            // Heading is degrees from north in -180..180; shifting it 90 towards
                            // zero keeps the flat label readable along the segment. Eastward 90
                            // and westward -90 both become 0, so the text lies horizontal and
                            // never upside down; northward 0 becomes -90.
                            if (rotation < 0) {
                                rotation += 90f
                            } else {
                                rotation -= 90f
                            }
                            val labelMarker = googleMap?.addMarker(
                                MarkerOptions().position(point).flat(true)

                                    .rotation(rotation).anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            )
                            selectedModel?.distMarkerList?.add(labelMarker!!)


                        }
                    }

                    // The same text goes to both the current display and the total display.
                    if (prefrence!!.measureTypeDistance()!!.isNotEmpty()) {
                        setCalculation(distance!!)
                        setTotalCalculation(distance)

                    }
                } else if (isDistance == "Area") {

                    // Area labels cover every edge including the closing one: with three vertices
                    // the edges are 0-1, 1-2 and 2-0.
                    for (p in 0 until listLineTemp.size) {
                        val vertex = listLineTemp[p]
                        val nextVertex = if (p == listLineTemp.size - 1) {
                            listLineTemp[0]
                        } else {
                            listLineTemp[p + 1]
                        }

                        val pointMid = LatLng(
                            (vertex.latitude + nextVertex.latitude) / 2,
                            (vertex.longitude + nextVertex.longitude) / 2
                        )

                        // The text comes from getAreaLineDistance over all vertices, so every edge
                        // label shows the same value; it is recomputed on each pass.
                        val distance =
                            Utils.getAreaLineDistance(
                                listLineTemp,
                                prefrence!!.measureTypeArea()!!.toInt()
                            )
                        val bitmap = textAsBitmap(distance)

                        var heading = SphericalUtil.computeHeading(
                            vertex, nextVertex
                        ).toFloat()
                        val rotation = if (heading < 0) {
                            (heading + 90f)
                        } else {
                            (heading - 90f)
                        }
                        val isOffVertex = listLineTemp.none {
                            it.latitude == pointMid.latitude && it.longitude == pointMid.longitude
                        }
                        if (isOffVertex) {
                            val labelMarker = googleMap?.addMarker(
                                MarkerOptions().position(pointMid).flat(true)
                                    .rotation(rotation)
                                    .anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            )
                            selectedModel?.distMarkerList?.add(labelMarker!!)


                        }

                        // The displays are rewritten on every edge pass with that same text.
                        if (prefrence!!.measureTypeArea()!!.isNotEmpty()) {
                            setCalculation(distance!!)
                            setTotalCalculation(distance)
                        }
                    }


                }

            }
            // selectedModel is null when selectedLine is outside midLineModels. This line then
            // throws after the markers are already on the map.
            selectedModel!!.lineId = concatenatedLineIndexes
            Log.d(
                "lineModel",
                "lineModel : $concatenatedLineIndexes  ${selectedModel.lineId}"
            )
            try {
                val builder = LatLngBounds.Builder()
                for (latLng in listLineTemp) {
                    builder.include(latLng)
                }

                googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            zoomRoute(listLineTemp)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Maps a stored icon name to its drawable by exact match, unlike the substring test in
     * drawMarker; anything else, including a name with spaces or a text holding several names,
     * falls back to icdot.
     */
    private fun getIconDrawable(iconName: String): Int {
        return when (iconName) {
            "polygon" -> R.drawable.polygon
            "dot" -> R.drawable.dot
            "icdot" -> R.drawable.icdot
            "round" -> R.drawable.round
            "rectangle" -> R.drawable.rectangle
            "tabler_location" -> R.drawable.tabler_location
            "mingcute_location" -> R.drawable.mingcute_location
            "teeny_location" -> R.drawable.teeny_location
            "carbon_location" -> R.drawable.carbon_location
            else -> R.drawable.icdot // Fallback drawable
        }
    }

    /**
     * Scales the icon to 90 by 90 px without filtering, adds a draggable centred marker, tags it
     * with its own id and appends it to allLineModel.markerPoints; deleteMarker later finds
     * vertices by that tag.
     */
    private fun setIcon(
        bitmapdraw: BitmapDrawable,
        position: LatLng,
        selectedLine: Int,
        isDistance: String
    ) {

        val iconBitmap = bitmapdraw.bitmap
        val smallMarker = Bitmap.createScaledBitmap(iconBitmap, width, height, false)
        val markerOptions =
            MarkerOptions().position(position)
                .anchor(0.5f, 0.5f).icon(
                    BitmapDescriptorFactory.fromBitmap(
                        smallMarker
                    )
                ).draggable(true)
        val marker = googleMap?.addMarker(markerOptions)
        if (marker != null) {
            val selectedModel = allLineModels!!.getOrNull(selectedLine)
            marker.tag = marker.id
            allLineModel!!.markerPoints.add(marker)
            Log.d("markerPointadd", "markerPoints size : ${allLineModel!!.markerPoints.size}")
        }

    }


    /**
     * Calculate midpoints for polyline or centroid for polygon.
     *
     * @param points List of points representing the polyline or polygon vertices.
     * @return The segment midpoints of a polyline, or the single centroid of a polygon.
     */
    fun getPolylineMidpoints(points: List<LatLng>, isDistance: String): List<LatLng> {
        // Both kinds reject an empty list with IllegalArgumentException before anything is
        // computed.
        if (points.isEmpty()) {
            throw IllegalArgumentException("Points list cannot be empty.")
        }

        // Only the two type texts pass; anything else fails require with IllegalArgumentException.
        require(listOf("Area", "Distance").contains(isDistance)) {
            "Invalid isDistance value. Must be '0' or '1'."
        }

        val midpoints = mutableListOf<LatLng>()

        if (isDistance == "Distance") {
            // Calculate midpoints for a polyline
            if (points.size < 2) {
                throw IllegalArgumentException("At least two points are required to calculate midpoints for a polyline.")
            }

            // Midpoints are plain averages of latitude and longitude, not points on the great
            // circle: (0,0) and (2,4) give (1,2), and n points give n-1 midpoints.
            for (i in 0 until points.size - 1) {
                val start = points[i]
                val end = points[i + 1]
                midpoints.add(LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2))
            }
        }

        // Areas yield a single centroid instead of per-edge midpoints.
        if (isDistance == "Area") {
            // Calculate centroid for a polygon
            val centroid = calculatePolygonCentroid(points)
            return listOf(centroid)
        }

        return midpoints
    }

    /**
     * Calculate the centroid of a polygon.
     *
     * @param vertices List of points representing the polygon vertices.
     * @return LatLng representing the polygon centroid.
     */
    private fun calculatePolygonCentroid(vertices: List<LatLng>): LatLng {
        // Plain average of the vertices, not the area-weighted centroid: (0,0), (0,2) and (2,0)
        // give about (0.667, 0.667), and a closing vertex repeated at the end counts twice.
        require(vertices.isNotEmpty()) { "Vertices list cannot be empty." }

        var latSum = 0.0
        var lngSum = 0.0

        for (vertex in vertices) {
            latSum += vertex.latitude
            lngSum += vertex.longitude
        }

        val count = vertices.size
        return LatLng(latSum / count, lngSum / count)
    }



    /**
     * Draws every saved record of pointID, lines through handleDistanceShape and areas through
     * handleAreaShape, after resetting the colour from the stored default, or "#000000" when none
     * is stored. isFabStop is set false so a later saveDialog updates these records instead of
     * inserting. Synchronized locks on the activity instance.
     */
    @Synchronized
    protected fun buildGoogleApiClient() {
        val lineColor: String = prefrence?.defaultLineColor ?: "#000000"
        val colorCode: Int = Color.parseColor(lineColor)

        this.drawcolor = String.format("#%06x", colorCode)
        this.drawcolorCode = colorCode
        this.isFabStop = false
        binding.imgColorPickerForLine.setColorFilter(this.drawcolorCode)

        val allDistanceList = ArrayList<LatLng>()
        val allAreaList = ArrayList<LatLng>()

        for (i in pointsModel.indices) {
            points = pointsModel[i].points
            drawColorPreview = pointsModel[i].color
            mapCurrentShape = pointsModel[i].isDistance

            // A comma goes before every index but the first, so the text never starts with one.
            if (this.concatenatedLineIndexes.isNotEmpty()) {
                concatenatedLineIndexes += ","
            }

            // Append the current item's lineIndex to the string
            concatenatedLineIndexes += pointsModel[i].lineIndex

            // measureType must be numeric text; toInt throws otherwise and nothing in this method
            // catches it.
            val shapeSelected = pointsModel[i].measureType.toInt()

            // "1.5,2.5\n3.5,4.5\n" is trimmed, split into two lines and gives two points; a line
            // with fewer than two comma parts is skipped, and a non-numeric part throws out of the
            // method.
            var locationPoints = points.trim().split("\n")
            listDistance.clear()
            // Each line holds "lat,lng"; lines with fewer than two parts are skipped
            for (point in locationPoints) {
                var parts = point.trim().split(",")
                if (parts.size >= 2) {
                    val lat = parts[0].toDouble()
                    val lng = parts[1].toDouble()
                    listDistance.add(LatLng(lat, lng))
                }
            }

            iconName = pointsModel[i].iconname

            // A record's icon text such as "icdot ,round ," yields the names "icdot" and "round"
            // once split on " ," and filtered.
            listIcon = if (iconName.isNotEmpty()) {
                iconName.trim().split("\n")
            } else {
                emptyList() // If iconName is empty, use an empty list
            }

            iconnameList = listIcon
                .flatMap { imageName ->
                    imageName.trim().split(" ,".toRegex()).filter { it.isNotEmpty() }
                }

            // Records whose type is neither text are skipped and draw nothing.
            when (mapCurrentShape) {
                "Distance" -> {
                    shapeTypes.add("Distance")
                    allDistanceList.addAll(listDistance)
                    // drawLine inside this call replaces allLineModel with this record's model, so
                    // the shape entries added below land on that model.
                    handleDistanceShape(pointsModel[i].lineIndex, shapeSelected.toString(),
                        drawColorPreview, iconName, iconnameList
                    )
                    // allDistanceList accumulates every Distance record so far, so a later
                    // record's model also receives entries for the earlier records' points: 3
                    // points then 2 points give the second model 5 entries. Names are taken by
                    // position from this record's list.
                    for ((index, latLng) in allDistanceList.withIndex()) {
                        val markerShapeModel = MarkerShapeModel()
                        markerShapeModel.lati = latLng.latitude
                        markerShapeModel.longi = latLng.longitude
                        // getIconDrawable is given the whole raw icon text of the record.
                        markerShapeModel.image = getIconDrawable(iconName)  // Convert icon name to drawable
                        markerShapeModel.imageName = iconnameList.getOrNull(index) ?: ""
                        markerShapeModel.mapShape = shapeSelected
                        Log.d("imageName",
                            "imageName : " + markerShapeModel.imageName
                        )
                        allLineModel!!.markerShapModel.add(markerShapeModel)
                    }
                    Log.d("handleDistanceShape",
                        "handleDistanceShape : " + iconName + "  shape : " + pointsModel[i].measureType
                    )
                }
                "Area" -> {
                    shapeTypes.add("Area")
                    allAreaList.addAll(listDistance)
                    handleAreaShape(pointsModel[i].lineIndex, shapeSelected.toString(), drawColorPreview, iconName, iconnameList)
                    // Same accumulation for areas through allAreaList.
                    for ((index, latLng) in allAreaList.withIndex()) {
                        val markerShapeModel = MarkerShapeModel()
                        markerShapeModel.lati = latLng.latitude
                        markerShapeModel.longi = latLng.longitude
                        markerShapeModel.image = getIconDrawable(iconName)  // Convert icon name to drawable
                        markerShapeModel.imageName = iconnameList.getOrNull(index) ?: ""
                        markerShapeModel.mapShape = shapeSelected
                        allLineModel!!.markerShapModel.add(markerShapeModel)
                    }
                    Log.d("handleDistanceShape",
                        "handleAreaShape : " + iconName + "  shape : " + pointsModel[i].measureType)
                }
            }
        }
    }

    /**
     * Without icon text no vertex markers are made, so the model has no markerPoints and the
     * spinner and totals fall back to the polyline's own points.
     */
    private fun handleDistanceShape(lineValue: Int, shapeSelectedString: String, color: String, iconName: String, iconnameList: List<String>) {
        drawLine(listDistance, lineValue, shapeSelectedString, color)
        if (iconName.isNotEmpty()) {
            drawMarker(listDistance, lineValue, shapeSelectedString, color, iconnameList, "Distance")
        }

    }

    /**
     * Area counterpart of handleDistanceShape; without icon text the model keeps only its polygon.
     */
    private fun handleAreaShape(lineValue: Int, shapeSelectedString: String, color: String, iconName: String, iconnameList: List<String>) {
        drawAreaPreview(listDistance, lineValue, shapeSelectedString, color)
        if (iconName.isNotEmpty()) {
            drawMarker(listDistance, lineValue, shapeSelectedString, color, iconnameList, "Area")
        }
    }


    /**
     * Fits the camera to all points with 80 px padding. An empty list makes the bounds builder
     * throw, which the inner catch logs; a null list throws at the !! and the outer catch logs it.
     * Nothing happens before the map is ready.
     */
    fun zoomRoute(listAreaTemp: ArrayList<LatLng>?) {
        try {
            if (googleMap != null) {
                val builder = LatLngBounds.Builder()
                for (item in listAreaTemp!!) {
                    builder.include(item)
                }
                try {
                    val bounds = builder.build()
                    googleMap!!.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            bounds,
                            80 //bounds padding
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Splits "value#unit" text: the value goes to txtDistanceType and the unit to txtDistanceName
     * after "Distance ", so "12.34#km" shows "12.34" and "Distance km". Without '#' only the value
     * is written and the unit lookup throws, which the catch logs. An empty string yields no parts
     * and changes nothing.
     */
    fun setCalculation(distance: String) {
        try {
            val calculationParts = distance.split(Regex("#"))
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

            if (calculationParts.isNotEmpty()) {
                binding!!.txtDistanceType.text = calculationParts[0]


                // if I draw area  then
                if((this.mapCurrentShape.equals("Area")) || (isAreaSelected) || shapeTypes.contains("Area")){

                    binding!!.txtDistanceName.text = "Distance "+calculationParts[1]

                }

                // if I draw line r distance then

                if((this.mapCurrentShape.equals("Distance")) || (isDistanceSelected) || shapeTypes.contains("Distance")){
                    binding!!.txtDistanceName.text ="Distance "+calculationParts[1]

                }


            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setTotalCalculation(distance: String){
        // "12.3#m" shows "Line: 12.3 m" and "Area: 12.3 square m"; when shapeTypes holds both
        // kinds both labels get the same numbers. Text with more than one '#', such as "a#b#c", is
        // used whole with an empty unit. runOnUiThread lets callers off the main thread use this;
        // on the main thread it runs at once.
        try {
            // "value#unit"; without a separator the whole text is the value
            val (distanceValue, distanceUnit) = if (distance.contains('#')) {
                distance.split('#').map { it.trim() }.takeIf { it.size == 2 } ?: listOf(distance, "")
            } else {
                listOf(distance.trim(), "")
            }


            // for calulation total distance for line
            if((this.shapeTypes.contains("Distance")) || (this.mapCurrentShape.equals("Distance"))){

                val linetext = binding?.txtTotalLineDistance
                if (linetext != null) {
                    runOnUiThread {
                        linetext.text = "Line: "+distanceValue+" "+distanceUnit
                    }
                }

            }


            // for caluate total distance for area
            if((this.shapeTypes.contains("Area")) || (this.mapCurrentShape.equals("Area"))){

                val areatext = binding?.txtTotalAreaDistance
                if (areatext != null) {
                    runOnUiThread {
                        areatext.text = "Area: "+distanceValue+" square "+distanceUnit
                    }
                }

            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Tap handler for line mode 3. The segment from the newest model's last vertex to the tap is
     * measured, and with distances shown a flat label with that segment's text goes at its plain
     * midpoint. A shape entry is then recorded and drawLineNew adds the vertex. Every path returns
     * Unit and the caller ignores it.
     */
    private fun addLine(latLng: LatLng): Any {
        return try {
            if (allLineModel != null) {
                val options = MarkerOptions().apply {
                    position(latLng)
                    zIndex(50f)
                    anchor(0.5f, 0.5f)
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.icdot))
                    title(latLng.toString())
                }
                var dist = 0.0
                var lati = 0.0
                var longi = 0.0

                if (allLineModels.isNotEmpty() && allLineModels.last().markerPoints.isNotEmpty()) {
                    val lineDistList = ArrayList<LatLng>()

                    lati =
                        allLineModels.last().markerPoints.last().position.latitude
                    longi =
                        allLineModels.last().markerPoints.last().position.longitude
                    // calculationByDistance returns kilometres; drawLineNew compares it against
                    // its minimum spacing.
                    dist = calculationByDistance(
                        LatLng(lati, longi),
                        LatLng(latLng.latitude, latLng.longitude)
                    )

                    lineDistList.addAll(
                        listOf(
                            LatLng(lati, longi),
                            latLng
                        )
                    )

                    val midPoint = LatLng(
                        (latLng.latitude + lati) / 2,
                        (latLng.longitude + longi) / 2
                    )

                    val lineDist =
                        Utils.getLineDistance(lineDistList, prefrence!!.measureTypeDistance()!!.toInt())

                    if (prefrence!!.showDistance) {
                        val bearing =
                            SphericalUtil.computeHeading(lineDistList[0], lineDistList[1]).toFloat()
                        val rotation = if (bearing < 0) bearing + 90 else bearing - 90

                        val marker = googleMap!!.addMarker(
                            MarkerOptions()
                                .position(midPoint)
                                .flat(true)
                                .rotation(rotation)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(lineDist)!!))
                        )

                        marker!!.title = if (lineDist.trim { it <= ' ' }.isNotEmpty()) lineDist else ""
                        allLineModel!!.distMarkerList.add(marker)
                    }
                }

                // The entry uses icdot and mapShape 3, the value onMarkerClick checks before
                // opening the shape sheet for line vertices.
                allLineModel!!.markerShapModel.add(
                    MarkerShapeModel().apply {
                        this.lati = lati
                        this.longi = longi
                        image = R.drawable.icdot
                        imageName = "icdot"
                        mapShape = 3
                    }
                )

                // The first tap of a session creates the model, registers it in allLineModels and
                // midLineModels and clears isNewLine; later taps extend the newest model in
                // allLineModels.
                if (isNewLine) {
                    drawLineNew(allLineModel!!, options, dist)
                    allLineModels.add(allLineModel!!)
                    midLineModels.add(allLineModel!!)
                    isNewLine = false
                } else {
                    drawLineNew(allLineModels[allLineModels.size - 1], options, dist)
                }
                Unit
            } else {
                allLineModel!!.markerShapModel.add(
                    MarkerShapeModel().apply {
                        lati = 0.0
                        longi = 0.0
                        image = R.drawable.icdot
                        imageName = "icdot"
                        mapShape = 3
                    }
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Unit
        }
    }


    /**
     * Adds the vertex marker, rebuilds the model's polyline from all its vertices and shows the
     * running total. The first vertex of a new line is always added; later ones only when more
     * than 0.007 km, 7 m, from the previous vertex, so a tap 5 m away adds no vertex.
     */
    private fun drawLineNew(lineModel: AllLineModel, markerOption: MarkerOptions, distance: Double) {
        val lineDistList = ArrayList<LatLng>()
        if (isNewLine) {
            lineModel.markerPoints.clear()
            lineModel.distMarkerList.clear()
            val marker = googleMap!!.addMarker(markerOption.draggable(true))
            marker!!.tag = marker.id
            marker.title = markerOption.position.toString()
            lineModel.markerPoints.add(marker)
        } else {
            if (distance > 0.007){
                val marker = googleMap!!.addMarker(markerOption.draggable(true))
                marker!!.tag = marker.id
                marker.title = markerOption.position.toString()
                lineModel.markerPoints.add(marker)
            }
        }
        // The old polyline is removed and rebuilt because the vertex list changed; with a single
        // vertex no polyline is drawn.
        if (lineModel.polyline != null) {
            lineModel.polyline!!.remove()
        }

        for (i in 0 until lineModel.markerPoints.size) {
            lineDistList.add((lineModel.markerPoints[i]).position)
        }
        if (lineModel.markerPoints.size >= 2) {
            val options = PolylineOptions()
            options.addAll(lineDistList)
                .color(drawcolorCode)
                .zIndex(50f)
                .width(lineModel.lineWidth)
            lineModel.polyline = googleMap!!.addPolyline(options)
        }
        // The total collects the vertices of every model in allLineModels and then those of
        // lineModel, and measures them with the distance unit.
        lineDistList.clear()
        for (dd in allLineModels.indices) {
            for (i in 0 until allLineModels[dd].markerPoints.size) {
                lineDistList.add((allLineModels[dd].markerPoints[i]).position)
            }
        }

        for (i in 0 until lineModel.markerPoints.size) {
            lineDistList.add((lineModel.markerPoints[i]).position)
        }
        val lineDistance = Utils.getLineDistance(lineDistList, prefrence!!.measureTypeDistance()!!.toInt())
        setCalculation(lineDistance)
        textAsBitmap(lineDistance)
    }



    /**
     * Tap handler for area mode 1, shaped like addLine but with area-unit edge labels. With
     * distances shown, the first edge gets one label; when the third vertex arrives the newest
     * model has exactly two vertices and an extra label is added at the same midpoint, which
     * drawNewArea then moves to the closing edge; after that drawNewArea swaps labels so the
     * closing one stays last.
     */
    private fun addArea(latLng: LatLng) {
        try {
            if (allLineModel != null) {
                val markerOptions = MarkerOptions()
                markerOptions.position(latLng).zIndex(50f).anchor(0.5f, 0.5f)

                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icdot))
                markerOptions.title(latLng.toString())

                val distance: Double
                if (allLineModels.size - 1 >= 0 && allLineModels[allLineModels.size - 1].markerPoints.size > 0) {

                    val edgePoints: ArrayList<LatLng> = ArrayList()

                    val prevLat =
                        allLineModels[allLineModels.size - 1].markerPoints[allLineModels[allLineModels.size - 1].markerPoints.size - 1].position.latitude
                    val prevLng =
                        allLineModels[allLineModels.size - 1].markerPoints[allLineModels[allLineModels.size - 1].markerPoints.size - 1].position.longitude
                    distance = calculationByDistance(
                        LatLng(prevLat, prevLng),
                        LatLng(latLng.latitude, latLng.longitude)
                    )
                    edgePoints.add(LatLng(prevLat, prevLng))
                    edgePoints.add(latLng)

                    val midLat =
                        (prevLat + latLng.latitude) / 2
                    val midLng =
                        (prevLng + latLng.longitude) / 2

                    val midPoint =
                        LatLng(midLat, midLng)

                    val edgeDistance = Utils.getAreaLineDistance(edgePoints, prefrence!!.measureTypeArea()!!.toInt())

                    val heading: Float
                    // The edge heading is turned into a label rotation with the same plus-or-minus
                    // 90 rule as in drawMarker.
                    var rotation: Float =
                        SphericalUtil.computeHeading(
                            edgePoints[0],
                            edgePoints[1]
                        ).toFloat()

                    rotation = if (rotation < 0) {
                        rotation + 90
                    } else {
                        rotation - 90
                    }

                    if(prefrence!!.showDistance){
                        heading =
                            SphericalUtil.computeHeading(
                                edgePoints[0],
                                edgePoints[1]
                            ).toFloat()

                        rotation = if (heading < 0) {
                            heading + 90
                        } else {
                            heading - 90
                                }

                         var distanceMarker = googleMap!!.addMarker(
                            MarkerOptions()
                                .position(midPoint)
                                .flat(true)
                                .rotation(rotation)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(edgeDistance)!!))
                        )

                        if (edgeDistance.trim { it <= ' ' }.isNotEmpty()) {
                            distanceMarker!!.title = edgeDistance
                        } else {
                            distanceMarker!!.title = ""
                        }
                        allLineModel!!.distMarkerList.add(distanceMarker!!)
                        // This extra label is the one drawNewArea repositions onto the closing
                        // edge once it sees three vertices.
                        if(allLineModels[allLineModels.size - 1].markerPoints.size == 2){
                            val distanceMarkerOne = googleMap!!.addMarker(
                                MarkerOptions()
                                    .position(midPoint)
                                    .flat(true)
                                    .rotation(rotation)
                                    .anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(edgeDistance)!!))
                            )

                            allLineModel!!.distMarkerList.add(distanceMarkerOne!!)
                        }
                            }else{
                        // With distances hidden a label is still created for the edge, but no
                        // extra closing label is added.
                        var distanceMarker = googleMap!!.addMarker(
                            MarkerOptions()
                                .position(midPoint)
                                .flat(true)
                                .rotation(rotation)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(edgeDistance)!!))
                        )
                        if (edgeDistance.trim { it <= ' ' }.isNotEmpty()) {
                            distanceMarker!!.title = edgeDistance
                        } else {
                            distanceMarker!!.title = ""
                        }

                        allLineModel!!.distMarkerList.add(distanceMarker!!)
                    }

                } else {
                    distance = 0.0
                }

                // The entry stores the tap position, icdot and mapShape 1, the value onMarkerClick
                // checks in area mode.
                val markerShapeModel: MarkerShapeModel = MarkerShapeModel()
                markerShapeModel.lati = latLng.latitude
                markerShapeModel.longi = latLng.longitude
                markerShapeModel.setImage(R.drawable.icdot)
                markerShapeModel.setImageName("icdot")
                markerShapeModel.mapShape = 1
                allLineModel!!.markerShapModel!!.add(markerShapeModel)

                if (isNewLine) {
                    drawNewArea(allLineModel!!,markerOptions, distance)
                    allLineModels.add(allLineModel!!)
                    midLineModels.add(allLineModel!!)
                    isNewLine = false
                } else {
                    drawNewArea(allLineModels[allLineModels.size - 1],markerOptions, distance)
                }
            } else {
                val markerShapeModel: MarkerShapeModel = MarkerShapeModel()
                markerShapeModel.lati = latLng.latitude
                markerShapeModel.longi = latLng.longitude
                markerShapeModel.setImage(R.drawable.icdot)
                markerShapeModel.setImageName("icdot")
                markerShapeModel.mapShape = 1
                allLineModel!!.markerShapModel!!.add(markerShapeModel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Adds the vertex with the same 7 m rule as drawLineNew, redraws the polygon from at least two
     * vertices with stroke 5 and an alpha 128 fill, then relabels the closing edge and the newest
     * edge. Edge positions are read from allLineModels[0], the first model of the session.
     */
    private fun drawNewArea(areaModel: AllLineModel, markerOptions: MarkerOptions, distance: Double) {
        if (isNewLine) {
            areaModel!!.markerPoints.clear()
            areaModel!!.distMarkerList.clear()
            val marker = googleMap!!.addMarker(markerOptions!!.draggable(true)!!)
            marker!!.tag = marker.id
            marker.title = markerOptions!!.position.toString()
            areaModel!!.markerPoints.add(marker!!)
        } else if (distance > 0.007) {
            // Points too close to the previous one get no new vertex marker
            val marker = googleMap!!.addMarker(markerOptions!!.draggable(true)!!)
            marker!!.tag = marker.id
            marker!!.title = markerOptions!!.position.toString()
            areaModel!!.markerPoints.add(marker)
        }

        if (areaModel!!.polygon != null) {
            areaModel!!.polygon!!.remove()
        }

        val vertexPositions: ArrayList<LatLng> = ArrayList()
        val markerPoints = areaModel!!.markerPoints
        var i = 0
        val len = markerPoints.size
        while (i < len) {
            vertexPositions.add(areaModel!!.markerPoints[i].position)
            i++
        }
        if (areaModel!!.markerPoints.size >= 2) {
            val options = PolygonOptions()
                .addAll(vertexPositions)
                .fillColor(
                    Color.argb(
                        128,
                        Color.red(drawcolorCode),
                        Color.green(drawcolorCode),
                        Color.blue(drawcolorCode)
                    )
                )
                .strokeColor(drawcolorCode)
                .strokeWidth(5f)
            areaModel!!.polygon = googleMap!!.addPolygon(options)
        }
        // With three vertices the last label, the extra one from addArea, moves to the closing
        // edge from last to first, and the total shows that edge's text. For A, B, C the labels
        // end as AB, BC, CA.
        if (areaModel!!.markerPoints.size == 3) {

            val closingEdgePoints: ArrayList<LatLng> = ArrayList()

            val firstLat =
                allLineModels[0].markerPoints[0].position.latitude
            val firstLng =
                allLineModels[0].markerPoints[0].position.longitude

            val lastLat =
                allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1].position.latitude
            val lastLng =
                allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1].position.longitude

            calculationByDistance(
                LatLng(lastLat, lastLng),
                LatLng(firstLat, firstLng)
            )
            closingEdgePoints.add(LatLng(lastLat, lastLng))
            closingEdgePoints.add(LatLng(firstLat, firstLng))

            val midLat =
                (lastLat + firstLat) / 2
            val midLng =
                (lastLng + firstLng) / 2

            val closingMidPoint =
                LatLng(midLat, midLng)

            val closingEdgeDistance = Utils.getAreaLineDistance(closingEdgePoints, prefrence!!.measureTypeArea()!!.toInt())
            setTotalCalculation(closingEdgeDistance)

            var rotation: Float =
                SphericalUtil.computeHeading(
                    closingEdgePoints[0], closingEdgePoints[1]
                ).toFloat()

            rotation = if (rotation < 0) {
                rotation + 90
            } else {
                rotation - 90
            }

            val marker = areaModel!!.distMarkerList.get(areaModel!!.distMarkerList.size - 1)
            marker.position = closingMidPoint
            marker.rotation = rotation
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(closingEdgeDistance)!!))

            if (closingEdgeDistance.trim { it <= ' ' }.isNotEmpty()) {
                marker.title = closingEdgeDistance
            } else {
                marker.title = ""
            }
            areaModel!!.distMarkerList.set(areaModel!!.distMarkerList.size - 1, marker)

        } else if (areaModel!!.markerPoints.size > 3) {

            // With more vertices the last label moves to the new closing edge, and the one before
            // it, which marked the previous closing edge, moves onto the newest edge: for A, B, C,
            // D the list AB, BC, CA, CD becomes AB, BC, CD, DA.
            val closingEdgePoints: ArrayList<LatLng> = ArrayList()

            val firstLat =
                allLineModels[0].markerPoints[0].position.latitude
            val firstLng =
                allLineModels[0].markerPoints[0].position.longitude

            val lastLat =
                allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1].position.latitude
            val lastLng =
                allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1].position.longitude

            calculationByDistance(
                LatLng(lastLat, lastLng),
                LatLng(firstLat, firstLng)
            )
            closingEdgePoints.add(LatLng(lastLat, lastLng))
            closingEdgePoints.add(LatLng(firstLat, firstLng))

            val midLat =
                (lastLat + firstLat) / 2
            val midLng =
                (lastLng + firstLng) / 2

            val closingMidPoint =
                LatLng(midLat, midLng)

            val closingEdgeDistance = Utils.getAreaLineDistance(closingEdgePoints, prefrence!!.measureTypeArea()!!.toInt())
            setCalculation(closingEdgeDistance)

            var rotation: Float =
                SphericalUtil.computeHeading(
                    closingEdgePoints[0], closingEdgePoints[1]
                ).toFloat()

            rotation = if (rotation < 0) {
                rotation + 90
            } else {
                rotation - 90
            }

            val marker = areaModel!!.distMarkerList.get(areaModel!!.distMarkerList.size - 1)
            marker.position = closingMidPoint
            marker.rotation = rotation
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(closingEdgeDistance)!!))

            if (closingEdgeDistance.trim { it <= ' ' }.isNotEmpty()) {
                marker.title = closingEdgeDistance
            } else {
                marker.title = ""
            }
            areaModel!!.distMarkerList.set(areaModel!!.distMarkerList.size - 1, marker)

            val newestEdgePoints: ArrayList<LatLng> = ArrayList()

            val newestEndLat =
                allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1].position.latitude
            val newestEndLng =
                allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1].position.longitude

            val newestStartLat =
                allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 2].position.latitude
            val newestStartLng =
                allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 2].position.longitude

            calculationByDistance(
                LatLng(newestStartLat, newestStartLng),
                LatLng(newestEndLat, newestEndLng)
            )
            // The newest edge is ordered from its end back to its start; with the plus-or-minus 90
            // rule direction does not alter the rotation, since headings 90 and -90 both give 0.
            newestEdgePoints.add(LatLng(newestEndLat, newestEndLng))
            newestEdgePoints.add(LatLng(newestStartLat, newestStartLng))

            val newestMidLat =
                (newestEndLat + newestStartLat) / 2
            val newestMidLng =
                (newestEndLng + newestStartLng) / 2

            val newestMidPoint =
                LatLng(newestMidLat, newestMidLng)

            val newestEdgeDistance = Utils.getAreaLineDistance(newestEdgePoints, prefrence!!.measureTypeArea()!!.toInt())
            // The total is set from closingEdgeDistance, the closing-edge text, and not from
            // newestEdgeDistance.
            setTotalCalculation(closingEdgeDistance)

            var newestRotation: Float =
                SphericalUtil.computeHeading(
                    newestEdgePoints[0], newestEdgePoints[1]
                ).toFloat()

            newestRotation = if (newestRotation < 0) {
                newestRotation + 90
            } else {
                newestRotation - 90
            }

            val newestEdgeMarker = areaModel!!.distMarkerList.get(areaModel!!.distMarkerList.size - 2)
            newestEdgeMarker.position = newestMidPoint
            newestEdgeMarker.rotation = newestRotation
            newestEdgeMarker.setIcon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(newestEdgeDistance)!!))

            if (newestEdgeDistance.trim { it <= ' ' }.isNotEmpty()) {
                newestEdgeMarker.title = newestEdgeDistance
            } else {
                newestEdgeMarker.title = ""
            }
            areaModel!!.distMarkerList.set(areaModel!!.distMarkerList.size - 2, newestEdgeMarker)
        }

        // Totals cover the vertices of every model in allLineModels, measured with the distance
        // unit preference.
        val allPoints: ArrayList<LatLng> = ArrayList()
        val lineCount = allLineModels.size

        for (i in 0 until lineCount) {
            val markerCount = allLineModels[i].markerPoints.size
            for (j in 0 until markerCount) {
                allPoints.add(allLineModels[i].markerPoints[j].position)
            }
        }
        if (prefrence!!.measureTypeDistance()!!.length > 0) {
            val allLinesDistance =
                Utils.getAreaLineDistance(allPoints, prefrence!!.measureTypeDistance()!!.toInt())!!
            setCalculation(allLinesDistance)
            setTotalCalculation(allLinesDistance)
        }
    }


    /**
     * Renders label text: '#' becomes a space, so "12.3#km" reads "12.3 km", in 34 px red text on
     * a white rounded rectangle. Width is the measured text plus 2.5 rounded down, plus 40; height
     * is ascent plus descent plus 1.5, plus 20. Text measuring 100 px gives a 142 px wide bitmap,
     * drawn 25 px in and 15 px down.
     */
    fun textAsBitmap(textStr: String): Bitmap { // text to bitmap
        val text = if (textStr.contains("#")) textStr.replace("#", " ") else textStr
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 34f
            color = Color.RED
            textAlign = Paint.Align.LEFT
        }
        // ascent is negative, so this is the distance from the top of the text to its baseline.
        val baseline = -textPaint.ascent()
        val width = (textPaint.measureText(text) + 2.5f).toInt()
        val height = (baseline + textPaint.descent() + 1.5f).toInt()
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG).apply {
            style = Paint.Style.FILL
            strokeWidth = 2f
            color = Color.WHITE
            isAntiAlias = true
            isSubpixelText = true
        }

        val result = Bitmap.createBitmap(width + 40, height + 20, Bitmap.Config.ARGB_8888)
        val rect = Rect(0, 0, result.width, result.height)
        val rectF = RectF(rect)

        Canvas(result).apply {

            drawRoundRect(rectF, 60F, 60F, backgroundPaint)
            drawBitmap(result, rect, rect, backgroundPaint)
            drawText(text, 25f, baseline + 15, textPaint)
        }
        return result
    }

    //shows the GeoFence info dialog
    fun dialogGeoFence() {
        // Geofence information dialog; OK closes it and, as the dialog is cancelable by default,
        // so does back.
        val dialog = Dialog(this@PreviewActivity, R.style.CustomBottomSheetDialogTheme)
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_geofence)
        val okButton: Button = dialog.findViewById(R.id.txtDialog_ok)
        okButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    //method to convert given latitude into Degree
    private fun convertLatitudetoDegree(latitude: Double): String? {
        // Location.convert with FORMAT_SECONDS gives "degrees:minutes:seconds"; for 12.5 the parts
        // are 12, 30 and 0, giving the north string then 12°30'0" and a space. A negative value
        // uses the south string and its absolute value. A failure returns null, which the !! in
        // onMapClick turns into an exception.
        try {
            val latBuilder = StringBuilder()
            if (latitude < 0) {
                latBuilder.append(resources.getString(R.string.south))
            } else {
                latBuilder.append(resources.getString(R.string.north))
            }
            val latitudeDegrees = Location.convert(abs(latitude), Location.FORMAT_SECONDS)
            val latitudeSplit =
                latitudeDegrees.split((":").toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            latBuilder.append(latitudeSplit[0])
            latBuilder.append("\u00B0") //degree
            latBuilder.append(latitudeSplit[1])
            latBuilder.append("\'") //minute
            latBuilder.append(latitudeSplit[2])
            latBuilder.append("\"") //second
            latBuilder.append(" ")
            return latBuilder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    //method to convert given longitude into Degree
    private fun convertlongitudeToDegree(longitude: Double): String? {
        // Longitude counterpart of convertLatitudetoDegree using the east and west strings,
        // without the trailing space.
        try {
            val longBuilder = StringBuilder()
            if (longitude < 0) {
                longBuilder.append(resources.getString(R.string.west))
            } else {
                longBuilder.append(resources.getString(R.string.east))
            }
            val longitudeDegrees = Location.convert(abs(longitude), Location.FORMAT_SECONDS)
            val longitudeSplit =
                longitudeDegrees.split((":").toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            longBuilder.append(longitudeSplit[0])
            longBuilder.append("\u00B0")
            longBuilder.append(longitudeSplit[1])
            longBuilder.append("\'")
            longBuilder.append(longitudeSplit[2])
            longBuilder.append("\"")
            return longBuilder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    //great-circle distance in km between two points
    private fun calculationByDistance(StartP: LatLng, EndP: LatLng): Double {
        // Haversine great-circle distance on a sphere of radius 6371, so the result is in
        // kilometres: two points 0.001 degrees of latitude apart at the same longitude are about
        // 0.111 km apart.
        val Radius = 6371// radius of earth in Km
        val lat1 = StartP.latitude
        val lat2 = EndP.latitude
        val lon1 = StartP.longitude
        val lon2 = EndP.longitude
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) + (cos(Math.toRadians(lat1))
                * cos(Math.toRadians(lat2)) * sin(dLon / 2)
                * sin(dLon / 2))
        val c = 2 * asin(sqrt(a))
        val valueResult = Radius * c
        val df = DecimalFormat("####")
        Integer.valueOf(df.format(valueResult / 1))
        Integer.valueOf(df.format(valueResult % 1000))
        return valueResult
    }

    //stops recording, the service and unbinds from it
    private fun stopRecording() {
        // Resets the recording flags, stops the service both through the service and through
        // stopService, detaches the callbacks and unbinds when bound. If myService is still null
        // the first dereference throws and the catch skips the remaining steps, including the
        // unbind; clearScreen calls this even when nothing was recorded.
        try {
            recordingFlag = false
            binding!!.fab.visibility = View.VISIBLE
            listRoute.clear()
            isStart = false
            isStop = true
            running = false
            prefrence!!.setRunning(false)
            latLngArrayList = ArrayList()
            myService!!.stopSelf()
            stopService(Intent(this, GpsService::class.java))
            myService!!.setCallbacks(null)
            val serviceIntent = Intent(this, GpsService::class.java)
            stopService(serviceIntent)
            if (bound) {
                unbindService(serviceConnection)
                bound = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //service connection
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        //this class is used to bind or unbind the service
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // On connect the binder's service is stored and this activity registered for its
            // callbacks; a lost connection runs stopRecording.
            bound = true
            val binder = service as GpsService.MyBinder
            myService = binder.service
            registerMySerice()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            stopRecording()
        }
    }

    //Get call backs from Android service class when the service is running.
    private fun registerMySerice() {
        // Hands this activity to the service as its ServiceCallbacks target.
        myService!!.setCallbacks(this)
    }

    //service call back
    override fun start(): Boolean {
        // Returned to the service through ServiceCallbacks; startRecording sets it and
        // stopRecording clears it.
        return isStart
    }

    //service call back
    override fun stop(): Boolean {
        // Counterpart of start(); stopRecording sets it and startRecording clears it.
        return isStop
    }

    //service call back
    override fun distance(): String? {
        return distance
    }

    /**
     * Finds the model owning the dragged marker by id, pushes its vertex positions in order into
     * the polyline or polygon, and refreshes the edge labels and totals. For a polygon the area
     * from Utils.measureArea is also shown in both displays, and mapCurrentShape follows the kind
     * of shape dragged.
     */
    private fun dragLine(marker: Marker){
        val lineModel = midLineModels.find { model -> model.markerPoints.any { it.id == marker.id } }
        lineModel?.let {
            val markerIndex = it.markerPoints.indexOfFirst { it.id == marker.id }
            if(markerIndex != -1){
                val newPosition = marker.position
                it.markerPoints[markerIndex].position = newPosition
                val updatePoints = it.markerPoints.map { it.position }
                it.polyline?.points = updatePoints
                it.polygon?.points = updatePoints
                updateDistances(it)
                recalculateDistances()
                if(it.polyline != null){
                    val unit = prefrence!!.measureTypeDistance()!!.toInt()
                    Utils.getLineDistance(updatePoints, unit).toString()
                    mapCurrentShape = "Distance"
                }
                if(it.polygon != null){
                    val unit = prefrence!!.measureTypeArea()!!.toInt()
                    val areaText = Utils.measureArea(this, updatePoints, unit)
                    mapCurrentShape = "Area"
                    setTotalCalculation(areaText.toString())
                    setCalculation(areaText)
                }
            }
        }
    }

    /**
     * Updates label i for each consecutive vertex pair; fewer than two vertices returns at once.
     * && binds tighter than ||, so the closing edge is relabelled when shapeTypes holds Area, when
     * mapCurrentShape holds Area, or when Area is selected and the model has a polygon; the first
     * two also hold for polyline models. All labels use the distance unit.
     */
    private fun updateDistances(lineModel: AllLineModel) {
        val points = lineModel.markerPoints
        if(points.size < 2 ) return

        for(i in 0 until points.size - 1){
            val start = points[i].position
            val end = points[i+1].position
            val segmentPoints = listOf(start,end)
            val unit = prefrence!!.measureTypeDistance()!!.toInt()
            val distance = Utils.getLineDistance(segmentPoints,unit)
            updateDistanceMarker(lineModel,i,distance)
        }
        if (shapeTypes.contains("Area") || mapCurrentShape!!.contains("Area") || isAreaSelected && lineModel.polygon!=null){
            val start = points.last().position
            val end = points.first().position
            val segmentPoints = listOf(start,end)
            val unit = prefrence!!.measureTypeDistance()!!.toInt()
            val distance = Utils.getLineDistance(segmentPoints,unit)
            updateDistanceMarker(lineModel,points.size -1,distance)
        }
    }

    /**
     * An index past the end of the label list changes nothing. The label moves to the plain
     * midpoint of its segment, the end wraps to the first vertex for the closing edge, and
     * rotation is only updated while distances are shown.
     */
    private fun updateDistanceMarker(lineModel: AllLineModel, segmentIndex: Int, distance: String) {
        if(segmentIndex < lineModel.distMarkerList.size){
            val distanceMarker = lineModel.distMarkerList[segmentIndex]
            val start = lineModel.markerPoints[segmentIndex].position
            val end: LatLng = if(segmentIndex + 1 < lineModel.markerPoints.size){
                lineModel.markerPoints[segmentIndex+1].position
            }else lineModel.markerPoints[0].position

            val midLat = (start.latitude + end.latitude) / 2
            val midLng = (start.longitude + end.longitude) / 2
            val midPoint = LatLng(midLat,midLng)
            distanceMarker.position = midPoint
            val distBitmap = textAsBitmap(distance)
            distanceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(distBitmap))
            distanceMarker.title = distance
            if(prefrence!!.showDistance){
                val heading = SphericalUtil.computeHeading(start, end).toFloat()
                val markerRotation = if(heading<0) (heading+90) else (heading-90)
                distanceMarker.rotation = markerRotation
            }
        }
    }

    /**
     * Sums the numeric part of every model with at least two points and takes the unit from the
     * spinner's model: "1.5#km" and "2.25#km" with spinPos 1 give "3.75 km". If the spinner's
     * model has no length the unit is " units" and the selected text stays empty, so
     * setCalculation changes nothing. Results are posted to the main looper.
     */
    private fun recalculateDistances() {
        var totalDistance = 0.0
        var selectedDistance = ""
        for((index,model) in midLineModels.withIndex()){
            val pointList = model.markerPoints.map { it.position }
            if(pointList.size >= 2){
                val unit = prefrence!!.measureTypeDistance()!!.toInt()
                val distWithUnit = Utils.getLineDistance(pointList,unit)
                val unitIndex = distWithUnit.indexOf('#')
                // Only the text before '#' is parsed; unparsable text counts as 0.
                val numericVal = if(unitIndex !=-1) distWithUnit.substring(0,unitIndex).trim() else distWithUnit.trim()
                val distanceValue = numericVal.toDoubleOrNull() ?: 0.0
                if(index == spinPos){
                    selectedDistance = distWithUnit
                }
                totalDistance += distanceValue
            }
        }
        // String.format follows the default locale, so the decimal separator can be a comma.
        var totalWithUnit = String.format("%.2f",totalDistance)
        if(selectedDistance.contains('#')){
            val unitPart = selectedDistance.substringAfter('#').trim()
            totalWithUnit += " $unitPart"
        }else{
            totalWithUnit += " units"
        }
        Handler(Looper.getMainLooper()).post {
            setTotalCalculation(totalWithUnit)
            setCalculation(selectedDistance)
        }
    }



    /**
     * The mode is read from the preferences on each event. Stored vertices go to dragLine; in
     * freehand line mode 6 and area mode 5 the pen either erases or extends listLine.
     */
    override fun onMarkerDrag(marker: Marker) {
        mapShape = prefrence!!.mapShape!!
        marker.isDraggable = true
        var lat = marker.position.latitude
        var lng = marker.position.longitude
        if (isLineMarkerDrag) {
            dragLine(marker)
        } else if (mapShape == 6) {
            val lat = marker.position.latitude
            val lng = marker.position.longitude
            if (isEraseTools) {

                if (listLine.size == 0) {
                    isEraseAdded = false
                }
                // Erase radius shrinks when zoomed in closely
                var eraseRadius = if (googleMap!!.cameraPosition.zoom > 16f) {
                    0.00005f
                } else {
                    0.005f

                }
                // Erasing removes at most one point per drag event, the first inside a square box
                // of the radius around the pen, and never the last remaining point. 0.00005
                // degrees of latitude is about 5.6 m and 0.005 about 556 m; in longitude the box
                // covers less ground away from the equator.
                for (i in 0 until listLine.size) {
                    if ((Math.abs((listLine[i]!!.latitude - lat)) < eraseRadius) and (Math.abs(
                            (listLine[i]!!.longitude - lng)
                        ) < eraseRadius)
                    ) {
                        if (listLine.size > 1) {
                            listLine.removeAt(i)
                        }
                        break
                    }
                }
                // getTextImg only draws in modes 1 and 3, so in these freehand codes it leaves the
                // marker as it is.
                getTextImg(marker, lat, lng, false)
                return
            }
            checkdrawLine = true
            val polylineOptions = PolylineOptions()
            polylineOptions.color(drawcolorCode)
            polylineOptions.width(8f)
            polylineOptions.geodesic(true)
            // Each drag event appends the marker position and adds a new polyline made of the
            // whole path, so earlier polylines stay on the map until the next clear in drawLines.
            listLine.add(marker.position)
            // Marks that a freehand line exists, which onMapClick requires before placing the
            // eraser.
            polylineOptions.addAll(listLine)
            googleMap!!.addPolyline(polylineOptions)
            getTextImg(marker, lat, lng, false)
        } else if (mapShape == 5) {
            if (isEraseTools) {
                if (listLine.size == 0) {
                    isEraseAdded = false
                }
                val lat = marker.position.latitude
                val lng = marker.position.longitude
                val eraseRadius = if (googleMap!!.cameraPosition.zoom > 16f) {
                    0.00005f
                } else {
                    0.005f
                }
                // Same single-point erase rule as the line branch, applied to the area outline.
                for (i in 0 until listLine.size) {
                    if ((Math.abs((listLine[i]!!.latitude - lat)) < eraseRadius) and (Math.abs(
                            (listLine[i]!!.longitude - lng)
                        ) < eraseRadius)
                    ) {
                        if (listLine.size > 1) {
                            listLine.removeAt(i)
                        }
                        break
                    }
                }
                getTextImg(marker, lat, lng, false)
                return

            }
            checkdrawarea = true
            val polylineOptions = PolylineOptions()
            polylineOptions.color(drawcolorCode)
            polylineOptions.width(allLineModel!!.lineWidth)
            // Area drawing also builds a new polyline from the whole point list on each drag
            // event; the filled polygon is drawn only in drawArea when the drag ends.
            listLine.add(marker.position)
            polylineOptions.addAll(listLine)
            googleMap!!.addPolyline(polylineOptions)
            getTextImg(marker, lat, lng, false)


        }

    }

    /**
     * Re-enables dragging on every stored vertex. The field mapShape ends as the mapShap of the
     * last model that has at least one vertex; onMarkerDrag reads the mode from preferences, but
     * onMarkerDragEnd, onMarkerClick and onMapClick read this field.
     */
    override fun onMarkerDragStart(marker: Marker) {
        marker.isDraggable = true
        if (midLineModels.size > 0) {
            for (i in 0 until midLineModels.size) {
                for (j in 0 until midLineModels[i].markerPoints.size) {
                    mapShape = midLineModels[i].mapShap
                    (midLineModels[i].markerPoints[j]).isDraggable = true


                }
            }
        }
        if (mapShape == 3) {
            if (midLineModels.size > 0) {
                for (i in 0 until midLineModels.size) {
                    for (m in 0 until midLineModels[i].markerPoints.size) {
                        if ((midLineModels[i].markerPoints[m]).id == marker.id) {
                            isLineMarkerDrag = true
                            lineListIndex = i
                            lineMarkerIndex = m

                        }

                    }
                }
            } else {
                if (midLineModels.size > 0) {
                    for (i in 0 until midLineModels.size) {
                        for (m in 0 until midLineModels[i].markerPoints.size) {
                            if ((midLineModels[i].markerPoints[m]).id == marker.id) {
                                isLineMarkerDrag = true
                                lineListIndex = i
                                lineMarkerIndex = m

                            }

                        }
                    }
                }

            }
        }

        // Any stored vertex sets the drag flag and indices here, whatever the mode, so its drag
        // goes to dragLine; pen and eraser markers belong to no model and keep the flag the mode
        // set.
        if (midLineModels.size > 0) {
            for (i in 0 until midLineModels.size) {
                for (m in 0 until midLineModels[i].markerPoints.size) {


                    if ((midLineModels[i].markerPoints[m]).id == marker.id) {
                        isLineMarkerDrag = true

                        lineListIndex = i
                        lineMarkerIndex = m

                    }

                }
            }
        }

        if (mapShape == 1 && midLineModels.size > 0) {
            for (i in 0 until midLineModels.size) {
                for (m in 0 until midLineModels[i].markerPoints.size) {
                    if ((midLineModels[i].markerPoints[m]).id == marker.id) {
                        isLineMarkerDrag = true
                        lineListIndex = i
                        lineMarkerIndex = m

                    }
                }
            }
        }

        if (mapCurrentShape!!.contains("Area") || mapCurrentShape!!.contains("Distance")) {
            if (midLineModels.size > 0) {
                for (i in 0 until midLineModels.size) {
                    for (m in 0 until midLineModels[i].markerPoints.size) {
                        if (marker.id != null) {


                            if ((midLineModels[i].markerPoints[m]).id == marker.id) {
                                isLineMarkerDrag = true
                                lineListIndex = i
                                lineMarkerIndex = m

                            }
                        }
                    }

                }
            }
        }
    }




    /**
     * Vertex drags were handled during the drag, so only the flags are reset. In freehand line
     * mode an active eraser makes drawLines redraw the whole path, then the length is shown; in
     * freehand area mode the polygon is redrawn and measured with the area unit.
     */
    override fun onMarkerDragEnd(marker: Marker) {
        val position = marker.position
        marker.isDraggable = true
        try {
            if (isLineMarkerDrag) {
                isLineMarkerDrag = false
                lineListIndex = -1
                lineMarkerIndex = -1
                return
            }
            if (mapShape == 6) {
                if (isEraseTools) {
                    // drawLines clears the whole map, which also removes other shapes' map
                    // objects, and switches the eraser off.
                    drawLines(listLine, "Add")
                }
                if (prefrence!!.measureTypeDistance()!!.isNotEmpty()) {
                    val lineDistance = Utils.getLineDistance(listLine, prefrence!!.measureTypeDistance()!!.toInt())
                    setCalculation(lineDistance)
                    setTotalCalculation(lineDistance)
                }
            } else if (mapShape == 5) {
                for (i in 0 until listLine.size) {
                    if (listLine[i] == position) {
                        listLine[i] = marker.position
                        marker.tag = marker.position

                    }
                }
                drawArea(listLine, "Add")
                if (prefrence!!.measureTypeArea()!!.isNotEmpty()) {
                    var areaDistance =
                        Utils.getAreaLineDistance(listLine, prefrence!!.measureTypeArea()!!.toInt())
                    setCalculation(areaDistance)
                    setTotalCalculation(areaDistance)
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true in every path, consuming the click so the map's default info window and camera
     * move do not happen. Mode 3 searches allLineModels, mode 1 and the rest search midLineModels;
     * in other modes any stored vertex opens the shape sheet once a record of either kind was
     * loaded. markerShapModel is read at each vertex index, so a shorter list throws and the catch
     * logs it; break leaves only the inner loop.
     */
    override fun onMarkerClick(marker: Marker): Boolean {

        var markerLat = marker.position.latitude
        var markerLng = marker.position.longitude
        try {
            if (mapShape == 3) {
                if (!allLineModels.isEmpty()) {
                    for (i in 0 until allLineModels.size) {
                        for (j in 0 until allLineModels[i].markerPoints.size) {
                            var index = allLineModels[i].markerPoints.indexOf(marker)
                            if ((allLineModels[i].markerShapModel[j].mapShape) == 0) {
                                infoMarker?.showInfoWindow()
                            }
                            if ((allLineModels[i].markerShapModel[j].mapShape) == 3) {
                                isLineMarkerDrag = true
                                if (index > -1) {
                                    shapeBottomSheet(marker, markerLat, markerLng, index)
                                    break
                                }
                            }

                        }
                    }
                }
            } else if (mapShape == 1) {
                if (midLineModels.size > 0) {
                    for (i in 0 until midLineModels.size) {
                        for (j in 0 until midLineModels[i].markerPoints.size) {
                            var index = midLineModels[i].markerPoints.indexOf(marker)
                            if ((midLineModels[i].markerShapModel[j].mapShape) == 0) {
                                infoMarker?.showInfoWindow()
                            } else if ((midLineModels[i].markerShapModel[j].mapShape) == 1) {
                                isLineMarkerDrag = true
                                if (index > -1) {
                                    shapeBottomSheet(marker, markerLat, markerLng, index)
                                    break

                                }
                            }

                        }
                    }
                }
            } else {
                if (midLineModels.size > 0) {
                    for (i in 0 until midLineModels.size) {
                        for (j in 0 until midLineModels[i].markerPoints.size) {
                            Log.d("markerPoints", "size :  " + midLineModels[i].markerPoints.size)
                            (midLineModels[i].markerShapModel[j]).mapShape
                            var index = midLineModels[i].markerPoints.indexOf(marker)

                            if (shapeTypes.contains("Distance")) {
                                if (index > -1) {
                                    shapeBottomSheet(marker, markerLat, markerLng, index)
                                    break


                                }
                            } else {
                                if (shapeTypes.contains("Area")) {
                                    if (index > -1) {
                                        shapeBottomSheet(marker, markerLat, markerLng, index)
                                        break
                                    }

                                }
                            }

                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true

    }






    /**
     * Draws the path as a width 15 polyline and stores its length text for the service's
     * distance() callback.
     */
    fun drawPath(listLineTemp: ArrayList<LatLng>) {
        if (listLineTemp.size > 0) {
            val options = PolylineOptions().addAll(listLineTemp)
            val line = googleMap!!.addPolyline(options)
            line.color = drawcolorCode
            line.width = 15f

            distance = Utils.getLineDistance(
                listLineTemp,
                prefrence!!.measureTypeDistance()!!.toInt()
            )
            setCalculation(distance!!)
        }
    }

    /**
     * googleMap.clear removes every marker, polyline and polygon, including the reloaded shapes
     * and the pen, while their models stay in the lists; the tool flags are reset to match. In
     * "Add" mode one polyline of the whole list is added per point. The length is shown even when
     * the list is empty.
     */
    fun drawLines(listLineTemp: ArrayList<LatLng>, lineMode: String) {

        if (listLineTemp.size > 0) {

            if (googleMap != null) {
                googleMap!!.clear()
                isEraseTools = false
                isEraseAdded = false
                isPenAdded = false

            }

            if (lineMode == "Add") {
                for (i in 0 until listLineTemp.size) {
                    val options: PolylineOptions =
                        PolylineOptions().addAll(listLineTemp)
                    polylines.add(googleMap!!.addPolyline(options))
                    polylines[i].color = drawcolorCode
                    polylines[i].width = 15f
                    polylines[i].isGeodesic = true

                }
            }
        }

        if (prefrence!!.measureTypeDistance()!!.isNotEmpty()) {
            setCalculation(
                Utils.getLineDistance(
                    listLineTemp,
                    prefrence!!.measureTypeDistance()!!.toInt()
                )
            )
        }

    }

    /**
     * Redraws the freehand area: the start marker is added once and tagged with its LatLng, the
     * previous polygon is removed so only one remains, stroke is 10, and the area is measured from
     * the listLine field. Only NullPointerException is caught.
     */
    fun drawArea(listAreaTemp: ArrayList<LatLng>, areaMode: String) {
        try {

            if (googleMap != null && areaMode == "Add") {
                ///************************Add the starting marker on the first time when an area is drawn

                if (singleMarker == null) {
                    if (!listAreaTemp.isEmpty()) {
                        val latLng = listAreaTemp[0]
                        singleMarker = googleMap!!.addMarker(
                            MarkerOptions().position(latLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icdot))
                                .draggable(true)
                        )
                        singleMarker?.tag = latLng
                    }
                }

                for (polygon in polygonList) {
                    polygon.remove()
                }

                polygonList.clear()

                val options = PolygonOptions().addAll(listAreaTemp)
                    .fillColor(
                        Color.argb(
                            128,
                            Color.red(drawcolorCode),
                            Color.green(drawcolorCode),
                            Color.blue(drawcolorCode)
                        )
                    )
                    .strokeColor(drawcolorCode)
                    .strokeWidth(10f)
                val polygon = googleMap!!.addPolygon(options)
                polygonList.add(polygon)

                if (prefrence!!.measureTypeArea()!!.isNotEmpty()) {
                    setCalculation(
                        Utils.measureArea(
                            this,
                            listLine,
                            prefrence!!.measureTypeArea()!!.toInt()
                        )
                    )
                }

                checkdrawarea = true
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only in modes 1 and 3, rendering the coordinates into a 500 px wide ARGB_4444 bitmap
     * used as the marker's icon. trimIndent drops the blank first and last lines and the common
     * indent, giving "Lat: 07.500000\nLong: 77.123400". "00.000000" pads to at least two integer
     * digits: 7.5 gives "07.500000", 123.5 gives "123.500000".
     */
    fun getTextImg(marker: Marker, lat: Double, lng: Double, isErase: Boolean) {
        try {
            if (mapShape == 1 || mapShape == 3) {
                val paint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
                paint.style = Paint.Style.FILL
                paint.color = resources.getColor(R.color.white)
                paint.textSize = 16 * resources.displayMetrics.density
                val text = if (isErase) {
                    ("Drag above Area to remove Area")
                } else {
                    ("\n     Lat: " + DecimalFormat("00.000000").format(lat) + "\n     Long: "+DecimalFormat("00.000000").format(lng)+"\n     ").trimIndent()
                }
                // StaticLayout wraps lines wider than 500 px, and its height sets the bitmap
                // height.
                val textWidth = 500
                val staticLayout = StaticLayout(text, paint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 5.0f, true)
                bitmap = null
                bitmap = Bitmap.createBitmap(textWidth, staticLayout.height, Bitmap.Config.ARGB_4444)

                val canvas = Canvas(bitmap!!)
                val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
                bgPaint.style = Paint.Style.FILL
                bgPaint.color = resources.getColor(R.color.colorPrimary)
                canvas.drawPaint(bgPaint)
                canvas.save()
                canvas.translate(0.0f, 0.0f)
                staticLayout.draw(canvas)
                canvas.restore()


                val markerOptions = MarkerOptions().position(LatLng(lat, lng))
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap!!))

                if (isErase) {
                    marker.title = ("Drag above Area to remove particular Area")
                } else {
                    marker.title = ("Lat: " + DecimalFormat("00.000000").format(lat))
                    marker.snippet = ("Long: "+DecimalFormat("00.000000").format(lng))
                }
                 // Whatever branch ran above, the title ends as the rendered text.
                 marker.title = (text)
                 marker.isVisible = ( true)
                marker.showInfoWindow()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds lineName to the spinner. With a measurement type selected, a pick shows the length of
     * that model from its vertices, or from its polyline or polygon when it has none. With no type
     * selected and no stop yet, the pick updates both displays, parses pointsModel[pos] into
     * listDistance and moves the camera; a label with no record behind it, such as one added by
     * stop, throws and is logged.
     */
    private fun totalLine() {
        val dataAdapter = ArrayAdapter(this, R.layout.spinner_measure, lineName)
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_item)
        // attaching data adapter to spinner
        binding!!.spnLines.adapter = dataAdapter
        binding!!.spnLines.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                spinPos = pos
                isLineSelectedSpin = false
                try {
                    if (isDistanceSelected || isAreaSelected) {
                        if (midLineModels.size > 0) {
                            isLineSelectedColorChange = true
                            val listLatlngTmp = ArrayList<LatLng>()
                            if (pos in midLineModels.indices) {
                                val model = midLineModels[pos]
                                if (model.markerPoints.isEmpty()) {
                                    when (mapCurrentShape) {
                                        "Distance" -> model.polyline?.points?.forEach { listLatlngTmp.add(it) }
                                        "Area" -> model.polygon?.points?.forEach { listLatlngTmp.add(it) }
                                    }
                                } else {
                                    for (marker in model.markerPoints) {
                                        listLatlngTmp.add(marker.position)
                                    }
                                }
                            }
                            // A missing unit preference falls back to unit code 0.
                            setCalculation(Utils.getLineDistance(listLatlngTmp, prefrence!!.measureTypeDistance()?.toInt() ?: 0))
                        }
                    } else {
                        if (!isFabStop) {
                            if (midLineModels.size > 0) {
                                isTotalLineSelectedColorChange = true

                                val listLatlngTmp = ArrayList<LatLng>()
                                for (i in midLineModels.indices) {
                                    if (i == pos) {
                                        if (midLineModels[i].markerPoints.size==0) {
                                            if (mapCurrentShape == "Distance" || shapeTypes.contains(
                                                    "Distance"
                                                )
                                            ) {
                                                for (j in midLineModels[i].polyline!!.points.indices) {
                                                    listLatlngTmp.add(midLineModels[i].polyline!!.points.get(j))
                                                }
                                            } else if (mapCurrentShape == "Area" || shapeTypes.contains(
                                                    "Area"
                                                )
                                            ) {
                                                for (j in midLineModels[i].polygon!!.points.indices) {
                                                    listLatlngTmp.add(midLineModels[i].polygon!!.points.get(j))
                                                }

                                            }

                                        } else {
                                            val markerPointslist = midLineModels[i].markerPoints
                                            for (j in markerPointslist.indices) {
                                                listLatlngTmp.add(markerPointslist[j].position)
                                            }
                                        }
                                    }
                                }
                                val lineDistance = Utils.getLineDistance(listLatlngTmp,prefrence!!.measureTypeDistance()!!.toInt())
                                setCalculation(lineDistance)
                                setTotalCalculation(lineDistance)
                            }


                            selectedLine = pos
                            isGoogleApiClientInitialized = false
                            points = pointsModel[pos].points
                            drawColorPreview = pointsModel[pos].color
                            listDistance!!.clear()
                            // Each line of points holds "lat,lng"
                            listLatlng = listOf(*points.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
                            for (ii in listLatlng!!.indices) {
                                latLngParts =
                                    listOf(*listLatlng!!.get(ii).split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                        .toTypedArray());
                                lat = latLngParts!!.get(0).toDouble()
                                lng = latLngParts!!.get(1).toDouble()
                                listDistance!!.add(LatLng(lat, lng));
                            }

                            if (pointsModel[pos].iconname.length > 0) {
                                iconName = pointsModel!!.get(pos).iconname
                                listIcon =
                                    listOf(*iconName.split("\n".toRegex()).dropLastWhile { it.isEmpty() }
                                        .toTypedArray())

                                // iconnameList ends with the names of the last line only, split on
                                // commas.
                                for (ii in listIcon!!.indices) {
                                    iconnameList =
                                        listOf(*listIcon!!.get(ii).split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                            .toTypedArray())
                                }

                            }

                            moveCameraToSelectedLine()

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

    }

    /**
     * First fits the first and last point, then zoomRoute fits every point, so the second move is
     * what stays. An empty list makes both throw and only logs.
     */
    private fun moveCameraToSelectedLine() {
        try {
            val builder = LatLngBounds.Builder()
            builder.include(listDistance!!.get(0))
            builder.include(listDistance!!.get(listDistance!!.size - 1))
            googleMap!!.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    80
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        zoomRoute(listDistance!!)
    }


    /**
     * Dispatches taps by mode code: 0 idle, 1 area taps, 2 area GPS, 3 line taps, 4 line GPS, 5
     * area freehand, 6 line freehand. The GPS modes have no tap behaviour, and all taps are
     * ignored until the main button has been pressed.
     */
    override fun onMapClick(latLng: LatLng) {
        if (isMapClicked) {
            if (mapShape == 3) {
                addLine(latLng)
            } else if (mapShape == 6) {
                try {
                    if (isEraseTools) {
                        // The eraser is placed once and only after a path has been drawn;
                        // otherwise the pen is placed once.
                        if (checkdrawLine && !isEraseAdded) {
                            toolMarker = (
                                googleMap!!.addMarker(
                                    MarkerOptions().position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.iceraser))
                                        .draggable(true)
                                )!!
                            )
                            isEraseAdded = true
                        }
                    } else {
                        if (!isPenAdded) {
                            toolMarker = (
                                googleMap!!.addMarker(
                                    MarkerOptions().position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icpen))
                                        .draggable(true)
                                )!!
                            )

                            isPenAdded = true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (mapShape == 0) {
                // Idle taps show the geofence dialog unless coordinate display was requested.
                if (!poiManual) {
                    dialogGeoFence()
                } else {
                    poiManual = false
                    if (googleMap != null) {
                        // Clearing removes every drawn shape from the map before the coordinate
                        // marker is placed; the models stay in their lists.
                        googleMap!!.clear()
                    }
                    val lat = latLng.latitude
                    val lng = latLng.longitude
                    val markerOptions =
                        MarkerOptions()
                    markerOptions.position(latLng)
                    markerOptions.icon(
                        BitmapDescriptorFactory.fromResource(
                            R.drawable.icdot
                        )
                    )
                    markerOptions.draggable(false)
                    val convertedLati =
                        convertLatitudetoDegree(
                            lat
                        )!!

                    val convertedLongi =
                        convertlongitudeToDegree(
                            lng
                        )!!

                    // InfoWindowData carries the decimal and degree texts;
                    // CustomInfoWindowGoogleMapAdapter renders it from the marker's tag.
                    info = InfoWindowData()
                    info.setLatitude(getString(R.string.latitude) + " : " + lat)
                    info.setLongitude(getString(R.string.longitude) + " : " + lng)
                    info.setDegreelatitude(getString(R.string.degreelatitude) + " : " + convertedLati)
                    info.setDegreelongitude(getString(R.string.degreelongitude) + " : " + convertedLongi)

                    val customInfoWindow =
                        CustomInfoWindowGoogleMapAdapter(
                            this
                        )
                    googleMap!!.setInfoWindowAdapter(customInfoWindow)

                    var pointMarker = googleMap!!.addMarker(markerOptions)
                    pointMarker!!.tag = latLng

                    // The camera recentres on the tap at the current zoom.
                    try {
                        infoMarker = googleMap!!.addMarker(markerOptions)
                        infoMarker!!.tag = info
                        infoMarker!!.showInfoWindow()
                        infoMarker!!.setPosition(latLng)
                        val cameraPosition = CameraPosition.Builder()
                            .target(LatLng(lat, lng))
                            .zoom(googleMap!!.cameraPosition.zoom)
                            .build()
                        val cameraUpdate =
                            CameraUpdateFactory.newCameraPosition(
                                cameraPosition
                            )
                        googleMap!!.animateCamera(cameraUpdate)
                        pointMarker = googleMap!!.addMarker(markerOptions)
                        pointMarker!!.tag = latLng
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
            } else if (mapShape == 1) {
                addArea(latLng)
            } else if (mapShape == 5) {
                    // Same pen and eraser placement as mode 6, gated on an area having been drawn.
                    try {
                        if (isEraseTools) {
                            if (checkdrawarea && !isEraseAdded) {
                                toolMarker = (googleMap!!.addMarker(MarkerOptions().position(latLng).icon(
                                    BitmapDescriptorFactory.fromResource(R.drawable.iceraser)
                                ).draggable(true))!!)
                                isEraseAdded = true
                            }
                        } else {
                            if (!isPenAdded) {
                                toolMarker = (googleMap!!.addMarker(MarkerOptions().position(latLng).icon(
                                    BitmapDescriptorFactory.fromResource(R.drawable.icpen)
                                ).draggable(true))!!)

                                isPenAdded = true
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
            }
        }
    }

    /**
     * Non-cancelable sheet with eight shapes in a four-column grid. Picking a shape records it and
     * applies it at once, at the marker's index in markerShapModel, in every model holding the
     * marker. Delete asks for confirmation through deleteMarker; Continue applies the last pick
     * again.
     */
    private fun shapeBottomSheet(marker: Marker, markerLat: Double, markerLng: Double, markerIndex: Int) {
        val dialog = BottomSheetDialog(this@PreviewActivity, R.style.CustomBottomSheetDialogTheme)
        dialog.setContentView(R.layout.shaplayout)

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val imgDelete = dialog.findViewById<ImageView>(R.id.imgDelete)
        val imgCancel = dialog.findViewById<ImageView>(R.id.imgCancel)
        val btnContinue = dialog.findViewById<TextView>(R.id.btnContinue)
        recShapeLayout = dialog.findViewById(R.id.recShapeLayout)!!

        val shapeList: Array<ShapeModel> = arrayOf(
            ShapeModel(1, R.drawable.carbon_location,"carbon_location"),
            ShapeModel(2, R.drawable.rectangle,"rectangle"),
            ShapeModel(3, R.drawable.polygon,"polygon"),
            ShapeModel(4, R.drawable.round,"round"),
            ShapeModel(5, R.drawable.tabler_location,"tabler_location"),
            ShapeModel(6, R.drawable.teeny_location,"teeny_location"),
            ShapeModel(7, R.drawable.mingcute_location,"mingcute_location"),
            ShapeModel(8, R.drawable.dot,"dot")
        )

        val shapeAdapter = ShapeAdapter(this,
            shapeList,
            object : ShapeAdapter.onItemClickListeners {
                override fun onClick(id: Int, imageShape: Int, shapeName : String) {
                    markerShape = imageShape
                    markerShapeName =  shapeName
                    try {
                        // Loop through each line model
                        for (i in midLineModels.indices) {
                            // Loop through each shape index within the current line model
                            for (j in midLineModels[i].markerPoints.indices) {
                                val mapShape: Int = midLineModels[i].markerShapModel[j].mapShape
                                // Only indexOf decides the index, so the same update repeats once
                                // per vertex of the model; a model without the marker gives -1 and
                                // is skipped.
                                val markerIndex = midLineModels[i].markerPoints.indexOf(marker)
                                if (markerIndex in 0 until midLineModels[i].markerShapModel.size) {
                                    // Set the marker shape for the marker point
                                    midLineModels[i].markerShapModel[markerIndex].setLati(markerLat)
                                    midLineModels[i].markerShapModel[markerIndex].setLongi(markerLng)
                                    midLineModels[i].markerShapModel[markerIndex].setImage(markerShape)
                                    midLineModels[i].markerShapModel[markerIndex].setImageName(markerShapeName)
                                    val resizedBitmap = generateSmallIcon(this@PreviewActivity, markerShape)
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(resizedBitmap))
                                }
                            }
                        }
                        Log.d("shapeBottom", "Updated all marker shapes in all models.")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.d("ErrorLog", "Error: ${e.message}")
                    }

                }
            })

        recShapeLayout.layoutManager = GridLayoutManager(this, 4)
        recShapeLayout.adapter = shapeAdapter

        imgDelete!!.setOnClickListener {
            deleteMarker(marker, markerShape, markerIndex) // Call the delete function
            dialog.dismiss()
        }

        imgCancel!!.setOnClickListener {
            dialog.dismiss()

        }

        // markerShape is a field, so Continue applies the shape from the last pick made in this or
        // an earlier sheet.
        btnContinue!!.setOnClickListener {
            // Loop through each line model
            for (i in midLineModels.indices) {
                // Loop through each shape index within the current line model
                for (j in midLineModels[i].markerPoints.indices) {
                    val markerIndex = midLineModels[i].markerPoints.indexOf(marker)
                    if (markerIndex in 0 until midLineModels[i].markerShapModel.size) {
                        // Set the marker shape for the marker point
                        midLineModels[i].markerShapModel[markerIndex].setLati(markerLat)
                        midLineModels[i].markerShapModel[markerIndex].setLongi(markerLng)
                        midLineModels[i].markerShapModel[markerIndex].setImage(markerShape)
                        midLineModels[i].markerShapModel[markerIndex].setImageName(markerShapeName)
                        val resizedBitmap = generateSmallIcon(this@PreviewActivity, markerShape)
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(resizedBitmap))
                    }
                }
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    // Scales the shape drawable down to a 90x90 marker icon
    private fun generateSmallIcon(context: Context, imageShape: Int): Bitmap {
        // Scaling is done without filtering.
        val originalBitmap = BitmapFactory.decodeResource(context.resources, imageShape)
        return Bitmap.createScaledBitmap(originalBitmap, width, height, false)
    }


    /**
     * After confirmation, finds the first model with a vertex whose tag equals the tapped marker's
     * tag, removes the marker and rebuilds the model in updateLineShape. setIcon and drawLineNew
     * tag vertices with their own id. Nothing happens when mapCurrentShape is null or on cancel.
     */
    private fun deleteMarker(marker: Marker, markerShape: Int, markerIndex: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.removePin))
            .setMessage(getString(R.string.removePinMsg))
            .setPositiveButton(R.string.ok) { _, _ ->
                if (mapCurrentShape == null) {
                    return@setPositiveButton
                }

                if (midLineModels.isNotEmpty()) {
                    for (lineIndex in midLineModels.indices) {
                        var removed = false

                        for (markerIndex in midLineModels[lineIndex].markerPoints.indices) {
                            // Compare marker tags or any unique identifiers
                            if (midLineModels[lineIndex].markerPoints[markerIndex].tag == marker.tag) {
                                // Remove the marker
                                marker.remove()
                                updateLineShape(lineIndex, markerIndex)
                                removed = true
                                break
                            }
                        }
                        if (removed) break
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)
        val alert = builder.create()
        alert.show()
    }


    /**
     * Removes all of the model's labels and the vertex, then rebuilds geometry from consecutive
     * pairs of the remaining vertices, skipping pairs at the removed vertex's position. Removing B
     * from A, B, C, D gives points A, C, C, D, so inner points appear twice. The polyline gets
     * these points, fresh labels and a new length, or is removed when fewer than two remain.
     */
    private fun updateLineShape(lineModelIndex: Int, markerIndex: Int) {
        // Get the line model at the current index
        val lineModel = midLineModels.getOrNull(lineModelIndex)
        if (lineModel == null) {
            return
        }

        for (distMarker in lineModel.distMarkerList) {
            distMarker.remove()
        }
        lineModel.distMarkerList.clear()


        // An index with no vertex returns here, after the labels were already removed.
        val removedPoint = lineModel.markerPoints.getOrNull(markerIndex) ?: return
        lineModel.markerPoints.removeAt(markerIndex)

        /**
         *  line shape distance
         **/

        val resultPoints = lineModel.markerPoints.mapIndexed { i, current ->
            if (i > 0) {
                // Pairs start at the second vertex, so the first vertex contributes only as the
                // start of the first pair.
                val previous = lineModel.markerPoints[i - 1]
                // Skip segments that touch the removed marker's position
                if (previous.position != removedPoint.position && current.position != removedPoint.position) {
                    return@mapIndexed listOf(previous.position, current.position)
                }
            }
            return@mapIndexed emptyList<LatLng>()
        }.flatten().toMutableList()


        if (resultPoints.size >= 2) {
            val updatedPolyline = lineModel.polyline
            if (updatedPolyline != null) {
                updatedPolyline.points = resultPoints
                updateDistanceMarkers(lineModelIndex)
                val measureTypeDistance = prefrence?.measureTypeDistance()
                val parsedValue =
                    if (prefrence != null && measureTypeDistance != null) measureTypeDistance.toInt() else 0
                setCalculation(
                    Utils.getLineDistance(
                        resultPoints,
                        parsedValue
                    )
                )

            }
        } else {
            val updatedPolyline = lineModel.polyline
            if (updatedPolyline != null) {
                updatedPolyline.remove()
                lineModel.polyline = null
            }
        }

        /**
         * Area Shape Distance
         * **/

        if (resultPoints.size >= 2) {
            var areaPoints: List<LatLng> = resultPoints
            // With more than two points the area is closed by repeating the first: A, C, C, D
            // becomes A, C, C, D, A.
            if (resultPoints.size > 2) {
                areaPoints =
                    resultPoints.toMutableList().apply { add(resultPoints[0]) } // Enclose the area
            }
            val updatedPolygon = lineModel.polygon
            if (updatedPolygon != null) {
                updatedPolygon.points = areaPoints
                updateDistanceMarkers(lineModelIndex)
                setCalculation(
                    Utils.getAreaLineDistance(
                        areaPoints,
                        prefrence?.let { pref -> pref.measureTypeArea()?.let { it.toInt() } } ?: 0
                    )
                )
            }
        } else {
            // Fewer than two points remove the polygon and show "0.0" with no unit.
            lineModel.polygon?.remove()
            lineModel.polygon = null
            setCalculation("0.0")

        }
    }



    // ################================################################

    private fun updateDistanceMarkers(linePosition: Int) {

        // Rebuilds the model's labels: one per consecutive pair plus a closing one when there are
        // more than two vertices, for lines as well as areas; three vertices give 0-1, 1-2 and
        // 2-0. Labels are created only while distances are shown, so otherwise the list stays
        // empty and updateDistanceMarker finds nothing to move.
        val model = midLineModels.getOrNull(linePosition) ?: return
        val points = model.markerPoints
        val count = points.size

        model.distMarkerList.forEach { it.remove() }
        model.distMarkerList.clear()
        if (count < 2) return

        fun addSegmentMarker(start: LatLng, end: LatLng) {
            val mid = LatLng(
                (start.latitude + end.latitude) / 2,
                (start.longitude + end.longitude) / 2
            )
            val dist = Utils.getLineDistance(
                listOf(start, end),
                prefrence?.measureTypeDistance()?.toInt() ?: 0
            )
            var rotation = SphericalUtil.computeHeading(start, end).toFloat()
            // Same plus-or-minus 90 rotation rule as the other labels.
            rotation = if (rotation < 0) rotation + 90 else rotation - 90
            if (prefrence!!.showDistance) {
                val marker = addDistanceMarker(mid, dist, rotation)
                model.distMarkerList.add(marker)
            }
        }

        for (i in 0 until count - 1) {
            addSegmentMarker(
                points[i].position,
                points[i + 1].position
            )
        }

        // closing segment from the last point back to the first
        if (count > 2) {
            addSegmentMarker(
                points.last().position,
                points.first().position
            )
        }
    }



    /**
     * Unlike the labels from drawMarker and addLine this one is not flat, so it faces the screen
     * and its rotation is measured against the screen rather than north.
     */
    private fun addDistanceMarker(position: LatLng, distance: String, rotation: Float): Marker {
        return googleMap!!.addMarker(
            MarkerOptions()
                .position(position)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance)!!))
                .rotation(rotation)
                .title(distance)
        )!!
    }


    /**
     * Opens a seven-column palette preselected with the stored default. Both flags are set before
     * showing, so in the listener the first branch's test fails and the midLineModels[spinPos]
     * branch runs; the chosen colour also becomes the stored default and tints the picker icon.
     */
    fun chooseColorPicker() {


        isLineColorChanged = true
        isLineSelectedColorChange = true
        Log.d("mapShape", "isLineColorChanged:" + isLineColorChanged + " isLineSelectedColorChange: " + isLineSelectedColorChange + "  " + isFabStop)
        val colorPickerDialog = ColorPickerBottomSheetDialog(this@PreviewActivity)
        colorPickerDialog
            .setColumns(7)
            .setColors(R.array.random_colors)
            .setDefaultSelectedColor(prefrence!!.defaultLineColor)
            .setColorItemShape(ColorItemShape.CIRCLE)
            .setOnSelectColorListener(object : OnSelectColorListener {
                override fun onColorSelected(color: Int, position: Int) {
                    try {

                        // Recolours the polyline of allLineModel and stores the unmasked
                        // eight-digit text.
                        if (isLineColorChanged && !isLineSelectedColorChange && isLineSelectedSpin) {
                            // recolour the current line model

                            val hexColor = String.format("#%06x", color)

                            drawcolor = hexColor
                            drawcolorCode = color

                            allLineModel.polyline!!.color = drawcolorCode
                            allLineModel.color = drawcolor
                            allLineModel.colorCode = drawcolorCode
                            prefrence!!.defaultLineColor = drawcolor
                            Log.d("colorPicker", "if isLineColorChanged ${isLineColorChanged}, !isLineSelectedColorChange ${!isLineSelectedColorChange}, isLineSelectedSpin ${isLineSelectedSpin}")

                        } else if (isLineSelectedColorChange) {
                            // recolour the shape selected in the spinner
                            val hexColor = String.format("#%06x", color and 0xFFFFFF)    // for set in model

                            // Masking drops the alpha, so 0xFF3366CC is stored as "#3366cc". Lines
                            // change colour, areas get the stroke and a half-transparent fill.
                            // With no models the lookup throws and the catch leaves the shape
                            // unchanged.
                            val model = midLineModels[spinPos]

                            model.polyline?.let { it.setColor(color) }
                            model.polygon?.let {
                                it.setStrokeColor(color)
                                it.setFillColor(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)))
                            }

                            model.color = hexColor
                            model.colorCode = color

                            prefrence!!.defaultLineColor = hexColor
                            binding?.imgColorPickerForLine?.setColorFilter(color)
                            Log.d("colorPicker", "else if :  isLineSelectedColorChange ${isLineSelectedColorChange}")

                        } else if (isTotalLineSelectedColorChange) {
                            // recolour the shape selected in the spinner

                            val hexColor = String.format("#%06x", color and 0xFFFFFF)

                            // Same recolouring as the branch above, reached through the spinner
                            // flag set with no measurement type selected.
                            val model = midLineModels[spinPos]

                            model.polyline?.let { it.setColor(color) }
                            model.polygon?.let {
                                it.setStrokeColor(color)
                                it.setFillColor(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)))
                            }

                            model.color = hexColor
                            model.colorCode = color

                            prefrence!!.defaultLineColor = hexColor
                            binding?.imgColorPickerForLine?.setColorFilter(color)

                            Log.d("colorPicker", "else if :  isTotalLineSelectedColorChange ${isTotalLineSelectedColorChange}  ${midLineModels.size}")


                        } else if (!isLineSelectedSpin) {

                            // recolour the currently selected line

                            val hexColor = String.format("#%06x", color)

                            // Unmasked, so the text keeps eight digits, unlike the two masked
                            // branches.
                            drawcolor = hexColor
                            drawcolorCode = color

                            midLineModels[selectedLine].polyline!!.color = drawcolorCode
                            midLineModels[selectedLine].color = drawcolor
                            midLineModels[selectedLine].colorCode = drawcolorCode
                            prefrence!!.defaultLineColor = drawcolor

                            Log.d("colorPicker", "else if :  isLineSelectedSpin ${!isLineSelectedSpin}")

                        } else {

                            // fall back to the stored default colour
                            val hexDefaultColor = prefrence!!.defaultLineColor
                            // Falls back to reapplying the stored default to allLineModel.
                            val colorCode = Color.parseColor(hexDefaultColor)
                            val hexColor = String.format("#%06x", colorCode)

                            drawcolor = hexColor
                            drawcolorCode = colorCode

                            allLineModel.color = drawcolor
                            allLineModel.colorCode = drawcolorCode
                            allLineModel.polyline!!.color = drawcolorCode

                            prefrence!!.defaultLineColor = drawcolor

                            Log.d("colorPicker", "condition goes to else")
                        }

                        binding!!.imgColorPickerForLine.setColorFilter(color)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun cancel() {

                    // Cancel only closes the picker.
                    colorPickerDialog.dismissDialog()
                }
            }).show()
    }

    // ##################  ClearScreen ####################################
    fun dialogClear() {

        // The mode, coordinate flag and colour-change flag are reset as soon as the dialog opens,
        // before any answer. Yes clears the screen and deletes every stored record of pointID; No
        // only closes.
        mapShape = 0
        poiManual = false
        isLineColorChanged = false
        binding!!.imgColorPickerForLine.setColorFilter(null)
        val dialog = Dialog(this)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_clear)
        val txtDialog_Yes = dialog.findViewById<TextView>(R.id.txtDialog_Yes)
        val txtDialog_No = dialog.findViewById<TextView>(R.id.txtDialog_No)
        txtDialog_Yes.setOnClickListener {
            // clear the map, delete the record and close the dialog
            clearScreen()
            deleteRecord()
            dialog.dismiss()
        }
        txtDialog_No.setOnClickListener { // close the dialog
            dialog.dismiss()
        }
        dialog.setCancelable(false)
        dialog.show()
    }
    // ################## End ClearScreen ####################################
    private fun measureTypeDialog() {

        // Unit choices come from the distance array for both kinds, and the position index is
        // stored as the unit code that callers read back with toInt. When both kinds are present
        // both preferences get the same position.
        val dialog = BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme)
        dialog.setContentView(R.layout.measuretype_layout)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val recMesureType = dialog.findViewById<RecyclerView>(R.id.recMeasureType)
        val imgCancel = dialog.findViewById<ImageView>(R.id.imgCancel)

        val items = resources.getStringArray(R.array.mesureTypeDistance)

        measureTypeAdapter = MeasureTypeDialogAdapter(this, items!!,
            object : MeasureTypeDialogAdapter.onItemClickListeners {
                override fun onClick(position: Int, measureType: String) {
                    if (shapeTypes.contains("Distance") || prefrence!!.mapCurrentShape == "Distance") {
                        prefrence!!.setMeasureTypeDistance(position.toString())
                        setDistance(position)
                    }
                    if (shapeTypes.contains("Area") || prefrence!!.mapCurrentShape == "Area") {
                        prefrence!!.setMeasureTypeArea(position.toString())
                        setDistance(position)
                        totalDistance()
                    }else{
                        totalDistance()
                    }
                    dialog.dismiss()
                }

            })



        recMesureType?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recMesureType?.adapter = measureTypeAdapter

        imgCancel?.setOnClickListener { dialog.dismiss() }

        dialog.show()


    }

    /**
     * Only subscribed users save; others trigger a subscription restore. Without a stop the loaded
     * records of both kinds are updated; after a stop the selected kind is inserted as new
     * records. The screen is cleared in every case, and isInsert false makes the next mode start
     * create a new pointId.
     */
    fun saveDialog(){

        isInsert = false

        if (prefrence!!.isUserSubscribed) {

            // isFabStop is false after buildGoogleApiClient and true after any stop or closing of
            // the mode card.
            if (!isFabStop){        /*it is run when we not click on stop btn*/

                // update or add polylines and polygons for the Distance and Area shape types
                updateOrSavePolylineOrPolygon(midLineModels,"Distance")
                updateOrSavePolylineOrPolygon(midLineModels,"Area")

            }else
            {  /*it is run when we click on stop btn*/

                // save the selected shape types as new polylines or polygons
                if (isDistanceSelected) saveNewPolylineOrPolygon(midLineModels,"Distance")
                if (isAreaSelected) saveNewPolylineOrPolygon(midLineModels,"Area")

            }

        } else {

            BillingService.restoreSubscriptions(this, prefrence!!)

        }

        savePoints = ""
        clearScreen()
        midLineModels.clear()
        poiManual = false
        isNewLine = true
    }





    /**
     * For each model with the matching geometry, its points become "lat,lng" lines without a
     * trailing newline and its icon names are joined with " ,". Every id in model.lineId that
     * exists for the type and was not yet handled in this call gets this model's data. drawMarker
     * gave the first loaded model "4" and the second "4,7", so record 4 takes the first model and
     * 7 the second. A snapshot and success dialog follow each model.
     */
    private fun updateOrSavePolylineOrPolygon(modelList: List<AllLineModel>, type: String) {
        Log.d("updateOrSave", "type  :  $type")

        val processedLineIds = mutableSetOf<Int>() // Track processed lineIds to avoid duplicates

        modelList.forEach { model ->
            if ((type == "Distance" && model.polyline != null) || (type == "Area" && model.polygon != null)) {

                val polyPoints = when {
                    type == "Distance" && model.polyline != null -> {
                        model.polyline!!.points.joinToString("\n") { point ->
                            "${point.latitude},${point.longitude}"
                        }
                    }

                    type == "Area" && model.polygon != null -> {
                        model.polygon!!.points.joinToString("\n") { point ->
                            "${point.latitude},${point.longitude}"
                        }
                    }

                    else -> null
                }

                Log.d("updateOrSave", "Prepared points: $polyPoints")

                // Create marker names
                val markerNames = model.markerShapModel.joinToString(" ,") { it.imageName.toString() }

                // Fetch existing lineIndexes from the database
                val lineIndexes = databaseHelper?.getExistingLineIndexes(pointID, type) ?: emptyList()
                // An empty or non-numeric piece makes toInt throw out of this method.
                val lineIds = model.lineId.split(",").map { it.trim().toInt() }

                // Try updating the record for each valid lineId
                lineIds.forEach { lineId ->
                    if (lineId in lineIndexes && lineId !in processedLineIds) {
                        val success = updatesavePointRecord(
                            pointID,
                            lineId,
                            polyPoints ?: "",
                            markerNames,
                            type,
                            model.mapShap,
                            model.color
                        )

                        if (success) {
                            Log.d("updateOrSave", "Update successful for lineId: $lineId")
                        } else {
                            Log.d("updateOrSave", "Update failed for lineId: $lineId")
                        }
                        processedLineIds.add(lineId) // Mark this lineId as processed
                    } else {
                        Log.d("updateOrSave", "Skipping lineId $lineId, already processed or not found in lineIndexes")
                    }
                }

                // Update snapshot and show success dialog
                snapShot()
                databaseHelper!!.updateMapSnapShotRecord(mapSnapShot, pointID, groupID)
                dialogUpdateSaveSuccess()
            } else {
                Log.d("updateOrSave", "Skipping model due to missing polyline/polygon for type: $type")
            }
        }
    }

    // Stores each model as a new record under a fresh line index
    private fun saveNewPolylineOrPolygon(modelList: List<AllLineModel>, type: String) {
        // Each model gets the next free index and is saved under the given type: points with a
        // newline after each, names with " ," after each, e.g. "icdot ,round ,", the form
        // buildGoogleApiClient parses. A model without that kind of geometry saves empty points. A
        // snapshot and success dialog follow each model.
        modelList.forEach { model ->
            // Generate next unique lineIndex for the pointID
            val nextLineIndex = databaseHelper?.getNextUniqueLineIndex(pointID) ?: 0
            model.lineId = nextLineIndex.toString()

            val points = StringBuilder()
            val pointsList = if (type == "Distance") model.polyline?.points else model.polygon?.points

            pointsList?.forEach { point ->
                points.append("${point.latitude},${point.longitude}\n")
            }

            val pointsString = points.toString()
            val markerNames = StringBuilder()
            model.markerShapModel.forEach { marker -> markerNames.append("${marker.imageName} ,") }
            val markerNamesString = markerNames.toString()

            // Save the new record with the unique lineIndex
            when (type) {
                "Distance" -> savePointRecord(pointID, nextLineIndex, pointsString, markerNamesString, "Distance", model.mapShap, model.color)
                "Area" -> savePointRecord(pointID, nextLineIndex, pointsString, markerNamesString, "Area", model.mapShap, model.color)
            }

            snapShot()
            databaseHelper!!.updateMapSnapShotRecord(mapSnapShot, pointID, groupID)
            dialogUpdateSaveSuccess()
        }
    }


    /**
     * OK finishes the activity and shows SavedMeasureFragment in the content view; back closes
     * only the dialog.
     */
    fun dialogUpdateSaveSuccess() {
        val dialog = Dialog(this, R.style.CustomBottomSheetDialogTheme)
        val window: Window = dialog.getWindow()!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.run { setBackgroundDrawableResource(R.drawable.btn_rounded_transparent) }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_updatemsg)
        dialog.findViewById<TextView>(R.id.txtDialog_ok).setOnClickListener {
            finish()
            val fragment = SavedMeasureFragment()
            val transaction: FragmentTransaction =
                this.getSupportFragmentManager().beginTransaction()
            transaction.replace(android.R.id.content, fragment)
            transaction.commit()
            fragment.onResume()
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Starts a fresh route, sets the flags the service reads, marks recording in the preferences
     * and starts GpsService, in the foreground on Android O and later. Tracking on the map starts
     * only when not already running and the map is ready.
     */
    fun startRecording() {
        listRoute = ArrayList<LatLng>()
        isStart = true
        isStop = false
        prefrence!!.setRunning(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this, GpsService::class.java))
        } else {
            context.startService(Intent(this, GpsService::class.java))
        }
        myService!!.setCallbacks(this@PreviewActivity)
        if (!running) {
            running = true
            if (googleMap != null) {
                if (myService != null) myService!!.startTracking(this, googleMap)
            }
        }
    }


    /**
     * The snapshot arrives asynchronously and is written as a PNG named by milliseconds in the
     * public Pictures folder; the quality value is ignored for PNG. The save paths call
     * updateMapSnapShotRecord right after this returns, before the callback, so that call stores
     * the previous path, null on a first save, and the callback then stores the new one.
     */
    fun snapShot() {
        val callback: GoogleMap.SnapshotReadyCallback = object : GoogleMap.SnapshotReadyCallback {
            var bitmap: Bitmap? = null

            override fun onSnapshotReady(snapshot: Bitmap?) {
                bitmap = snapshot

                try {
                    val file = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        System.currentTimeMillis().toString() + ".png"
                    )

                    val out = FileOutputStream(file)
                    mapSnapShot = file.toString()
                    bitmap!!.compress(Bitmap.CompressFormat.PNG, 90, out)
                    databaseHelper!!.updateMapSnapShotRecord(mapSnapShot, pointID, groupID)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
        googleMap!!.snapshot(callback)

    }

    /**
     * Returns the screen to idle with empty lists and a single "Fence" label; totalDistance does
     * nothing because midLineModels is now empty, and stopRecording runs last. Only
     * NullPointerException is caught.
     */
    fun clearScreen() {
        try {
            infoMarker = null

            listLine.clear()
            allLineModels.clear()
            midLineModels.clear()
            googleMap?.clear()
            binding!!.txtDistanceType.text = "0.0"
            binding!!.fab.visibility = View.VISIBLE
            binding!!.fabStop.visibility = View.GONE
            binding!!.btnClearErase.visibility = View.GONE
            binding!!.imgColorPickerForLine.setColorFilter(null)
            isFabOpen = true
            checkdrawarea = false
            isEraseTools = false
            isLineMarkerDrag = false
            lineListIndex = -1
            lineMarkerIndex = -1
            areaListIndex = -1
            areaMarkerIndex = -1
            isPenAdded = false
            isEraseAdded = false
            mapShape = 0
            pos = 0
            lineName.clear()
            lineName.add("Fence")
            savemaker = ""
            totalLine()
            totalDistance()
            stopRecording()

        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * ServiceCallbacks method that passes the record to the database and returns its result.
     */
    override fun savePointRecord(pointId: String, lineIndex: Int, points: String?, iconName: String, isDistance: String, mapShape: Int, color: String): Boolean {
        return databaseHelper!!.savePointRecord(pointId, lineIndex, points, iconName, isDistance, mapShape, color)
    }

    /**
     * ServiceCallbacks method that updates an existing record through the database and returns its
     * result.
     */
    override fun updatesavePointRecord(pointId: String, lineIndex: Int, points: String?, iconName: String, isDistance: String?, mapShape: Int, color: String): Boolean {
        return databaseHelper!!.updatesavePointRecord(pointId, lineIndex, points, iconName, isDistance, mapShape, color)
    }

    /**
     * Deletes every stored record of pointID.
     */
    private fun deleteRecord() {
        databaseHelper!!.deleteRecords(pointID)
    }




    // Recalculates the distance or area for the chosen measure type and refreshes the distance markers.
    private fun setDistance(measuremntType: Int) {
        // Mode 1 measures the area of all vertices of every model, then relabels each edge j to
        // j+1, with the last label wrapping to the first vertex.
        when (mapShape) {
            1 -> {
                val listLatLng = ArrayList<LatLng>()
                for (model in midLineModels) {
                    for (marker in model.markerPoints) {
                        listLatLng.add(marker.position)
                    }
                }
                prefrence!!.setMeasureTypeArea(measuremntType.toString())
                val measureTypeArea = prefrence!!.measureTypeArea()
                if (measureTypeArea!!.isNotEmpty()) {
                    val distance = Utils.measureArea(
                        this,
                        listLatLng,
                        prefrence!!.measureTypeArea()!!.toInt()
                    )
                    when (distance) {
                        null -> setCalculation(0.0.toString())
                        else -> setCalculation(distance.toString())
                    }
                    setTotalCalculation((distance ?: 0.0).toString())
                }
                for (model in midLineModels) {
                    for (j in 0 until model.distMarkerList.size) {
                        val listLatLngArea = ArrayList<LatLng>()
                        listLatLngArea.add(model.markerPoints[j].position)
                        when (j) {
                            model.distMarkerList.size - 1 -> listLatLngArea.add(model.markerPoints[0].position)
                            else -> listLatLngArea.add(model.markerPoints[j + 1].position)
                        }
                        val distanceArea =
                            Utils.getAreaLineDistance(listLatLngArea, prefrence!!.measureTypeArea()!!.toInt())
                        val distanceMarker = model.distMarkerList[j]
                        val markerImage = textAsBitmap(distanceArea)!!
                        distanceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerImage))
                    }
                }
            }
            // Freehand modes measure listLine with the chosen distance unit.
            5, 6 -> {
                val listLatLng = ArrayList<LatLng>()

                for (point in listLine) {
                    listLatLng.add(point)
                }
                prefrence!!.setMeasureTypeDistance(measuremntType.toString())
                val measureTypeDistance = prefrence!!.measureTypeDistance()
                if (measureTypeDistance!!.isNotEmpty()) {
                    val distance =
                        Utils.getLineDistance(listLatLng, prefrence!!.measureTypeDistance()!!.toInt())
                    setCalculation(distance)
                    setTotalCalculation(distance)
                }
            }
            // Tap lines join the vertices of all models into one list, so the step from one
            // model's last vertex to the next model's first is part of the total; segment labels
            // are then redrawn, skipping any missing label.
            3 -> {
                val listLatLng = ArrayList<LatLng>()
                for (model in midLineModels) {
                    for (marker in model.markerPoints) {
                        listLatLng.add(marker.position)
                    }
                }
                prefrence!!.setMeasureTypeDistance(measuremntType.toString())
                val measureTypeDistance = prefrence!!.measureTypeDistance()
                if (measureTypeDistance!!.isNotEmpty()) {
                    val distance =
                        Utils.getLineDistance(listLatLng, prefrence!!.measureTypeDistance()!!.toInt())
                    setCalculation((distance ?: 0.0).toString())
                    setTotalCalculation(distance)
                }
                for (i in midLineModels.indices) {
                    val markerPoints = midLineModels[i].markerPoints
                    val distMarkerList = midLineModels[i].distMarkerList
                    // Label each segment between consecutive markers
                    for (j in 0 until markerPoints.size - 1) {
                        val segmentPoints = ArrayList<LatLng>()
                        segmentPoints.add(markerPoints[j].position)
                        segmentPoints.add(markerPoints[j + 1].position)
                        val segmentDistance =
                            Utils.getLineDistance(segmentPoints, prefrence!!.measureTypeDistance()!!.toInt())
                        val distanceMarker = distMarkerList.getOrNull(j)
                        if (distanceMarker != null) {
                            val markerImage = textAsBitmap(segmentDistance)!!
                            distanceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerImage))
                        }
                    }
                }
            }
            // GPS line mode measures the current route; only the current display changes.
            4 -> {
                val listLatLng = ArrayList<LatLng>()
                for (point in listRoute) {
                    listLatLng.add(point)
                }
                prefrence!!.setMeasureTypeDistance(measuremntType.toString())
                val measureTypeDistance = prefrence!!.measureTypeDistance()
                if (measureTypeDistance!!.isNotEmpty()) {
                    val distance = Utils.getLineDistance(listLatLng, prefrence!!.measureTypeDistance()!!.toInt())
                    setCalculation(distance)
                }
            }
            else -> {
                // Mode 0, after a reload or a stop. Before any stop, Distance is checked before
                // Area, so with both kinds present only lines are measured, using both vertices
                // and geometry points; labels run j to j+1 and wrap to the first vertex.
                if (!isFabStop) {
                    if (shapeTypes.contains("Distance")) {
                        val listLatLng = ArrayList<LatLng>()
                        for (a in midLineModels.indices) {
                            if (midLineModels[a].markerPoints.isNotEmpty()) {
                                for (b in midLineModels[a].markerPoints.indices) {
                                    listLatLng.add(midLineModels[a].markerPoints[b].position)
                                }
                            }
                            if (midLineModels[a].polyline != null && midLineModels[a].polyline!!.points.isNotEmpty()) {
                                for (i in midLineModels[a].polyline!!.points.indices) {
                                    listLatLng.add(midLineModels[a].polyline!!.points[i])
                                }
                            } else {
                                Log.d("SetDistance", "No valid points available for distance calculation in saveLineModel.")
                            }
                        }

                        prefrence!!.setMeasureTypeDistance(measuremntType.toString())
                        val measureTypeDistance = prefrence!!.measureTypeDistance()
                        Log.d("Debug", "Measure Type Distance: $measureTypeDistance")

                        if (!measureTypeDistance.isNullOrEmpty()) {
                            val distance = Utils.getLineDistance(listLatLng, measureTypeDistance.toInt())
                            Log.d("SetDistance", "Measured line distance: $distance")

                            setCalculation(distance)
                            setTotalCalculation(distance)

                            for (i in midLineModels.indices) {
                                val markerPoints = midLineModels[i].markerPoints
                                val distMarkerList = midLineModels[i].distMarkerList
                                val markerCount = markerPoints.size

                                for (j in 0 until markerCount) {
                                    val linePointList = ArrayList<LatLng>()
                                    linePointList.add(markerPoints[j].position)

                                    if (j == markerPoints.size - 1) {
                                        linePointList.add(markerPoints[0].position)
                                    } else {
                                        linePointList.add(markerPoints[j + 1].position)
                                    }

                                    Log.d("Debug", "Segment points: ${linePointList.map { it.toString() }}")
                                    val distance = Utils.getLineDistance(linePointList, measureTypeDistance.toInt())
                                    Log.d("SetDistance", "Distance for segment $j: $distance")

                                    if (distance != null) {
                                        val distanceMarker = distMarkerList.getOrNull(j)
                                        if (distanceMarker != null) {
                                            val markerImage = textAsBitmap(distance)!!
                                            distanceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerImage))
                                        }
                                    } else {
                                        Log.d("SetDistance", "Distance for segment $j is null or invalid")
                                    }
                                }
                            }
                        }
                    } else if (shapeTypes.contains("Area")) {
                        // Areas are measured with Utils.measureArea and their edge labels redrawn
                        // with the area unit.
                        val listLatLng = ArrayList<LatLng>()
                        for (a in midLineModels.indices) {
                            if (midLineModels[a].markerPoints.isNotEmpty()) {
                                for (b in midLineModels[a].markerPoints.indices) {
                                    listLatLng.add(midLineModels[a].markerPoints[b].position)
                                }
                            }
                            if (midLineModels[a].polygon != null && midLineModels[a].polygon!!.points.isNotEmpty()) {
                                for (i in midLineModels[a].polygon!!.points.indices) {
                                    listLatLng.add(midLineModels[a].polygon!!.points[i])
                                }
                            } else {
                                Log.d("SetDistance", "No valid points available for distance calculation in saveLineModel.")
                            }
                        }
                        prefrence!!.setMeasureTypeArea(measuremntType.toString())
                        val measureTypeArea = prefrence!!.measureTypeArea()
                        if (!measureTypeArea.isNullOrEmpty()) {
                            val distance = Utils.measureArea(
                                this, listLatLng, prefrence!!.measureTypeArea()!!.toInt()
                            )
                            Log.d("SetDistance", "Measured area distance: $distance")
                            setCalculation((distance ?: 0.0).toString())
                            setTotalCalculation((distance ?: 0.0).toString())
                            for (i in midLineModels.indices) {
                                for (j in 0 until midLineModels[i].distMarkerList.size) {
                                    val listLatLngArea = ArrayList<LatLng>()
                                    listLatLngArea.add(midLineModels[i].markerPoints[j].position)
                                    when (j) {
                                        midLineModels[i].distMarkerList.size - 1 -> listLatLngArea.add(
                                            midLineModels[i].markerPoints[0].position
                                        )
                                        else -> listLatLngArea.add(
                                            midLineModels[i].markerPoints[j + 1].position
                                        )
                                    }
                                    val distanceArea =
                                        Utils.getAreaLineDistance(listLatLngArea, prefrence!!.measureTypeArea()!!.toInt())
                                    Log.d("SetDistance", "Area Distance for segment $j: $distanceArea")
                                    val distanceMarker = midLineModels[i].distMarkerList[j]
                                    val markerImage = textAsBitmap(distanceArea)!!
                                    distanceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerImage))
                                }
                            }
                        }
                    }
                } else {
                    // After a stop, vertices are used when present and geometry points otherwise;
                    // the Area branch here stores and uses the distance unit and line lengths.
                    if (isFabStop) {
                        if (shapeTypes.contains("Distance")) {
                            val listLatLng = ArrayList<LatLng>()
                            for (a in midLineModels.indices) {
                                if (midLineModels[a].markerPoints.isNotEmpty()) {
                                    for (b in midLineModels[a].markerPoints.indices) {
                                        listLatLng.add(midLineModels[a].markerPoints[b].position)
                                    }
                                } else if (midLineModels[a].polyline != null && midLineModels[a].polyline!!.points.isNotEmpty()) {
                                    for (i in midLineModels[a].polyline!!.points.indices) {
                                        listLatLng.add(midLineModels[a].polyline!!.points[i])
                                    }
                                } else {
                                    Log.d("SetDistance", "No valid points available for distance calculation in midLineModel.")
                                }
                            }

                            prefrence!!.setMeasureTypeDistance(measuremntType.toString())
                            val measureTypeDistance = prefrence!!.measureTypeDistance()
                            Log.d("Debug", "Measure Type Distance: $measureTypeDistance")

                            if (!measureTypeDistance.isNullOrEmpty()) {
                                val distance = Utils.getLineDistance(listLatLng, measureTypeDistance.toInt())
                                Log.d("SetDistance", "Measured line distance: $distance")

                                setCalculation(distance)
                                setTotalCalculation(distance)

                                for (i in midLineModels.indices) {
                                    if (midLineModels[i].markerPoints.isNotEmpty()) {
                                        val markerPoints = midLineModels[i].markerPoints
                                        for (j in 0 until midLineModels[i].markerPoints.size) {
                                            val segmentPoints = ArrayList<LatLng>()
                                            segmentPoints.add(markerPoints[j].position)
                                            if (j == midLineModels[i].markerPoints.size - 1) {
                                                segmentPoints.add(midLineModels[i].markerPoints[0].position)
                                            } else {
                                                segmentPoints.add(midLineModels[i].markerPoints[j + 1].position)
                                            }
                                            Log.d("Debug", "Segment points: ${segmentPoints.map { it.toString() }}")
                                            val distance = Utils.getLineDistance(segmentPoints, measureTypeDistance.toInt())
                                            Log.d("SetDistance", "Distance for segment $j: $distance")
                                            if (distance != null) {
                                                val distanceMarker = midLineModels[i].distMarkerList.getOrNull(j)
                                                if (distanceMarker != null) {
                                                    val markerImage = textAsBitmap(distance)!!
                                                    distanceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerImage))
                                                }
                                            } else {
                                                Log.d("SetDistance", "Distance for segment $j is null or invalid")
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (shapeTypes.contains("Area")) {
                            val listLatLng = ArrayList<LatLng>()
                            for (a in midLineModels.indices) {
                                if (midLineModels[a].markerPoints.isNotEmpty()) {
                                    for (b in midLineModels[a].markerPoints.indices) {
                                        listLatLng.add(midLineModels[a].markerPoints[b].position)
                                    }
                                } else if (midLineModels[a].polygon != null && midLineModels[a].polygon!!.points.isNotEmpty()) {
                                    for (i in midLineModels[a].polygon!!.points.indices) {
                                        listLatLng.add(midLineModels[a].polygon!!.points[i])
                                    }
                                } else {
                                    Log.d("SetDistance", "No valid points available for area calculation in midLineModel.")
                                }
                            }
                            prefrence!!.setMeasureTypeDistance(measuremntType.toString())
                            val measureTypeDistance = prefrence!!.measureTypeDistance()
                            Log.d("Debug", "Measure Type Distance: $measureTypeDistance")
                            if (!measureTypeDistance.isNullOrEmpty()) {
                                val distance = Utils.getLineDistance(listLatLng, measureTypeDistance.toInt())
                                Log.d("SetDistance", "Measured area distance: $distance")
                                setCalculation(distance)
                                setTotalCalculation(distance)
                                for (i in midLineModels.indices) {
                                    if (midLineModels[i].markerPoints.isNotEmpty()) {
                                        val markerPoints = midLineModels[i].markerPoints
                                        for (j in 0 until midLineModels[i].markerPoints.size) {
                                            val listLatLngArea = ArrayList<LatLng>()
                                            listLatLngArea.add(markerPoints[j].position)
                                            if (j == midLineModels[i].markerPoints.size - 1) {
                                                listLatLngArea.add(midLineModels[i].markerPoints[0].position)
                                            } else {
                                                listLatLngArea.add(midLineModels[i].markerPoints[j + 1].position)
                                            }
                                            Log.d("Debug", "Segment points: ${listLatLngArea.map { it.toString() }}")
                                            val distanceArea = Utils.getLineDistance(listLatLngArea, measureTypeDistance.toInt())
                                            Log.d("SetDistance", "Distance for segment $j: $distanceArea")
                                            if (distanceArea != null) {
                                                val distanceMarker = midLineModels[i].distMarkerList.getOrNull(j)
                                                if (distanceMarker != null) {
                                                    val markerImage = textAsBitmap(distanceArea)!!
                                                    distanceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerImage))
                                                }
                                            } else {
                                                Log.d("SetDistance", "Distance for segment $j is null or invalid")
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Highlights the stored map type with a width 4 stroke and accent text. A tap on a card saves
     * the type even before the map is ready, but changes the map and the highlight only when it
     * is. The sheet closes only through its close button.
     */
    private fun maptypeBottomSheet() {
        // Create the BottomSheetDialog
        val dialog =
            BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme)

        dialog.setContentView(R.layout.maptypedialog)
        // Set the dialog window to be transparent
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Set the dialog properties
        dialog.setCancelable(false)

        // Find the views inside the dialog view
        val cardNormal = dialog.findViewById<MaterialCardView>(R.id.cardMapNormal)!!
        val cardSatelite = dialog.findViewById<MaterialCardView>(R.id.cardMapSatelite)!!
        val cardHybrid = dialog.findViewById<MaterialCardView>(R.id.cardMapHybrid)!!
        val cardTerrain = dialog.findViewById<MaterialCardView>(R.id.cardMapTerrain)!!

        val txtNormal = dialog.findViewById<TextView>(R.id.txtMapNormal)!!
        val txtSatelite = dialog.findViewById<TextView>(R.id.txtMapSatelite)!!
        val txtTerrain = dialog.findViewById<TextView>(R.id.txtMapTerrain)!!
        val txtHybrid = dialog.findViewById<TextView>(R.id.txtMapHybrid)!!

        val closeButton = dialog.findViewById<ImageView>(R.id.imgCloseMapTypeSheet)!!



        cardNormal!!.strokeWidth = 0
        cardSatelite.strokeWidth = 0
        cardHybrid.strokeWidth = 0
        cardTerrain.strokeWidth = 0

        if (prefrence!!.mapType == 1) {
            cardNormal.strokeWidth = 4
            cardSatelite.strokeWidth = 0
            cardHybrid.strokeWidth = 0
            cardTerrain.strokeWidth = 0

            txtNormal.setTextColor(Color.parseColor("#287E93"))
                txtSatelite.setTextColor(Color.parseColor("#002C3F"))
                txtHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtTerrain.setTextColor(Color.parseColor("#002C3F"))

            } else if (prefrence!!.mapType == 2) {
            cardSatelite.strokeWidth = 4
            cardNormal.strokeWidth = 0
            cardHybrid.strokeWidth = 0
            cardTerrain.strokeWidth = 0

            txtSatelite.setTextColor(Color.parseColor("#287E93"))
                txtNormal.setTextColor(Color.parseColor("#002C3F"))
            txtHybrid.setTextColor(Color.parseColor("#002C3F"))
            txtTerrain.setTextColor(Color.parseColor("#002C3F"))
            } else if (prefrence!!.mapType == 3) {
            cardHybrid.strokeWidth = 4
            cardNormal.strokeWidth = 0
            cardSatelite.strokeWidth = 0
            cardTerrain.strokeWidth = 0

            txtHybrid.setTextColor(Color.parseColor("#287E93"))
                txtNormal.setTextColor(Color.parseColor("#002C3F"))
                txtSatelite.setTextColor(Color.parseColor("#002C3F"))
                txtTerrain.setTextColor(Color.parseColor("#002C3F"))

            } else if (prefrence!!.mapType == 4) {
            cardTerrain.strokeWidth = 4
            cardHybrid.strokeWidth = 0
            cardNormal.strokeWidth = 0
            cardSatelite.strokeWidth = 0

            txtTerrain.setTextColor(Color.parseColor("#287E93"))
                txtHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtNormal.setTextColor(Color.parseColor("#002C3F"))
                txtSatelite.setTextColor(Color.parseColor("#002C3F"))
            }

        cardNormal.setOnClickListener {
            prefrence!!.setMapType(1)
            if (googleMap != null) {
                googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_NORMAL
                cardNormal.strokeWidth = 4
                cardSatelite.strokeWidth = 0
                cardHybrid.strokeWidth = 0
                cardTerrain.strokeWidth = 0

                txtNormal.setTextColor(Color.parseColor("#287E93"))
                txtSatelite.setTextColor(Color.parseColor("#002C3F"))
                txtHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtTerrain.setTextColor(Color.parseColor("#002C3F"))

            }
        }
        cardSatelite.setOnClickListener {
            prefrence!!.setMapType(2)
            if (googleMap != null) {
                googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_SATELLITE
                cardSatelite.strokeWidth = 4
                cardNormal.strokeWidth = 0
                cardHybrid.strokeWidth = 0
                cardTerrain.strokeWidth = 0

                txtSatelite.setTextColor(Color.parseColor("#287E93"))
                txtNormal.setTextColor(Color.parseColor("#002C3F"))
                txtHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtTerrain.setTextColor(Color.parseColor("#002C3F"))

            }
        }
        cardHybrid.setOnClickListener {
            prefrence!!.setMapType(3)
            if (googleMap != null) {
                googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_HYBRID
                cardHybrid.strokeWidth = 4
                cardNormal.strokeWidth = 0
                cardSatelite.strokeWidth = 0
                cardTerrain.strokeWidth = 0

                txtHybrid.setTextColor(Color.parseColor("#287E93"))
                txtNormal.setTextColor(Color.parseColor("#002C3F"))
                txtSatelite.setTextColor(Color.parseColor("#002C3F"))
                txtTerrain.setTextColor(Color.parseColor("#002C3F"))

            }
        }
        cardTerrain.setOnClickListener {
            prefrence!!.setMapType(4)
            if (googleMap != null) {
                googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_TERRAIN
                cardTerrain.strokeWidth = 4
                cardHybrid.strokeWidth = 0
                cardNormal.strokeWidth = 0
                cardSatelite.strokeWidth = 0

                txtTerrain.setTextColor(Color.parseColor("#287E93"))
                txtHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtNormal.setTextColor(Color.parseColor("#002C3F"))
                txtSatelite.setTextColor(Color.parseColor("#002C3F"))

            }
        }

        closeButton.setOnClickListener { v: View? ->
            dialog.dismiss()
        }
        // Show the BottomSheetDialog
        dialog.show()
    }

    /**
     * Refreshes the total line or area label and saves the same text under pointID. The list is
     * not reset between models, so after each model the label shows the length of all models so
     * far joined in order; the last one covers every model, including the steps between them.
     * Models without vertices contribute their geometry points, and text without '#' throws and is
     * logged.
     */
    private fun totalDistance() {
        val list = java.util.ArrayList<LatLng>()
        try {
            if (!midLineModels.isEmpty() && midLineModels.size > 0) {
                if (mapCurrentShape == "Distance") {
                    for (z in midLineModels.indices) {
                        if (midLineModels.get(z).markerPoints.size == 0) {
                            for (k in midLineModels.get(z).polyline!!.points.indices) {
                                list.add(midLineModels.get(z).polyline!!.points.get(k))
                            }
                        } else {
                            for (r in midLineModels.get(z).markerPoints.indices) {
                                list.add(midLineModels.get(z).markerPoints.get(r).position)
                            }
                        }
                        val lineDistance: String =
                            Utils.getLineDistance(list, prefrence!!.measureTypeDistance()!!.toInt())
                        // The result holds the value and its unit separated by '#'
                        val parts =
                            lineDistance.split("#".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        binding!!.txtTotalLineDistance.setText("Line: " + parts[0] + " " + parts[1])
                        prefrence!!.saveDistance(pointID, "Line: " + parts[0] + " " + parts[1])
                    }
                }
                if (mapCurrentShape == "Area") {
                    for (z in midLineModels.indices) {
                        if (midLineModels.get(z).markerPoints.size == 0) {
                            for (k in midLineModels.get(z).polygon!!.points.indices) {
                                list.add(midLineModels.get(z).polygon!!.points.get(k))
                            }
                        } else {
                            for (r in midLineModels.get(z).markerPoints.indices) {
                                list.add(midLineModels.get(z).markerPoints.get(r).position)
                            }
                        }
                        val lineDistance: String =
                            Utils.getAreaLineDistance(list, prefrence!!.measureTypeArea()!!.toInt())
                        val parts =
                            lineDistance.split("#".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        binding!!.txtTotalAreaDistance.setText("Area: " + parts[0] + " " + parts[1])
                        prefrence!!.saveDistance(pointID, "Area: " + parts[0] + " " + parts[1])
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //start read GPS service-----------
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Receives local broadcasts with action "GPS"; the extras must be present, as the !!
        // throws otherwise.
        override fun onReceive(context: Context?, intent: Intent) {
            val location = intent.extras!!.getDouble("Location")
        }
    }

    /**
     * Registers for the local "GPS" broadcasts and binds GpsService with BIND_AUTO_CREATE, so
     * myService is set before a GPS mode starts recording.
     */
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mMessageReceiver, IntentFilter("GPS"))
        context.bindService(
            Intent(this, GpsService::class.java), serviceConnection,
            BIND_AUTO_CREATE
        )
    }

    /**
     * Makes the same receiver registration and service bind as onStart.
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mMessageReceiver, IntentFilter("GPS"))
        bindService(
            Intent(this, GpsService::class.java), serviceConnection,
            BIND_AUTO_CREATE
        )
    }

    /**
     * ServiceCallbacks method with no action in this activity.
     */
    override fun doSomething() {
    }

    /**
     * Picking the type already selected changes nothing; a new pick is persisted to the
     * preferences and the radio icons updated. The compass resets the map bearing.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.fabDistance -> {
                if (!isDistanceSelected) {
                    isDistanceSelected = true
                    isAreaSelected = false
                    selectedShapeType = "Distance"
                    mapCurrentShape = selectedShapeType
                    prefrence!!.setMapCurrentShape(mapCurrentShape)
                    updateUIForSelection()
                }
            }

            R.id.fabArea -> {
                if (!isAreaSelected) {
                    isAreaSelected = true
                    isDistanceSelected = false
                    selectedShapeType = "Area"
                    mapCurrentShape = selectedShapeType
                    prefrence!!.setMapCurrentShape(mapCurrentShape)
                    updateUIForSelection()
                }
            }

            R.id.imgCompass -> {
                resetMapBearing()
            }
        }
    }

    /**
     * Shows the checked radio icon on the selected type and the unchecked one on the other.
     */
    private fun updateUIForSelection() {
        val check =
            ContextCompat.getDrawable(this, R.drawable.icradio_check)
        val uncheck =
            ContextCompat.getDrawable(this, R.drawable.icradio_uncheck)
        binding!!.fabDistance.setCompoundDrawablesWithIntrinsicBounds(
            if (isDistanceSelected) check else uncheck, null, null, null
        )
        binding!!.fabArea.setCompoundDrawablesWithIntrinsicBounds(
            if (isAreaSelected) check else uncheck, null, null, null
        )
    }

    /**
     * Runs on every press of the main button, so Distance is preselected each time the mode card
     * opens or closes.
     */
    private fun initializeDefaultSelection() {
        isDistanceSelected = true
        isAreaSelected = false
        selectedShapeType = "Distance"
        mapCurrentShape = selectedShapeType
        prefrence!!.setMapCurrentShape(mapCurrentShape)
        updateUIForSelection()
    }
}
