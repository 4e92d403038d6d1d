/*
 * Lets the user measure lines and areas on one map screen and save them through DatabaseHelper.
 * Points come from map taps, from a dragged pen marker, or from a GPS route recorded by
 * GpsService. The mode card selects distance or area and a mode, and each mode start sets mapShape
 * and pointId. The stop button turns the collected points into polylines or polygons, which are
 * kept in saveLineModels and midLineModels for saving and editing. The map, marker and drag
 * callbacks read mapShape and those lists to decide what a tap or drag does, and route updates
 * arrive as local broadcasts on the "GPS" action. Saving needs a logged-in user, media permission
 * and a subscription, and writes one point record per shape plus one header record with a map
 * snapshot and a group id.
 */
package geo.gpsfence.mapster.fragement

import android.Manifest
import android.app.Activity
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
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.OAuthProvider
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.maps.android.SphericalUtil
import com.mrudultora.colorpicker.ColorPickerBottomSheetDialog
import com.mrudultora.colorpicker.listeners.OnSelectColorListener
import com.mrudultora.colorpicker.util.ColorItemShape
import geo.gpsfence.mapster.InAppPurchase.BillingService
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.activity.WebviewActivity
import geo.gpsfence.mapster.activity.activity.CreateGroupActivity
import geo.gpsfence.mapster.adapter.CustomInfoWindowGoogleMapAdapter
import geo.gpsfence.mapster.adapter.MeasureTypeDialogAdapter
import geo.gpsfence.mapster.adapter.ShapeAdapter
import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.databinding.FragmentHomeBinding
import geo.gpsfence.mapster.gps.GpsService
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.model.MarkerShapeModel
import geo.gpsfence.mapster.model.PointsRecords
import geo.gpsfence.mapster.model.ProfileModel
import geo.gpsfence.mapster.model.ShapeModel
import geo.gpsfence.mapster.utils.AppProgressDialog
import geo.gpsfence.mapster.utils.Constant
import geo.gpsfence.mapster.utils.InfoWindowData
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.SessionManager
import geo.gpsfence.mapster.utils.Utils
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin

/**
 * One fragment is the map, marker-drag, marker-click, view-click, location and Play services
 * connection listener, so every callback shares the fields below.
 *
 * Fragment that draws routes and areas on the map in manual (mapShape 1), GPS (mapShape 2) and
 * free-hand (mapShape 5) modes, and saves them once the user is logged in and media access is
 * granted.
 *
 * Acts as its own map, marker, drag, click and location-client listener, so onMapReady registers
 * this fragment directly instead of creating separate callback objects.
 *
 * Acts as the map, marker, map-click and location callback target, and as the callback target for
 * GpsService, so one instance owns all drawing and measuring state below.
 */
@Suppress("NAME_SHADOWING", "SENSELESS_COMPARISON", "DEPRECATION", "HardCodedStringLiteral")
class HomeFragment : Fragment(), GoogleMap.OnMapClickListener, OnMapReadyCallback,
    ServiceCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    LocationListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, View.OnClickListener {

    /**
     * Shows the entries of lineName. The position picked here is copied into spinPos and used as
     * an index into midLineModels, so the code treats the two lists as running in step.
     */
    private lateinit var spinner: Spinner
    /**
     * Exists only while the save dialog is open. saveDialog looks it up in that dialog and
     * updateSpinner fills it from the group table, so updateSpinner must not run before saveDialog
     * has assigned it.
     */
    private lateinit var spnGroup: Spinner
    /**
     * Last position picked in spnLines. chooseColorPicker and recalculateDistances read
     * midLineModels at this index, so it has to stay below midLineModels.size whenever they run;
     * clearScreen does not reset it.
     */
    var spinPos = 0
    /**
     * Preferences wrapper, assigned early in onCreateView and again in sendRegistrationToServer.
     * Map mode, colours, measure units, login and permission flags all live here, so any handler
     * that reads it must run after onCreateView.
     */
    lateinit var prefrence: PrefManager
    private var points: ArrayList<LatLng>? = null
    private var isMediaPermissionGranted = false
    /**
     * Starting dot of a freehand area. drawArea adds it only while this is null, so the first
     * point is marked once. The main fab click sets it back to null, so the next area gets its own
     * dot.
     */
    private var singleMarker: Marker? = null
    private var isLocationPermissionGranted = false
    /**
     * Created once by buildGoogleApiClient and connected there. onPause removes the location
     * updates and disconnects it. Only buildGoogleApiClient connects it again, and onMapReady is
     * what calls that method.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    private var mLocationRequest: LocationRequest? = null
    /**
     * Null until onMapReady runs. Many drawing methods dereference it with !!, so taps, drags and
     * stop actions rely on getMapAsync having delivered the map first.
     */
    private var mMap: GoogleMap? = null
    /**
     * Map type code read from preferences. maptypeBottomSheet uses 1 for normal, 2 for satellite,
     * 3 for hybrid and 4 for terrain, and onMapReady stores 3.
     */
    private var mapType = 0
    /**
     * Current drawing mode, also mirrored into preferences. The values are 0 idle, 1 manual area,
     * 2 GPS area, 3 manual line, 4 GPS line, 5 freehand area and 6 freehand line, as set by
     * areaManual, areaGPS, distanceManual, distanceGPS, areaFreeHand and distanceFreeHand.
     * onMapClick and the marker drag callbacks branch on it, and the stop methods return it to 0.
     */
    private var mapShape = 0
    /**
     * True while the freehand pen marker is on the map. onMapClick places a pen only when this is
     * false, so at most one pen exists. The stop methods and the manual starters remove it through
     * markerName and clear the flag.
     */
    private var isPenAdded = false
    /**
     * Set by the Clear/Erase button. While it is true, a freehand map tap drops the eraser marker
     * instead of the pen, and dragging that marker deletes nearby freehand points instead of
     * adding them.
     */
    private var isEraseTools = false
    /**
     * Keeps the eraser to one marker on the map. onMarkerDrag clears it once listLine is empty,
     * and drawLines and clearScreen clear it after wiping the map.
     */
    private var isEraseAdded = false
    /**
     * Holds the pen or eraser marker that onMapClick placed last. It is lateinit, so every
     * remove() on it is guarded by isPenAdded, which is set true only right after an assignment.
     */
    lateinit var markerName: Marker
    /**
     * Coordinate marker from the POI branch of onMapClick. onMarkerClick reopens its info window
     * for points whose shape record has mapShape 0.
     */
    private var markerlatitude: Marker? = null
    /**
     * True from onServiceConnected until onServiceDisconnected or stopRecording, so stopRecording
     * calls unbindService at most once per binding.
     */
    private var bound = false
    private var isMidLine = false
    /**
     * True while a marker of a measured line or area is being dragged. onMarkerDragStart and
     * onMarkerClick set it. onMarkerDrag then sends moves to dragLine instead of freehand drawing,
     * and onMarkerDragEnd clears it.
     */
    private var isLineMarkerDrag = false
    /**
     * GpsService instance handed over by the local binder; it stays null until the first
     * onServiceConnected.
     */
    private var myService: GpsService? = null
    /**
     * View binding created in onCreateView. Handlers reach it with binding!!, so they assume the
     * view still exists.
     */
    var binding: FragmentHomeBinding? = null
    lateinit var viewRoot: View
    lateinit var recShapeLayout: RecyclerView
    lateinit var measureTypeAdapter: MeasureTypeDialogAdapter
    private var isFabOpen = false
    /**
     * False while a shape is being drawn and true once it has been stopped. chooseColorPicker uses
     * it to send a new colour either to the shape in progress (allLineModel) or to the shape
     * picked in the spinner.
     */
    private var isFabStop = false
    var markerShape = 0
    private var poiManual = false
    /**
     * True when no drawing mode is active. The mode starters clear it and a successful manual stop
     * sets it again. The first-fix camera move and the home button act only while it is true.
     */
    private var isLocationCalled = true
    /**
     * Gets one entry, "Distance" or "Area", for every stop press. measureTypeDialog, drawPath,
     * onMarkerClick and setDistance look for these strings to learn which kinds of shape exist.
     */
    var shapeTypes: MutableList<String> = ArrayList()
    /**
     * Receives the markers, labels and icons of the manual shape being drawn. The manual starters
     * replace it with a fresh AllLineModel, and on its first point addLine or addArea appends it
     * to allLineModels and midLineModels.
     */
    private var allLineModel = AllLineModel()
    /**
     * Manual shapes of the current drawing pass. The stop methods copy them into saveLineModels
     * when a shape has enough markers and then clear this list; midLineModels keeps them.
     */
    var allLineModels = ArrayList<AllLineModel>()
    /**
     * Finished shapes that the save dialog writes, one record per polyline and one per polygon.
     * clearScreen and a completed save empty it, and the SAVE button does nothing but show a toast
     * while it is empty.
     */
    var saveLineModels = ArrayList<AllLineModel>()
    /**
     * Shapes kept for editing until clearScreen. Manual shapes enter on their first point, and GPS
     * or freehand lines enter when distanceStop runs. Spinner positions, drag lookups, marker
     * deletion, shape icons and recolouring all index into this list.
     */
    var midLineModels = ArrayList<AllLineModel>()
    /**
     * True means the next manual tap starts a new model. addLine and addArea clear it after the
     * first point; the mode starters, a successful manual stop and a save set it again.
     */
    private var isNewLine = true
    /**
     * Set the first time the colour picker opens and cleared by dialogClear. While it is set, the
     * manual and freehand starters also write the normalised colour string back to preferences.
     */
    private var isLineColorChanged = false
    /**
     * Index in midLineModels (or saveLineModels) of the line whose marker is being dragged; -1
     * means no drag. onMarkerDragStart sets it, and onMarkerDragEnd and clearScreen reset it.
     */
    private var lineListIndex = -1
    var latLngArrayList = ArrayList<LatLng>()
    var latLngArraylistLine = ArrayList<LatLng>()
    var pointsModel = ArrayList<PointsRecords>()

    /**
     * Index of the dragged marker inside that line's markerPoints, -1 for none; it is kept in step
     * with lineListIndex.
     */
    private var lineMarkerIndex = -1
    /**
     * Points of the freehand shape. Each pen drag event appends the marker position and each
     * eraser drag event removes at most one nearby point. The stop methods turn the list into a
     * polyline or polygon and then clear it.
     */
    private val listLine = arrayListOf<LatLng>()
    /**
     * Reported to GpsService through stop(); startRecording sets it false and stopRecording sets
     * it true.
     */
    private var isStop = false
    /**
     * After initializeDefaultSelection exactly one of isDistanceSelected and isAreaSelected is
     * true. onClick switches both together, and the mode buttons read them to choose line or area
     * handling.
     */
    private var isDistanceSelected = false
    private var isAreaSelected = false
    /**
     * Either "Distance" or "Area". It decides which total label setTotalCalculation fills and how
     * totalDistance and the spinner handler gather points; dragLine switches it to the kind of
     * shape being dragged.
     */
    var mapCurrentShape: String = ""
    /**
     * drawLines appends every polyline it creates here. Clearing the map takes them off the map,
     * but this list keeps the objects.
     */
    private val polylines = arrayListOf<Polyline>()
    private val polygones = arrayListOf<Polygon>()
    /**
     * Distance text last received from GpsService or computed by drawPath; it is passed straight
     * to setCalculation.
     */
    var distance = "0.00"
    private var showDistance = true
    var locationManager: LocationManager? = null
    var listDistance = ArrayList<LatLng>()
    /**
     * GPS route points. Each "GPS" broadcast replaces the whole list with the route so far, and
     * startRecording, distanceGPS, areaGPS and stopRecording empty it.
     */
    var listRoute = ArrayList<LatLng>()
    /**
     * Returned to GpsService by start(). It is true from startRecording until stopRecording or a
     * broadcast with action 4.
     */
    private var isStart = false
    /**
     * True while a GPS mode owns the screen; the manual and freehand starters and stopRecording
     * clear it.
     */
    private var recordingFlag = false
    /**
     * Selected measurement kind, "Distance" or "Area", which is copied into mapCurrentShape and
     * preferences when a mode starts.
     */
    var data = ""
    var selectspinPos = 0
    /**
     * Map taps are ignored until the main fab has been pressed once. That press sets this to true,
     * and nothing sets it back.
     */
    private var isMapClicked = false
    /**
     * Number of shapes stopped since the last clear or save. The stop button uses it to name the
     * spinner entries "Fence 1", "Fence 2" and so on.
     */
    private var pos = 0
    /**
     * Coordinate text for the POI marker: the raw latitude and longitude plus their degree forms.
     */
    private var info = InfoWindowData()
    /**
     * Last coordinate label bitmap produced by getTextImg.
     */
    private var bitmap: Bitmap? = null
    /**
     * Marker positions of the stopped manual shape as "lat,lng" lines, with no newline after the
     * last one. The stop methods reset it to an empty string afterwards.
     */
    var savePoints = ""
    var savelat = ""
    var savelng = ""
    /**
     * Icon names of stopped manual shapes joined with " ,". Only clearScreen empties it, so names
     * from several stops pile up.
     */
    var savemaker = ""
    /**
     * Time of the last stop, formatted "dd MMM yyyy HH:mm:ss"; the save button formats its own
     * date instead.
     */
    var date = ""
    /**
     * Key of the record being drawn: Unix time in whole seconds as text, so 1234567890 ms gives
     * "1234567". The point records, the saved header, deleteRecord and the stored total distance
     * all use it.
     */
    var pointId = ""
    var markerShapeName = ""
    var groupId = ""
    /*  create group  */
    private var groupName = ArrayList<String>()
    /**
     * Entries of spnLines. A fresh screen shows the single placeholder "Fence". The first stop
     * replaces it with "Fence 1", and later stops append "Fence 2", "Fence 3" and so on.
     */
    private var lineName = ArrayList<String>()
    private var AreaName = ArrayList<String>()
    private var totalDistance = ""
    /**
     * Copy of listLine taken at stop time and used to build the finished freehand shape; it is
     * cleared right afterwards.
     */
    private val polylineLists = arrayListOf<LatLng>()
    /**
     * Holds the last stored coordinates as strings; an empty latitude or longitude means none are
     * stored.
     */
    var sessionManager: SessionManager? = null
    private lateinit var firebaseAuth: FirebaseAuth
    lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var gso: GoogleSignInOptions
    /**
     * Login sheet shown when the user tries to save without being signed in.
     */
    lateinit var loginDialog: Dialog
    private lateinit var progressDialog: AppProgressDialog

    /**
     * True from the first mode start until the save button stores the record. While it is true the
     * mode starters keep pointId instead of making a new one, and onCreateView and
     * onSaveInstanceState rebuild the spinner and the value label.
     */
    var isInsert = false

    /**
     * Request code sent with the location permission request in dialogMessage.
     */
    val MY_PERMISSIONS_REQUEST_LOCATION = 99
    /**
     * True until the first location fix has been handled; the home button does nothing while it is
     * still true.
     */
    private var isFirstTime = true
    /**
     * Whether GPS tracking is running. startRecording and the IS_RUNNING extra of each broadcast
     * set it, and the stop paths clear it. The stop methods build a GPS shape only while it is
     * true.
     */
    private var running = false
    /**
     * Database access, created in onCreateView; records, groups and point rows all go through it.
     */
    private var databaseHelper: DatabaseHelper? = null
    private var isStartFailed = false

    /**
     * The service reference is only usable after onServiceConnected has run. Until then, myService
     * is null and bound stays false.
     */
    private val serviceConnection = object : ServiceConnection {
        // Runs on the main thread after bindService succeeds. The binder must be GpsService's
        // LocalBinder, so this cast works only for the in-process service.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val mylocalBinder = service as GpsService.LocalBinder
            myService = mylocalBinder.getService()
            bound = true
            // Callbacks are registered here as well as in startRecording, because recording can
            // start before the binding has completed.
            registerMySerice()
        }

        // Only the flag changes; myService keeps its old reference.
        override fun onServiceDisconnected(name: ComponentName) {
            bound = false
        }
    }

    /**
     * Map-type button in the host activity's toolbar. It is hidden while the mode card is open and
     * shown again when the card closes or a mode starts.
     */
    private lateinit var imgMapOptions: ImageView
    /**
     * Request code for media or storage permission; onRequestPermissionsResult acts only on this
     * code.
     */
    val MY_PERMISSIONS_REQUEST_MEDIA = 111
    /**
     * Copy of the stored alarm-settings flag. Once it is true, checkScheduleExactAlarmPermission
     * shows no more dialogs.
     */
    private var hasAlarmsAllow = false
    /**
     * Route points collected when a GPS shape is stopped; the non-manual stop path clears it so
     * the next route starts empty.
     */
    private val gpsLists = arrayListOf<LatLng>()
    /**
     * Set by the first pen drag in freehand line mode. An eraser marker is placed only after a
     * line has been drawn.
     */
    private var checkdrawLine = false
    /**
     * Freehand-area counterpart of checkdrawLine; drawArea sets it as well.
     */
    private var checkdrawarea = false
    private lateinit var drawnPolygon: Polygon
    /**
     * Current colour as text, made by String.format("#%06x", colour). An opaque colour such as
     * Color.RED (0xFFFF0000) is a negative Int and formats as "#ffff0000", eight digits including
     * alpha, which Color.parseColor reads back unchanged.
     */
    private var drawcolor = ""
    /**
     * Same colour as an Int. Stroke and line colours on the map use it directly, and fills use it
     * with alpha 128.
     */
    private var drawcolorCode = 0
    /**
     * File path of the PNG written by snapShot. It is set inside the snapshot callback, so it
     * stays empty until the map image is ready.
     */
    var mapSnapShot = ""
    /**
     * Keeps handleSaveOperations from opening the save flow twice in one tap; the SAVE button
     * resets it on every tap.
     */
    private var hasShownSaveDialog = false
    /**
     * Copy of the show-distance preference. It decides whether new segment labels are visible, and
     * updateMarkersVisibility applies it to saved labels.
     */
    private var isDistanceEnable = true
    // request code for the Google sign-in result
    private val Req_Code = 123
    /**
     * Profile filled from the Google account after sign-in.
     */
    var profileModel = ProfileModel()
    var userId = ""
    private var emailId = ""

    // This variable hold Current Latitude and Longitude
    private var currentLatitude = 0.0
    private var currentLongitude = 0.0

    /**
     * Every instance opens this path in the realtime database as soon as the fragment object is
     * created, before any view exists, so creating a HomeFragment requires Firebase to be
     * initialised already.
     */
    var db: DatabaseReference = FirebaseDatabase.getInstance().getReference("Android_GeoFence/Profiles")
    /**
     * Save sheet built by saveDialog; onActivityResult refreshes its group spinner after a new
     * group is created.
     */
    lateinit var saveDialog: Dialog
    /**
     * Home button in the host toolbar; it centres the map on the stored or the current position.
     */
    private lateinit var imgHome: ImageView
    private lateinit var toolbar: Toolbar
    /**
     * Request code for CreateGroupActivity, matched in onActivityResult.
     */
    private var REQUEST_CODE_CREATE_GROUP = 777
    private var totalDistanceSave = ""
    /**
     * Last string passed to setCalculation. It is shown again when the view is recreated while
     * isInsert is true.
     */
    private var selectedLineDistanceSave = ""
    /**
     * True when the spinner selection or the colour picker should recolour the selected shape
     * rather than the one in progress.
     */
    private var isLineSelectedColorChange = false

    /**
     * Polygons drawn by drawArea. drawArea removes them before drawing again, so at most one stays
     * on the map.
     */
    private val polygonList = ArrayList<Polygon>()

    private lateinit var listOfLineFor: ArrayList<ArrayList<AllLineModel>>
    private var pKey: Int = -1
    private var marker: Marker? = null
    private lateinit var polyline: Polyline
    private lateinit var polygon: Polygon
    private var isMarker: Boolean =true
    private var polygonPosition: Int= -1
    private var markerPosition: Int =-1
    private var lineKey: Int =-1
    private var lastSelectedPosition: Int? = null
    private var polylineFor = true
    private var polygonFor = true
    private var polyline1= arrayListOf<Polyline>()
    private var polygon1=arrayListOf<Polygon>()
    private var GALLERY_REQUEST_CODE = 1

    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Handles each "GPS" broadcast: LAT_LONG_LIST carries the whole route so far, DISTANCE its
        // text, and IS_RUNNING whether tracking continues. The list replaces listRoute instead of
        // being appended, so each broadcast holds the full route.
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras
            // Action 4 clears the start and stop flags reported to GpsService and raises
            // isStartFailed; the rest of the handler still runs.
            if (bundle?.getInt("action", 0) == 4) {
                isStart = false
                isStop = false
                isStartFailed = true
            }
            running = intent.getBooleanExtra(Constant.IS_RUNNING, false)
            points = arrayListOf()
            listRoute = ArrayList()

            // The route extra must be present and be an ArrayList<LatLng>, since a missing value
            // fails this cast. The DISTANCE extra on the next line must be non-null as well.
            listRoute = intent.getSerializableExtra(Constant.LAT_LONG_LIST) as ArrayList<LatLng>
            distance = intent.getStringExtra(Constant.DISTANCE)!!
            if (running) {
                // While tracking, the mode code is restored from the selection (4 for a line, 2
                // for an area) and the route is drawn. drawPath adds a new overlay on every
                // broadcast.
                if (isDistanceSelected&&listRoute.size>0){
                    binding!!.fab.visibility = View.GONE
                    binding!!.fabStop.visibility=View.VISIBLE
                    isFabOpen = false
                    mapShape = 4
                    recordingFlag = true
                    drawPath(listRoute)
                }

                if (isAreaSelected && listRoute.size > 0){
                    binding!!.fab.visibility = View.GONE
                    binding!!.fabStop.visibility=View.VISIBLE
                    isFabOpen = false
                    mapShape = 2
                    recordingFlag = true
                    drawPath(listRoute)
                }

            }

            // The fab swap happens even for an empty route, so the stop button appears as soon as
            // the service reports that it is running.
            if (running) {
                binding!!.fab.visibility = View.GONE
                binding!!.fabStop.visibility=View.VISIBLE
                isFabOpen = false
            }
        }

    }

    /**
     * Builds the screen and wires every button. Order matters here: binding and prefrence must
     * exist before initializeDefaultSelection, and the host activity must already hold the toolbar
     * views looked up below.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        viewRoot = binding!!.getRoot()
        // Initialises the Maps SDK before this fragment makes any BitmapDescriptorFactory call.
        MapsInitializer.initialize(requireContext())

        // The SupportMapFragment must be a child in this fragment's layout. getMapAsync returns at
        // once and onMapReady sets mMap later, so mMap is null for the rest of this method.
        val mapfragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapfragment!!.getMapAsync(this)
        getFirebaseToken()
        databaseHelper = DatabaseHelper(requireContext())
        prefrence = PrefManager(requireContext())
        isLineSelectedColorChange = false
        // The toolbar belongs to the host activity, so the SAVE text, home and map-type buttons
        // are looked up there. A host without toolbarBack fails at this line.
        toolbar = requireActivity().findViewById(R.id.toolbarBack)
        val txtsave = toolbar.findViewById<TextView>(R.id.txtSave)
        imgHome = toolbar.findViewById(R.id.imgHomes)
        imgMapOptions = toolbar.findViewById(R.id.imgMapOption)
        imgMapOptions.visibility = View.VISIBLE
        txtsave.text = "SAVE"
        // Each of these builds a dialog but shows it only under its own condition: the
        // battery-optimisation prompt when the app is not exempt on the matching manufacturer, the
        // power-saver prompt when power-save mode is on.
        enableAutoStart()
        checkPowerSaver()
        isFirstTime = true
        spinner = viewRoot.findViewById(R.id.spnLines)
        // Every session starts in distance mode; the call needs binding and prefrence, both
        // assigned above.
        initializeDefaultSelection()

        // Billing is started here, before saveDialog later calls
        // BillingService.restoreSubscriptions.
        BillingService.initializeBillingClient(requireContext())
        hasAlarmsAllow = prefrence.isAlarmSettings

        // Options that ask for an ID token and the e-mail. showLoginDialog builds the sign-in
        // client from them; until then googleSignInClient below uses the default options.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build()
        Log.d("insertData", "isInsert data : $isInsert")
        // When the view is rebuilt while an unsaved drawing exists, the spinner and the
        // selected-shape label are restored from fields that outlived the old view.
        if (isInsert) {
            totalLine()
            setCalculation(selectedLineDistanceSave)
            prefrence.fabState = isFabStop
            isDistanceEnable= prefrence.showDistance
        }

        // The stored type is read here, but onMapReady later forces hybrid and stores 3, so the
        // stored choice is replaced once the map is ready.
        mapType = prefrence.mapType

        sessionManager = SessionManager(requireActivity())

        firebaseAuth = FirebaseAuth.getInstance()

        googleSignInClient = GoogleSignIn.getClient(requireContext(), GoogleSignInOptions.DEFAULT_SIGN_IN)

        // Only the GPS provider is checked; when it is off, the user is sent to location settings.
        if (!isLocationEnabled()) {
            locationEnableDialog()
        }
        // Creates a pointId unless a drawing is already in progress.
        insertNewRecord()
        // The stored default colour must parse with Color.parseColor, otherwise this line throws.
        drawcolorCode = Color.parseColor(prefrence.defaultLineColor)
        drawcolor = String.format("#%06x", drawcolorCode)
        binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
        // Main fab: toggles the mode card and arms map taps. While the card is open, delete,
        // colour, home and map-type are greyed out or hidden so they cannot act while a mode is
        // being chosen. Closing the card restores them with the current colour tint. singleMarker
        // is cleared so the next freehand area gets a new start dot.
        binding!!.fab.setOnClickListener { v ->
            isMapClicked = true
            isFabStop = false
            isMidLine = true
            singleMarker = null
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

        // The screen starts idle, so map taps only toggle the card until a mode is chosen.
        mapShape = 0

        // While no shape has been stopped, the spinner gets the placeholder entry and both totals
        // are refreshed.
        if (pos==0){
            lineName.add("Fence")
            totalLine()
            totalDistance()
        }
        // getAllGroupData must not return null here. Point rows for the current pointId are loaded
        // only when at least one group exists.
        val groupModel = databaseHelper!!.getAllGroupData()!!
        if (groupModel.size > 0) {
            pointsModel = databaseHelper!!.getPointsRecord(pointId)
        }


        binding!!.fabDistance.setOnClickListener(this)
        binding!!.fabArea.setOnClickListener(this)
        binding!!.imgCompass.setOnClickListener(this)

        // Manual mode: the toast only warns, and whichever kind is selected starts its manual
        // drawing.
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
        // GPS mode runs only while the GPS-service preference is on, and the exact-alarm prompt
        // comes before tracking starts.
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
        // Freehand mode, with the same selection checks as manual mode.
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
        // Stop: finishes the current shape, rebuilds the spinner adapter and then adds a name.
        // With pos 0 the placeholder is removed first, so after three stops lineName holds "Fence
        // 1", "Fence 2" and "Fence 3".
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
            // This runs after either branch.
            // shapeTypes gets one entry per stop, even when neither distance nor area is selected.
            shapeTypes.add(mapCurrentShape!!)
        }
        // Erase button: explains the tool and arms it. From then on a freehand map tap drops the
        // eraser marker, and dragging it removes points; the drawing pen is no longer placed until
        // the eraser is reset.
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
        // Asks before wiping the map and deleting the stored rows for pointId.
        binding!!.imgDelete.setOnClickListener { v -> dialogClear() }

        binding!!.imgColorPickerForLine.setOnClickListener { view ->
            chooseColorPicker()
        }
        // Unit picker. The chosen position becomes the measure type for lines, areas or both, and
        // all labels and totals are computed again.
        binding!!.llMeasureType.setOnClickListener { view ->
            measureTypeDialog()
        }

       // Map-type sheet, which applies the choice to the map and stores it.
       imgMapOptions.setOnClickListener { view ->
           maptypeBottomSheet()
       }

        // Home button: does nothing until the first location fix has cleared isFirstTime, and
        // nothing while a drawing mode is active.
        imgHome.setOnClickListener { view ->
            Log.d("isFirstTime", "isFirstTime home : $isFirstTime")
            if (prefrence.isGpsServiceEnable && !isFirstTime) {
                if (isLocationCalled) {
                    try {
                        // Center on the stored location if there is one, otherwise closer on the current one
                        val cameraPosition = if (sessionManager!!.getLatitude()!!.isNotEmpty()
                            && sessionManager!!.getLongitude()!!.isNotEmpty()
                        ) {
                            currentLatitude = sessionManager!!.getLatitude()!!.toDouble()
                            currentLongitude = sessionManager!!.getLongitude()!!.toDouble()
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
        // SAVE: needs at least one finished shape. pos goes back to 0 at once, so names given by
        // later stops start from "Fence 1" again.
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

    /**
     * On Android 12 and later, asks about the exact-alarm setting each time GPS mode starts, until
     * the user chooses Continue. Continue opens the system screen and stores true without checking
     * what the user chose there. Cancel stores false, so the prompt returns next time.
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
     * Default selection: distance mode, mirrored into preferences and the radio icons.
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
     * A shape with a single marker cannot be saved as a line. removeAt takes that marker out of
     * the list and remove() takes it off the map before the save flow starts.
     */
    private fun handleSaveOperations() {
        // Handle marker point removal
        if (allLineModel.markerPoints.size == 1) {
            allLineModel.markerPoints.removeAt(0).remove()
        }

        // Check if there are items to save
        if (saveLineModels.isNotEmpty()) {
            // Login comes first, then media permission, then the dialog; hasShownSaveDialog keeps
            // this to one dialog per tap.
            checkUserAndPermissions {
                if (!hasShownSaveDialog) {
                    handlePermissionAndSaveDialog()
                    hasShownSaveDialog = true
                }
            }
        }
    }

    /**
     * Runs onSuccess only for a logged-in user. Otherwise the login sheet opens and nothing else
     * happens in this tap.
     */
    private fun checkUserAndPermissions(onSuccess: () -> Unit) {
        if (prefrence.isUserLoggedin().not()) {
            showLoginDialog()
        } else {
            onSuccess()
        }
    }

    /**
     * Relies on the stored permission flag instead of asking the system. Without it the request
     * starts, and the user has to tap SAVE again after answering.
     */
    private fun handlePermissionAndSaveDialog() {
        if (prefrence.isMediaPermissionGranted()) {
            saveDialog()
        } else {
            requestPermission()
        }
    }

    /**
     * Asks for image read access on API 33 and later, or for read and write storage on older
     * versions. When access already exists it only stores the flag; onRequestPermissionsResult
     * stores the user's answer.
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
            // The request is sent only when both storage permissions are denied. When either one
            // is granted, the else branch stores media access as granted.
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
     * Starts manual area drawing (mapShape 1). Taps then go to addArea, which fills a fresh
     * allLineModel; the tool buttons are enabled again and the colour is reloaded from
     * preferences.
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
        // Both branches reload the colour from preferences; once the picker has been used, the
        // normalised form is also written back. For example, a stored "#336699" comes back as
        // "#ff336699".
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

        isFabOpen = false
        totalDistance = "0.0"
        // Only the first mode start of a drawing creates a pointId, so later starts add their
        // shapes to the same record.
        if (!isInsert) {
            isInsert = true
            pointId = (System.currentTimeMillis() / 1000).toString() + ""
        }

        // remove the current location from the map when pencil add and start now the manual or GPS
        if (isPenAdded) {
            // A pen left over from freehand mode is removed so it cannot keep drawing.
            markerName.remove()
            isPenAdded = false
        }
        if (recordingFlag) {
            recordingFlag = false
        }
        // Stops the first-fix camera move and the home button while drawing; isNewLine makes the
        // next tap start a new model.
        isLocationCalled = false
        isNewLine = true
        mapCurrentShape = data

        prefrence.setMapCurrentShape(data)
        // A fresh model is needed so addArea does not append to the previous shape.
        allLineModel = AllLineModel()
        try {
            mapShape = 1
            prefrence.setMapShape(mapShape)
            binding!!.llLayoutCardView.visibility = View.GONE
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Starts GPS area recording (mapShape 2) when the GPS-service preference is on. The route is
     * cleared and GpsService is started; points then arrive through mMessageReceiver and drawPath
     * draws them.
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
                // A brand-new drawing in GPS mode uses the fixed colour below instead of the
                // stored default.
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
            recordingFlag = true
            listRoute.clear()
            // listRoute is emptied before recording starts so an old route is not mixed into the
            // new one.
            startRecording()
            binding!!.llLayoutCardView.visibility = View.GONE
        }
    }

    /**
     * Starts freehand area drawing (mapShape 5). The first map tap places the pen marker, dragging
     * the pen adds points to listLine, and the erase button becomes available.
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
        // Shows the freehand instructions. The mode is already set, so it applies even if the
        // dialog is closed at once.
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
        // Markers of the current manual shape are locked so that dragging the pen cannot move
        // them.
        if (allLineModel.markerPoints.size > 0) {
            for (i in 0 until allLineModel.markerPoints.size) {
                allLineModel.markerPoints[i].isDraggable = false
            }
        }

        binding!!.llLayoutCardView.visibility = View.GONE
    }

    /**
     * Finishes an area. A GPS route is closed into a half-transparent polygon, freehand points in
     * listLine become a polygon too, and manual areas with at least three markers are copied from
     * allLineModels to saveLineModels. Every path ends in mapShape 0, except a manual stop without
     * any area.
     */
    private fun areaStop() {


        isFabStop = true
        binding!!.btnClearErase.visibility=View.GONE
        if (isPenAdded) {
            markerName.remove()
            isPenAdded = false
        }



        // Close the GPS-recorded route into a filled polygon
        if (running) {

            // With no route point yet, only a toast is shown here, and stopRecording is not
            // called.
            if (listRoute.size > 0) {
                running = false

                // gpsLists gathers the route; the non-manual path below clears it so the next GPS
                // area starts empty.
                gpsLists.addAll(listRoute)

                // The fill uses the drawing colour at alpha 128, i.e. half transparent, and zIndex
                // 50 draws it above overlays left at the default zIndex.
                val polygonOptions = PolygonOptions()
                        .addAll(gpsLists)
                        .zIndex(50f)
                        .geodesic(true)
                        .fillColor(Color.argb(128, Color.red(drawcolorCode), Color.green(drawcolorCode), Color.blue(drawcolorCode)))
                        .strokeColor(drawcolorCode)
                        .strokeWidth(allLineModel.lineWidth)

                if (isLineColorChanged)
                {
                    val areaPolygon = mMap!!.addPolygon(polygonOptions)
                    val model=AllLineModel()
                    model.mapShap=mapShape
                    model.color=drawcolor
                    model.colorCode=drawcolorCode
                    model.polygon=areaPolygon
                    saveLineModels.add(model)

                }else if (!isLineColorChanged)
                {

                    val areaPolygon = mMap!!.addPolygon(polygonOptions)

                    val model=AllLineModel()
                    model.mapShap=mapShape
                    model.color=drawcolor
                    model.colorCode=drawcolorCode
                    model.polygon=areaPolygon
                    saveLineModels.add(model)
                }


                // Stops and unbinds GpsService, then shows the main fab again.
                stopRecording()
                mapShape = 0
                binding!!.fabStop.visibility = View.GONE
                binding!!.fab.visibility = View.VISIBLE

            } else {
                Toast.makeText(requireContext(), "Minimum 1 point require", Toast.LENGTH_SHORT)
                        .show()
            }




        }




        date = SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(Calendar.getInstance().time);


        // Close the manually drawn line into a filled polygon
        if (listLine.size > 0) {
            // Freehand area: the pen points become one polygon in the drawing colour, queued for
            // saving.
            polylineLists.addAll(listLine)

            val polygonOptions = PolygonOptions()
                    .addAll(polylineLists)
                    .zIndex(50f)
                    .geodesic(true)
                    .fillColor(Color.argb(128, Color.red(drawcolorCode), Color.green(drawcolorCode), Color.blue(drawcolorCode)))
                    .strokeColor(drawcolorCode)
                    .strokeWidth(allLineModel.lineWidth)
           val areaPolygon = mMap!!.addPolygon(polygonOptions)
            val model=AllLineModel()
            model.mapShap=mapShape
            model.color=drawcolor
            model.colorCode=drawcolorCode
            model.polygon=areaPolygon
            saveLineModels.add(model)

        }




        // Collect marker positions as "lat,lng" lines
        if (allLineModels.size > 0) {
            var i = 0
            // The loop runs over allLineModel.markerPoints although the guard checks
            // allLineModels.
            while (i < allLineModel.markerPoints.size) {

                if (i == allLineModel.markerPoints.size - 1) {
                    savelat = allLineModel.markerPoints[i].position.latitude.toString()
                    savelng = allLineModel.markerPoints[i].position.longitude.toString()
                    // savePoints is appended to, so it must already be initialised.
                    savePoints = savePoints + savelat + "," + savelng;
                } else {
                    savelat = allLineModel.markerPoints[i].position.latitude.toString()
                    savelng = allLineModel.markerPoints[i].position.longitude.toString()
                    savePoints = savePoints + savelat + "," + savelng + "\n";
                }
                i++
            }

        }

        // Icon names are joined with " ," in marker order, with no separator after the last; two
        // dots give "icdot ,icdot".
        if (allLineModel.markerShapModel.size > 0) {
            var i = 0
            while (i < allLineModel.markerShapModel.size) {

                if (i == allLineModel.markerShapModel.size - 1) {
                    savemaker = savemaker + allLineModel.markerShapModel[i].imageName
                } else {
                    savemaker =
                        savemaker + allLineModel.markerShapModel[i].imageName + " ,"
                }
                i++
            }



            // Every manual area of this pass gets the current fence number, mode 1 and the current
            // colour before it is queued for saving.
            for (i in 0 until allLineModels.size) {
                allLineModels[i].lineId=pos.toString()
                allLineModels[i].mapShap=1
                allLineModels[i].color=drawcolor
                allLineModels[i].colorCode=drawcolorCode
            }

            // An area is queued only if the model currently being drawn has at least three
            // markers, the smallest number that encloses anything.
            if (allLineModels.size > 0 && allLineModel.markerPoints.size>=3) {
                saveLineModels.addAll(allLineModels)
            }
        }


        // Manual area stop: with no area, a toast appears and the mode stays active. Otherwise the
        // state is reset for the next shape and the main fab returns.
        if (mapShape == 1) {
                if (allLineModels.size == 0) {
                    Toast.makeText(
                        requireContext(),
                        "Require minimum 1 Area Require",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    isNewLine = true
                    isLocationCalled = true
                    isFabStop = true
                    isMidLine = false
                    savePoints = ""
                    listLine.clear()
                    polylineLists.clear()
                    mapShape = 0
                    isLineMarkerDrag=false
                    binding!!.fabStop.visibility = View.GONE
                    binding!!.fab.visibility = View.VISIBLE
                }
        } else {

            // GPS and freehand stops always reset, including the route and freehand buffers.
            savePoints = ""
            listLine.clear()
            polylineLists.clear()
            gpsLists.clear()
            mapShape = 0
            isLineMarkerDrag=false
            binding!!.fabStop.visibility = View.GONE
            binding!!.fab.visibility = View.VISIBLE

        }


        // Preferences get the current mode, which is idle unless a manual stop was refused. The
        // drag callbacks read mapShape from preferences, so they stop treating drags as drawing.
        prefrence.mapShape = mapShape

        totalDistance()

        // The pass list is emptied, while midLineModels still holds the shapes for editing.
        allLineModels.clear()



    }

    /**
     * Starts manual line drawing (mapShape 3). Taps then go through addLine into a fresh
     * allLineModel.
     */
    private fun distanceManual() {
        binding!!.fab.visibility = View.GONE
        binding!!.btnClearErase.visibility=View.GONE
        binding!!.fabStop.visibility = View.VISIBLE
        imgMapOptions.visibility = View.VISIBLE
        binding!!.imgDelete.setColorFilter(null)
        imgHome.setColorFilter(null)
        binding!!.imgDelete.isEnabled=true
        binding!!.imgColorPickerForLine.isEnabled=true
        binding!!.imgColorPickerForLine.setColorFilter(null)
        if (isLineColorChanged) {

            // Same colour reload as in areaManual; toColorInt and Color.parseColor accept the same
            // strings.
            prefrence.defaultLineColor.toColorInt().also { drawcolorCode = it;drawcolor=String.format("#%06x", drawcolorCode)  };
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
            prefrence.defaultLineColor=drawcolor
        }else{
            Color.parseColor(prefrence.defaultLineColor ).also { drawcolorCode = it;drawcolor=String.format("#%06x", drawcolorCode)  };
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)

        }


        isFabOpen = false
        totalDistance = "0.0"


        if (!isInsert) {
            isInsert = true
            pointId = (System.currentTimeMillis() / 1000).toString()
        }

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
        prefrence.mapCurrentShape = mapCurrentShape



        allLineModel = AllLineModel()
        try {
            mapShape = 3
            prefrence.mapShape = mapShape
          binding!!.llLayoutCardView.visibility=View.GONE

        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    /**
     * Starts GPS line recording (mapShape 4). Like areaGPS, it needs the GPS-service preference,
     * clears listRoute and starts GpsService.
     */
    private fun distanceGPS() {
        if (prefrence.isGpsServiceEnable()) {
            imgMapOptions.visibility = View.VISIBLE
            binding!!.imgDelete.setColorFilter(null)
            binding!!.imgColorPickerForLine.setColorFilter(null)
            imgHome.setColorFilter(null)
            binding!!.imgDelete.isEnabled=true
            binding!!.imgColorPickerForLine.isEnabled=true
            if (!isInsert) {
                isInsert = true
                pointId = (System.currentTimeMillis() / 1000).toString()

                Color.parseColor("#002C3F").also { drawcolorCode = it; drawcolor=String.format("#%06x", drawcolorCode)  };
            }
            mapShape = 4
            prefrence.mapShape = mapShape
            binding!!.fab.visibility = View.GONE
            binding!!.fabStop.visibility = View.VISIBLE
            isFabOpen = false
            isLocationCalled = false
            mapCurrentShape = data
            prefrence.mapCurrentShape = mapCurrentShape
            if (!recordingFlag) {
                recordingFlag = true
            }
            listRoute.clear()
            startRecording()

             binding!!.llLayoutCardView.visibility=View.GONE
        }
    }

    /**
     * Starts freehand line drawing (mapShape 6). A tap places the pen, dragging the pen extends
     * listLine, and the erase button is shown.
     */
    private fun distanceFreeHand() {
        imgMapOptions.visibility = View.VISIBLE
        binding!!.btnClearErase.visibility=View.VISIBLE
        binding!!.imgDelete.setColorFilter(null)
        binding!!.imgColorPickerForLine.setColorFilter(null)
        imgHome.setColorFilter(null)
        binding!!.imgDelete.isEnabled=true
        binding!!.imgColorPickerForLine.isEnabled=true
        if (!isInsert) {
            isInsert = true
            pointId = (System.currentTimeMillis() / 1000).toString()
        }

        mapShape = 6
        prefrence.mapShape = mapShape
        isLineMarkerDrag=false

        if (isLineColorChanged) {


            prefrence.defaultLineColor.toColorInt().also { drawcolorCode = it;drawcolor=String.format("#%06x", drawcolorCode)  };
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
            prefrence.defaultLineColor=drawcolor
        }else{
            prefrence.defaultLineColor.toColorInt().also { drawcolorCode = it;drawcolor=String.format("#%06x", drawcolorCode)  };
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)

        }



        binding!!.fab.visibility = View.GONE
        binding!!.fabStop.visibility = View.VISIBLE

        freehandDialog()


        isFabOpen = false
        isLocationCalled = false
        isPenAdded = false
        mapCurrentShape = data
        prefrence.mapCurrentShape = mapCurrentShape

        if (recordingFlag) {
            recordingFlag = false
        }

        // Freehand drawing: existing markers must not be dragged
        if (allLineModel.markerPoints.size>0)
        {

            for (i in 0 until allLineModel.markerPoints.size)
            {
                allLineModel.markerPoints[i].isDraggable=false
            }

        }


        binding!!.llLayoutCardView.visibility=View.GONE

    }

    /**
     * Finishes a line. GPS routes and freehand points become polylines that go into both
     * saveLineModels and midLineModels. Manual lines from allLineModels are queued when the model
     * being drawn has at least two markers.
     */
    private fun distanceStop() {
        isFabStop = true
        binding!!.btnClearErase.visibility = View.GONE
        if (isPenAdded) {
            markerName.remove()
            isPenAdded = false
        }
        // As in areaStop, a GPS stop with no points only shows a toast and leaves the service
        // alone.
        if (running) {
            if (listRoute.size > 0) {
                running = false
                gpsLists.addAll(listRoute)
                val polyline: Polyline
                // The width comes from the model's lineWidth, and zIndex 50 keeps the line above
                // overlays at the default zIndex.
                val polylineOptions =
                    PolylineOptions().addAll(gpsLists).zIndex(50f).geodesic(true)
                        .color(drawcolorCode).width(allLineModel.getLineWidth())
                if (isLineColorChanged) {
                    polyline = mMap!!.addPolyline(polylineOptions)
                    val model = AllLineModel()
                    model.setMapShap(mapShape)
                    model.setColor(drawcolor)
                    model.setColorCode(drawcolorCode)
                    model.setPolyline(polyline)
                    saveLineModels.add(model)
                    midLineModels.add(model)
                } else if (!isLineColorChanged) {
                    polyline = mMap!!.addPolyline(polylineOptions)
                    val model = AllLineModel()
                    model.setMapShap(mapShape)
                    model.setColor(drawcolor)
                    model.setColorCode(drawcolorCode)
                    model.setPolyline(polyline)
                    saveLineModels.add(model)
                    midLineModels.add(model)
                }
                stopRecording()
                mapShape = 0

                binding!!.fabStop.visibility = View.GONE
                binding!!.fab.visibility = View.VISIBLE
            } else {
                Toast.makeText(requireContext(), "Minimum 1 point require", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        val dateFormat = SimpleDateFormat("dd MMM yyyy HH:mm:ss")
        date = dateFormat.format(Calendar.getInstance().time)
        // Freehand line: the pen points become one polyline, which is also added to midLineModels
        // so it appears in the spinner.
        if (listLine.size > 0) {
            polylineLists.addAll(listLine)
            val polyline: Polyline
            val polylineOptions =
                PolylineOptions().addAll(polylineLists).zIndex(50f).geodesic(true)
                    .color(drawcolorCode).width(allLineModel.getLineWidth())
            polyline = mMap!!.addPolyline(polylineOptions)
            val model = AllLineModel()
            model.setMapShap(mapShape)
            model.setColor(drawcolor)
            model.setColorCode(drawcolorCode)
            model.setPolyline(polyline)
            saveLineModels.add(model)
            midLineModels.add(model)
        }
        // Marker positions become "lat,lng" lines; two markers give "1.0,2.0\n3.0,4.0".
        if (allLineModels.size > 0) {
            for (i in allLineModel.getMarkerPoints().indices) {
                if (i == allLineModel.getMarkerPoints().size - 1) {
                    savelat = allLineModel.getMarkerPoints()[i].position.latitude.toString()
                    savelng = allLineModel.getMarkerPoints()[i].position.longitude.toString()

                    savePoints = savePoints + savelat + "," + savelng
                } else {
                    savelat = allLineModel.getMarkerPoints()[i].position.latitude.toString()
                    savelng = allLineModel.getMarkerPoints()[i].position.longitude.toString()

                    savePoints = savePoints + savelat + "," + savelng + "\n"
                }
            }
        }
        if (allLineModel.getMarkerShapModel().size > 0) {
            for (i in allLineModel.getMarkerShapModel().indices) {
                if (i == allLineModel.getMarkerShapModel().size - 1) {
                    savemaker += allLineModel.getMarkerShapModel()[i].getImageName()
                } else {
                    savemaker += allLineModel.getMarkerShapModel()[i].getImageName() + " ,"
                }
            }
            for (i in 0 until allLineModels.size) {
                allLineModels[i].setLineId(pos.toString())
                allLineModels[i].setMapShap(3)
                allLineModels[i].setColor(drawcolor)
                allLineModels[i].setColorCode(drawcolorCode)
            }
            // Two markers are enough for a line.
            if (allLineModels.size > 0 && allLineModel.getMarkerPoints().size >= 2) {
                saveLineModels.addAll(allLineModels)
            }
        }

        // Manual line stop: refused with a toast when no line exists, otherwise the mode is reset
        // and the main fab returns.
        if (mapShape == 3) {
            if (allLineModels.size == 0) {
                Toast.makeText(
                    requireContext(),
                    "Require minimum 1 Line Require",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                isNewLine = true
                isLocationCalled = true
                isFabStop = true
                isMidLine = false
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
        // The idle mode is written to preferences before the totals are computed again.
        prefrence.setMapShape(0)
        totalDistance()
        allLineModels.clear()
    }

    /**
     * Takes a map screenshot asynchronously and writes it as a PNG, named by the current
     * milliseconds, into the shared Pictures folder. mapSnapShot is set before the write, so a
     * failed write still leaves a path.
     */
    fun snapShot() {
        mMap!!.snapshot(object : GoogleMap.SnapshotReadyCallback {
            var bitmap: Bitmap? = null

            override fun onSnapshotReady(snapshot: Bitmap?) {
                bitmap = snapshot
                try {
                    val imageFile = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        System.currentTimeMillis().toString() + ".png"
                    )
                    val outputStream = FileOutputStream(imageFile)

                    mapSnapShot = imageFile.toString()
                    // PNG is lossless, so the quality value 90 has no effect on the file.
                    bitmap!!.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Binds spnLines to lineName and installs the selection handler. Picking an entry measures the
     * midLineModels shape at that position and shows the result through setCalculation. A shape
     * with markers is measured from them, and one without from its polyline or polygon points.
     */
    private fun totalLine() {
        val adapter =
            ArrayAdapter(requireContext(), R.layout.spinner_measure, lineName)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        spinner.setAdapter(adapter)

        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (parent != null && view != null) {
                    spinPos = position
                    if (midLineModels.isEmpty().not()) {
                        isLineSelectedColorChange = true
                        val latlng = ArrayList<LatLng>()
                        // An out-of-range position leaves latlng empty, and the empty list is
                        // still measured.
                        val validPosition = position in 0 until midLineModels.size
                        if (validPosition) {
                            val selectedModel = midLineModels[position]
                            // GPS and freehand shapes have no markers, so their outline points are
                            // read from the map object that matches mapCurrentShape.
                            if (selectedModel.getMarkerPoints().isEmpty()) {
                                when (mapCurrentShape) {
                                    "Distance" -> {
                                        selectedModel.getPolyline()?.getPoints()?.forEach {
                                            latlng.add(it)
                                        }
                                    }

                                    "Area" -> {
                                        selectedModel.getPolygon()?.getPoints()?.forEach {
                                            latlng.add(it)
                                        }
                                    }
                                }
                            } else {
                                selectedModel.getMarkerPoints().forEach {
                                    latlng.add(it.position)
                                }
                            }
                        }

                        // The unit index falls back to 0 when preferences hold none.
                        val totalTXT: String =
                            Utils.getLineDistance(latlng, prefrence.measureTypeDistance()?.toInt() ?: 0)
                        setCalculation(totalTXT)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
    }

    /**
     * Computes the grand total over saveLineModels for the current kind and shows it as "Line: …"
     * or "Area: …". Points of all saved shapes are joined into one list in save order and measured
     * once. The text is also stored in preferences under pointId, and any failure only prints a
     * stack trace.
     */
    private fun totalDistance() {
        try {
            val linePoints = ArrayList<LatLng>()
            val areaPoints = ArrayList<LatLng>()
            if (saveLineModels.isNotEmpty()) {
                if (mapCurrentShape == "Distance") {
                    for (i in saveLineModels.indices) {
                        if (saveLineModels[i].getMarkerPoints().size == 0) {
                            for (j in saveLineModels[i].getPolyline()!!.getPoints().indices) {
                                linePoints.add(saveLineModels[i].getPolyline()!!.getPoints()[j])
                            }
                        } else {
                            for (j in saveLineModels[i].getMarkerPoints().indices) {
                                linePoints.add(saveLineModels[i].getMarkerPoints()[j].position)
                            }
                        }

                    }

                    val totalTXT: String =
                        Utils.getLineDistance(linePoints, prefrence.measureTypeDistance()!!.toInt())
                    // Value and unit are separated by '#'
                    val valueAndUnit: Array<String> =
                        totalTXT.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // valueAndUnit[1] exists only if the result contains '#'. Without it, the index
                    // error is caught and the label keeps its old text.
                    binding!!.txtTotalLineDistance.text =
                        "Line: " + valueAndUnit[0] + " " + valueAndUnit[1]
                    prefrence.saveDistance(pointId, "Line: " + valueAndUnit[0] + " " + valueAndUnit[1])
                }
                // Area totals read polygon points for shapes without markers.
                if (mapCurrentShape == "Area") {
                    for (i in saveLineModels.indices) {
                        if (saveLineModels[i].getMarkerPoints().size == 0) {
                            for (j in saveLineModels[i].getPolygon()!!.getPoints().indices) {
                                areaPoints.add(saveLineModels[i].getPolygon()!!.getPoints()[j])
                            }
                        } else {
                            for (j in saveLineModels[i].getMarkerPoints().indices) {
                                areaPoints.add(saveLineModels[i].getMarkerPoints()[j].position)
                            }
                        }
                    }
                    val totalTXT: String =
                        Utils.getAreaLineDistance(areaPoints, prefrence.measureTypeArea()!!.toInt())
                    val valueAndUnit: Array<String> =
                        totalTXT.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // The area label puts "square" between value and unit, while the stored text
                    // does not.
                    binding!!.txtTotalAreaDistance.text =
                        "Area: " + valueAndUnit[0] + " square " + valueAndUnit[1]
                    prefrence.saveDistance(pointId, "Area: " + valueAndUnit[0] + " " + valueAndUnit[1])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Opens the colour sheet. While a shape is in progress (isFabStop false), the colour goes to
     * allLineModel's polyline or polygon. After a stop it goes to the shape picked in spnLines.
     * Either way the picked colour becomes the stored default.
     */
    fun chooseColorPicker() {
        isLineColorChanged = true
        isLineSelectedColorChange = true
        Log.d(
            "mapShape",
            "isLineColorChanged:$isLineColorChanged isLineSelectedColorChange: $isLineSelectedColorChange  $isFabStop"
        )
        // Seven columns of preset colours, with the stored default preselected.
        val bottomSheetDialog = ColorPickerBottomSheetDialog(requireContext())
        bottomSheetDialog.setColumns(7)
            .setColors(R.array.random_colors)
            .setDefaultSelectedColor(prefrence.defaultLineColor)
            .setColorItemShape(ColorItemShape.CIRCLE)
            .setOnSelectColorListener(object : OnSelectColorListener {
                override fun onColorSelected(color: Int, position: Int) {
                    try {
                        // Drawing still in progress: recolor the shape being drawn
                        if (isLineColorChanged && !isFabStop) {
                            Log.d("mapShape", "enter in condition : ")
                            if (isDistanceSelected) {
                                drawcolor = String.format("#%06x", color)
                                drawcolorCode = color
                                allLineModel.polyline!!.color = drawcolorCode
                                allLineModel.color = drawcolor
                                allLineModel.colorCode = drawcolorCode
                                prefrence.defaultLineColor = drawcolor
                                binding!!.imgColorPickerForLine.setColorFilter(color)
                            }
                            if (isAreaSelected) {
                                drawcolor = String.format("#%06x", color)
                                drawcolorCode = color
                                allLineModel.color = drawcolor
                                allLineModel.colorCode = drawcolorCode
                                allLineModel.polygon!!.strokeColor = drawcolorCode
                                allLineModel.polygon!!.fillColor = Color.argb(
                                    128,
                                    Color.red(drawcolorCode),
                                    Color.green(drawcolorCode),
                                    Color.blue(drawcolorCode)
                                )
                                prefrence.defaultLineColor = drawcolor
                                binding!!.imgColorPickerForLine.setColorFilter(color)
                            }
                            // Freehand modes 5 and 6 recolour the polyline of allLineModel.
                            if (prefrence.mapShape == 5 || prefrence.mapShape == 6) {
                                drawcolor = String.format("#%06x", color)
                                drawcolorCode = color
                                allLineModel.polyline!!.color = drawcolorCode
                                allLineModel.color = drawcolor
                                allLineModel.colorCode = drawcolorCode
                                prefrence.defaultLineColor = drawcolor
                                binding!!.imgColorPickerForLine.setColorFilter(color)
                            }
                        }
                        // Drawing stopped: recolor the shape selected in the spinner
                        if (isLineSelectedColorChange && isFabStop) {
                            // Masking with 0xffffff drops the alpha, so 0xFF336699 becomes
                            // "#336699" here instead of "#ff336699".
                            val colorHex = String.format("#%06x", 0xffffff and color)
                            // spinPos must point at an existing entry of midLineModels. An
                            // exception here is caught below, and nothing is recoloured.
                            val model = midLineModels[spinPos]
                            model.polyline?.color = color
                            val polygon = model.polygon
                            if (polygon != null) {
                                polygon.strokeColor = color
                                polygon.fillColor = Color.argb(128, Color.red(color), Color.green(color), Color.blue(color))
                            }
                            model.color = colorHex
                            model.colorCode = color
                            prefrence.defaultLineColor = colorHex
                            binding?.imgColorPickerForLine?.setColorFilter(color)
                            if (prefrence.mapShape == 5 || prefrence.mapShape == 6) {
                                val shapeColorHex = String.format("#%06x", color)
                                midLineModels[spinPos].polyline!!.color = color
                                midLineModels[spinPos].color = shapeColorHex
                                midLineModels[spinPos].colorCode = color
                                prefrence.defaultLineColor = shapeColorHex
                                binding!!.imgColorPickerForLine.setColorFilter(color)
                            }
                        } else {
                            // When neither condition holds, the stored default colour is applied
                            // again, and the picked colour only tints the button.
                            if (isDistanceSelected) {
                                val parseColor = Color.parseColor(prefrence.defaultLineColor)
                                drawcolor = String.format("#%06x", parseColor)
                                drawcolorCode = parseColor
                                allLineModel.color = drawcolor
                                allLineModel.colorCode = drawcolorCode
                                allLineModel.polyline!!.color = drawcolorCode
                                prefrence.defaultLineColor = drawcolor
                                binding!!.imgColorPickerForLine.setColorFilter(color)
                            }
                            if (isAreaSelected) {
                                val parseColor = Color.parseColor(prefrence.defaultLineColor)
                                drawcolor = String.format("#%06x", parseColor)
                                drawcolorCode = parseColor
                                allLineModel.polygon!!.strokeColor = drawcolorCode
                                allLineModel.polygon!!.fillColor = Color.argb(
                                    128,
                                    Color.red(drawcolorCode),
                                    Color.green(drawcolorCode),
                                    Color.blue(drawcolorCode)
                                )
                                prefrence.defaultLineColor = drawcolor
                                binding!!.imgColorPickerForLine.setColorFilter(color)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun cancel() {
                    bottomSheetDialog.dismissDialog()
                }
            })
            .setTickColor(Color.BLACK)
            .show()
    }

    /**
     * Unit sheet. The same list position is stored as the line unit, the area unit or both,
     * depending on which kinds exist. setDistance then relabels the segments, and totalDistance
     * computes the totals again.
     */
    private fun measureTypeDialog() {
        val bottomSheetDialog = BottomSheetDialog(
            requireContext(),
            R.style.CustomBottomSheetDialogTheme
        )
        bottomSheetDialog.setContentView(R.layout.measuretype_layout)
        bottomSheetDialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        bottomSheetDialog.setCancelable(false)
        val recyclerView: RecyclerView = bottomSheetDialog.findViewById(R.id.recMeasureType)!!
        val imgCancel: ImageView = bottomSheetDialog.findViewById(R.id.imgCancel)!!
        measureTypeAdapter = MeasureTypeDialogAdapter(
            requireContext(),
            resources.getStringArray(R.array.mesureTypeDistance),
            object : MeasureTypeDialogAdapter.onItemClickListeners {
                override fun onClick(position: Int, measureType: String) {
                    // Both checks can pass when lines and areas were stopped in one session, and
                    // then both units are set.
                    if (shapeTypes.contains("Distance") || mapCurrentShape == "Distance") {
                        prefrence.setMeasureTypeDistance(position.toString())
                        setDistance(position)
                    }
                    if (shapeTypes.contains("Area") || mapCurrentShape == "Area") {
                        prefrence.setMeasureTypeArea(position.toString())
                        setDistance(position)
                    }
                    totalDistance()
                    bottomSheetDialog.dismiss()
                }
            })

        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = measureTypeAdapter

        imgCancel.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    /**
     * Map-type sheet. The card for the stored type gets a stroke of 4 and the highlight text
     * colour. Tapping a card stores the new type even when there is no map yet; when the map
     * exists, it also switches the map and moves the highlight.
     */
    private fun maptypeBottomSheet() {
        val dialog = BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme)
        dialog.setContentView(R.layout.maptypedialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val cardMapNormal: MaterialCardView = dialog.findViewById(R.id.cardMapNormal)!!
        val cardMapSatelite: MaterialCardView = dialog.findViewById(R.id.cardMapSatelite)!!
        val cardMapHybrid: MaterialCardView = dialog.findViewById(R.id.cardMapHybrid)!!
        val cardMapTerrain: MaterialCardView = dialog.findViewById(R.id.cardMapTerrain)!!
        val txtMapNormal: TextView = dialog.findViewById(R.id.txtMapNormal)!!
        val txtMapSatelite: TextView = dialog.findViewById(R.id.txtMapSatelite)!!
        val txtMapTerrain: TextView = dialog.findViewById(R.id.txtMapTerrain)!!
        val txtMapHybrid: TextView = dialog.findViewById(R.id.txtMapHybrid)!!
        val imgCloseMapTypeSheet: ImageView = dialog.findViewById(R.id.imgCloseMapTypeSheet)!!
        cardMapNormal.strokeWidth = 0
        cardMapSatelite.strokeWidth = 0
        cardMapHybrid.strokeWidth = 0
        cardMapTerrain.strokeWidth = 0


        if (prefrence.mapType==1){

            cardMapNormal.strokeWidth = 4
            cardMapSatelite.strokeWidth = 0
            cardMapHybrid.strokeWidth = 0
            cardMapTerrain.strokeWidth = 0

            txtMapNormal.setTextColor(Color.parseColor("#287E93"))
            txtMapSatelite.setTextColor(Color.parseColor("#002C3F"))
            txtMapHybrid.setTextColor(Color.parseColor("#002C3F"))
            txtMapTerrain.setTextColor(Color.parseColor("#002C3F"))
        }
        else if (prefrence.mapType==2){
            cardMapSatelite.strokeWidth = 4
            cardMapNormal.strokeWidth = 0
            cardMapHybrid.strokeWidth = 0
            cardMapTerrain.strokeWidth = 0

            txtMapSatelite.setTextColor(Color.parseColor("#287E93"))
            txtMapNormal.setTextColor(Color.parseColor("#002C3F"))
            txtMapHybrid.setTextColor(Color.parseColor("#002C3F"))
            txtMapTerrain.setTextColor(Color.parseColor("#002C3F"))
        }
        else if (prefrence.mapType==3){
            cardMapHybrid.strokeWidth = 4
            cardMapNormal.strokeWidth = 0
            cardMapSatelite.strokeWidth = 0
            cardMapTerrain.strokeWidth = 0

            txtMapHybrid.setTextColor(Color.parseColor("#287E93"))
            txtMapNormal.setTextColor(Color.parseColor("#002C3F"))
            txtMapSatelite.setTextColor(Color.parseColor("#002C3F"))
            txtMapTerrain.setTextColor(Color.parseColor("#002C3F"))
        }
        else if (prefrence.mapType==4){
            cardMapTerrain.strokeWidth = 4
            cardMapHybrid.strokeWidth = 0
            cardMapNormal.strokeWidth = 0
            cardMapSatelite.strokeWidth = 0

            txtMapTerrain.setTextColor(Color.parseColor("#287E93"))
            txtMapHybrid.setTextColor(Color.parseColor("#002C3F"))
            txtMapNormal.setTextColor(Color.parseColor("#002C3F"))
            txtMapSatelite.setTextColor(Color.parseColor("#002C3F"))
        }

        cardMapNormal.setOnClickListener {

            prefrence.mapType=1
            if (mMap != null) {
                mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL

                cardMapNormal.strokeWidth = 4
                cardMapSatelite.strokeWidth = 0
                cardMapHybrid.strokeWidth = 0
                cardMapTerrain.strokeWidth = 0

                txtMapNormal.setTextColor(Color.parseColor("#287E93"))
                txtMapSatelite.setTextColor(Color.parseColor("#002C3F"))
                txtMapHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtMapTerrain.setTextColor(Color.parseColor("#002C3F"))
            }
        }

        cardMapSatelite.setOnClickListener {
            prefrence.mapType=2
            if (mMap != null) {
                mMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE

                cardMapSatelite.strokeWidth = 4
                cardMapNormal.strokeWidth = 0
                cardMapHybrid.strokeWidth = 0
                cardMapTerrain.strokeWidth = 0

                txtMapSatelite.setTextColor(Color.parseColor("#287E93"))
                txtMapNormal.setTextColor(Color.parseColor("#002C3F"))
                txtMapHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtMapTerrain.setTextColor(Color.parseColor("#002C3F"))
            }
        }

        cardMapHybrid.setOnClickListener {
            prefrence.mapType=3
            if (mMap != null) {
                mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID

                cardMapHybrid.strokeWidth = 4
                cardMapNormal.strokeWidth = 0
                cardMapSatelite.strokeWidth = 0
                cardMapTerrain.strokeWidth = 0

                txtMapHybrid.setTextColor(Color.parseColor("#287E93"))
                txtMapNormal.setTextColor(Color.parseColor("#002C3F"))
                txtMapSatelite.setTextColor(Color.parseColor("#002C3F"))
                txtMapTerrain.setTextColor(Color.parseColor("#002C3F"))
            }
        }

        cardMapTerrain.setOnClickListener {
            prefrence.mapType=4
            if (mMap != null) {
                mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN

                cardMapTerrain.strokeWidth = 4
                cardMapHybrid.strokeWidth = 0
                cardMapNormal.strokeWidth = 0
                cardMapSatelite.strokeWidth = 0

                txtMapTerrain.setTextColor(Color.parseColor("#287E93"))
                txtMapHybrid.setTextColor(Color.parseColor("#002C3F"))
                txtMapNormal.setTextColor(Color.parseColor("#002C3F"))
                txtMapSatelite.setTextColor(Color.parseColor("#002C3F"))

            }
        }
        imgCloseMapTypeSheet.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Options sheet for a point of a measured shape. Picking an icon writes the icon, position and
     * icon name into the matching MarkerShapeModel and sets a 90 px icon on the marker. Delete
     * asks before removing the point, and markerIndex is used only for that deletion.
     */
    private fun shapeBottomSheet(
        marker: Marker,
        markerLat: Double,
        markerLng: Double,
        markerIndex: Int
    ) {
        val dialog = BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme)
        dialog.setContentView(R.layout.shaplayout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val imgDelete: ImageView? = dialog.findViewById(R.id.imgDelete)
        val imgCancel: ImageView? = dialog.findViewById(R.id.imgCancel)
        val btnContinue: TextView? = dialog.findViewById(R.id.btnContinue)
        recShapeLayout = dialog.findViewById(R.id.recShapeLayout)!!

        val shapeModel = arrayOf(
            ShapeModel(1, R.drawable.carbon_location, "carbon_location"),
            ShapeModel(2, R.drawable.rectangle, "rectangle"),
            ShapeModel(3, R.drawable.polygon, "polygon"),
            ShapeModel(4, R.drawable.round, "round"),
            ShapeModel(5, R.drawable.tabler_location, "tabler_location"),
            ShapeModel(6, R.drawable.teeny_location, "teeny_location"),
            ShapeModel(7, R.drawable.mingcute_location, "mingcute_location"),
            ShapeModel(8, R.drawable.dot, "dot")
        )

        val shapeAdapter = ShapeAdapter(requireContext(), shapeModel,
            object : ShapeAdapter.onItemClickListeners {
                override fun onClick(position: Int, imageShape: Int, shapeName: String) {
                    // onClick hands over a drawable id and its name; generateSmallIcon decodes the
                    // id as a resource.
                    markerShape = imageShape
                    markerShapeName = shapeName
                    try {
                        // Iterate through all the midLineModels to update the marker shape in each model
                        for (modelIndex in midLineModels.indices) {
                            val midLineModel = midLineModels[modelIndex]

                            val markerShapeModels = midLineModel.markerShapModel

                            for (pointIndex in midLineModel.markerPoints.indices) {
                                markerShapeModels[pointIndex].mapShape

                                // markerPoints and markerShapModel are used as parallel lists: the
                                // marker's index in the first selects its record in the second.
                                // The bound check skips lines that do not hold this marker.
                                val markerIndex = midLineModel.markerPoints.indexOf(marker)
                                if (markerIndex >= 0 && markerIndex < midLineModel.markerShapModel.size) {
                                    val markerShapeModel =
                                        midLineModel.markerShapModel[markerIndex]

                                    // Update the shape and other details in the MarkerShapeModel
                                    markerShapeModel.lati = markerLat
                                    markerShapeModel.longi = markerLng
                                    markerShapeModel.image = markerShape
                                    markerShapeModel.imageName = markerShapeName

                                    // Update the icon on the map for this marker
                                    val bitmap =
                                        this@HomeFragment.generateSmallIcon(
                                            requireContext(), markerShape
                                        )
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap!!))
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

        // Four icons per row.
        recShapeLayout.layoutManager = GridLayoutManager(requireContext(), 4)
        recShapeLayout.adapter = shapeAdapter

        // Delete the marker when the imgDelete button is clicked
        imgDelete!!.setOnClickListener {
            // markerShape is the icon picked last in this sheet, or in an earlier one.
            this@HomeFragment.deleteMarker(marker, markerShape, markerIndex)
            dialog.dismiss()
        }

        // Dismiss the dialog when the cancel button is clicked
        imgCancel!!.setOnClickListener {
            dialog.dismiss()
        }

        // Continue and update marker shape details in all midLineModels
        btnContinue!!.setOnClickListener {
            // Loop through all midLineModels to find the correct marker and update its shape
            for (modelIndex in midLineModels.indices) {
                val midLineModel = midLineModels[modelIndex]

                for (pointIndex in midLineModel.markerPoints.indices) {
                    // Find the marker in the current midLineModel and update its shape details
                    val markerIndex = midLineModel.markerPoints.indexOf(marker)
                    // Continue repeats the update with the icon picked last; the position written
                    // is the one recorded when the sheet opened.
                    if (markerIndex >= 0 && markerIndex < midLineModel.markerShapModel.size) {
                        val markerShapeModel =
                            midLineModel.markerShapModel[markerIndex]

                        // Update marker's shape details
                        markerShapeModel.lati = markerLat
                        markerShapeModel.longi = markerLng
                        markerShapeModel.image = markerShape
                        markerShapeModel.imageName = markerShapeName

                        // Update the marker icon on the map
                        val bitmap = this@HomeFragment.generateSmallIcon(
                            requireContext(),
                            markerShape
                        )
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap!!))
                    }
                }
            }

            // Dismiss the dialog
            dialog.dismiss()
        }

        dialog.show()
    }

    /*
    * generate small icon for marker
    * */
    private fun generateSmallIcon(context: Context?, imageShape: Int): Bitmap? {

        // Returns a 90×90 px copy of the drawable, scaled without filtering. Returns null when
        // there is no context or the resource cannot be decoded.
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
        // Subscriptions are restored first, and the sheet opens only if isUserSubscribed is true
        // at this point; otherwise the call shows nothing.
        activity?.let { BillingService.restoreSubscriptions(it as Context, prefrence) }
        saveDialog = Dialog(requireContext(), R.style.CustomBottomSheetDialogTheme)

        if (!saveDialog.isShowing && prefrence.isUserSubscribed()) {
            saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            saveDialog.setContentView(R.layout.savedistance)
            val window: Window? = saveDialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)

            // A missing view throws IllegalStateException, so the layout must contain all five
            // ids.
            val txtCreateGroup: TextView = saveDialog.findViewById(R.id.txtCreateGroup) ?: throw IllegalStateException("View not found")
            spnGroup = saveDialog.findViewById(R.id.spnGroup) ?: throw IllegalStateException("View not found")
            val edtSaveMeasure = saveDialog.findViewById<EditText>(R.id.edtSaveMeasure) ?: throw IllegalStateException("View not found")
            val btnCancel = saveDialog.findViewById<AppCompatButton>(R.id.btnCancel) ?: throw IllegalStateException("View not found")
            val btnSave = saveDialog.findViewById<AppCompatButton>(R.id.btnSave) ?: throw IllegalStateException("View not found")

            // spnGroup was assigned just above, which updateSpinner needs.
            updateSpinner()
             spnGroup.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                 override fun onItemSelected(
                     parent: AdapterView<*>?,
                     view: View?,
                     position: Int,
                     id: Long
                 ) {
                     // The spinner row id plus one becomes groupId, so row 0 maps to "1"; this
                     // assumes group ids are consecutive from 1 in the order getGroupList returns
                     // them, and it stays empty until a row is selected.
                     groupId =
                         (id + 1).toString()
                 }

                 override fun onNothingSelected(parent: AdapterView<*>?) {}
             }

            // The snapshot is requested before Save can be pressed so that mapSnapShot is likely
            // set when saveRecord runs; if it has not arrived it is saved empty.
            snapShot()

            // Save: a file name is required. Each saved shape gives one point record per polyline
            // and one per polygon, with points written as "lat,lng" lines and icon names joined by
            // " ,". Then the header record with name, date, snapshot path and group is written,
            // and the screen is cleared for a new drawing.
            btnSave.setOnClickListener {
                val fileName = edtSaveMeasure.text.toString().trim()

                if (fileName.isEmpty()) {
                    Toast.makeText(requireContext(), "Please Enter File Name", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // From here on, the next drawing gets a fresh pointId.
                isInsert = false

                if (saveLineModels.isNotEmpty()) {
                    for (model in saveLineModels) {
                        model.polyline?.let { polyline ->
                            val points = polyline.points
                            // A route through (1.0,2.0) and (3.0,4.0) becomes "1.0,2.0\n3.0,4.0".
                            val pointsString = points.joinToString("\n") {
                                "${it.latitude},${it.longitude}"
                            }
                            val iconNameString = model.markerShapModel.joinToString(" ,") {
                                it.imageName ?: ""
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

                        // A model that holds both a polyline and a polygon produces two records.
                        model.polygon?.let { polygon ->
                            val polygonPoints = polygon.points
                            val pointsString = polygonPoints.joinToString("\n") {
                                "${it.latitude},${it.longitude}"
                            }
                            val iconNameString = model.markerShapModel.joinToString(" ,") {
                                it.imageName ?: ""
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
                    savePoints = ""
                }

                // This date uses the device locale, unlike the one set by the stop methods.
                val date = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().time)
                saveRecord(pointId, fileName, date, mapSnapShot, groupId)
                // The saved record keeps its id; the emptied map gets a new one, so clearing it
                // deletes nothing that was saved.
                insertNewRecord()

                    // Any GPS tracking stops before the screen is wiped; clearScreen also empties
                    // saveLineModels.
                    stopRecording()
                    clearScreen()

                    saveLineModels.clear()


                poiManual = false
                isNewLine = true
                mMap?.clear()
                saveDialog.dismiss()

            }

            // Opens group creation; onActivityResult refreshes this dialog's spinner once a group
            // is made.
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
        // The list is cleared and refilled so repeated calls do not duplicate names; a missing
        // helper gives an empty list.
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
        // These three resets happen when the dialog opens, before the user answers. Tapping No
        // therefore still leaves the screen idle, with manual POI off and the colour flag cleared.
        mapShape = 0
        poiManual = false
        isLineColorChanged = false

        val dialog = Dialog(requireContext())

        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_clear)
        val txtDialog_Yes = dialog.findViewById<TextView>(R.id.txtDialog_Yes)
        val txtDialog_No = dialog.findViewById<TextView>(R.id.txtDialog_No)

        // Yes wipes the map and lists first, then deletes the database rows for the current
        // pointId.
        txtDialog_Yes.setOnClickListener {
            clearScreen()
            deleteRecord()
            dialog.dismiss()
        }

        txtDialog_No.setOnClickListener { dialog.dismiss() }
        dialog.setCancelable(false)
        dialog.show()
    }


    /**
     * Removes every stored row for pointId, which an unsaved drawing also uses.
     */
    private fun deleteRecord() {
        databaseHelper!!.deleteRecords(pointId)
    }


    // Fetch the Firebase token for FCM
    private fun getFirebaseToken() {
        // Fetches the messaging token asynchronously; a failed task is ignored and nothing is
        // stored.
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
        prefrence = PrefManager(requireContext())
        prefrence.setFCMDeviceToken(token)
    }

    // check whether gps is enabled
    private fun isLocationEnabled(): Boolean {
        // Only the GPS provider counts, so network location alone gives false.
        locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    // register this fragment for service callbacks
    private fun registerMySerice() {
        // Hands this fragment to GpsService as its ServiceCallbacks.
        myService!!.setCallbacks(this)
    }

    // ask vivo users to allow ignoring battery optimizations
    fun enableAutoStart() {
        // Builds the battery-optimisation prompt but shows it only when Build.MANUFACTURER
        // contains the lower-case text checked below (the test is case-sensitive) and the app is
        // not yet exempt. OK opens the system request screen for this package.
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
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        dialog.setCancelable(false)
        if (Build.MANUFACTURER.contains("vivo")) {
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                dialog.show()
            }
        }
    }

    // set power saver off
    fun checkPowerSaver() {
        // Shown only while power-save mode is on. OK opens the battery saver settings, and a
        // missing settings screen is caught.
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
        if (powerManager.isPowerSaveMode) {
            dialog.show()
        }
    }

    /**
     * Explains the use of GPS, then asks for the location permissions, plus the foreground-service
     * ones on API 34 and later. The GPS-service preference is set to true as soon as the request
     * is sent, before the user answers.
     */
    fun dialogMessage() {
        val dialog = Dialog(requireContext(), R.style.CustomBottomSheetDialogTheme)
        val window: Window = dialog.getWindow()!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)
        val txtMsg: TextView = dialog.findViewById(R.id.txtMsgDialog)
        txtMsg.setText(resources.getString(R.string.gps_message))
        val btnOk: TextView = dialog.findViewById(R.id.txtMsgDialogOk) as Button
        btnOk.setOnClickListener { view ->
            dialog.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.FOREGROUND_SERVICE",
                        "android.permission.FOREGROUND_SERVICE_LOCATION"
                    ),
                    MY_PERMISSIONS_REQUEST_LOCATION
                )
                prefrence.setGpsServiceEnable(true)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    MY_PERMISSIONS_REQUEST_LOCATION
                )
                prefrence.setGpsServiceEnable(true)
            } else {
                ActivityCompat.requestPermissions(
                    requireActivity(), arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    MY_PERMISSIONS_REQUEST_LOCATION
                )
                prefrence.setGpsServiceEnable(true)
            }
        }
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Sends the user to location settings; this dialog can be cancelled.
     */
    fun locationEnableDialog() {
        val dialog = Dialog(requireContext(), R.style.CustomBottomSheetDialogTheme)
        val window: Window = dialog.getWindow()!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)
        val txtMsg: TextView = dialog.findViewById(R.id.txtMsgDialog)
        txtMsg.setText(resources.getString(R.string.please_allow_location))
        val btnOk: TextView = dialog.findViewById(R.id.txtMsgDialogOk)
        btnOk.setOnClickListener { view ->
            dialog.dismiss()
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Map taps act only after the main fab has been pressed. Mode 3 adds a line point, modes 5 and
     * 6 drop the pen or eraser marker once, and mode 0 toggles the card or drops a coordinate
     * marker. Mode 1 adds an area point, and other modes ignore taps.
     */
    override fun onMapClick(latLng: LatLng) {
        if (isMapClicked) {
            if (mapShape == 3) {
                addLine(latLng)
            }
            else if (mapShape == 6) {
                try {
                    // With the eraser armed, the eraser marker appears only after a freehand line
                    // exists, and only once.
                    if (isEraseTools) {
                        if (checkdrawLine && !isEraseAdded) {
                            markerName =
                                mMap!!.addMarker(
                                    MarkerOptions().position(latLng)
                                        .icon(
                                            BitmapDescriptorFactory.fromResource(
                                                (R.drawable.iceraser)
                                            )
                                        )
                                        .draggable(true),
                                )!!
                            isEraseAdded = true
                        }
                    } else {
                        // Otherwise one draggable pen marker is placed at the tap.
                        if (!isPenAdded) {
                            markerName =
                                mMap!!.addMarker(
                                    MarkerOptions().position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource((R.drawable.icpen)))
                                        .draggable(true),
                                )!!
                            isPenAdded = true
                        }
                    }
                }
                catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            else if (mapShape == 5)
            {
                try {
                    if (isEraseTools) {
                        if (checkdrawarea && !isEraseAdded) {
                            markerName =
                                mMap!!.addMarker(   MarkerOptions()
                                    .position(latLng)
                                    .icon(
                                        BitmapDescriptorFactory.fromResource(
                                            (R.drawable.iceraser)
                                        )
                                    )
                                    .draggable(true),
                            )!!
                            isEraseAdded = true
                        }
                    } else {
                        if (!isPenAdded) {
                            markerName =
                                mMap!!.addMarker(MarkerOptions().position(latLng)
                                    .icon(BitmapDescriptorFactory.fromResource((R.drawable.icpen)))
                                    .draggable(true),)!!

                            isPenAdded = true
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            else if(mapShape==0)
            {
                // Idle tap: closes the mode card if it is open and restores the tools, otherwise
                // shows the geofence hint.
                if(!poiManual) {
                    if (binding!!.llLayoutCardView.visibility == View.VISIBLE) {
                        binding!!.llLayoutCardView.visibility = View.GONE

                        binding!!.imgDelete.colorFilter = null
                        binding!!.imgDelete.isEnabled = true

                        imgHome.colorFilter = null

                        binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
                        binding!!.imgColorPickerForLine.isEnabled = true

                        imgMapOptions.visibility = View.VISIBLE
                    } else {
                       dialogGeoFence()
                    }
                }else
                {
                    // Manual POI: clears the whole map, then drops dot markers at the tap, with
                    // the raw and degree coordinates in the info window.
                    poiManual=false
                    mMap?.clear()
                    val latitude=latLng.latitude
                    val longitude=latLng.longitude
                    val dotOptions =  MarkerOptions()
                    dotOptions.position(latLng)
                    dotOptions.icon(BitmapDescriptorFactory.fromResource((R.drawable.icdot)))
                    dotOptions.draggable(false)

                    // The degree strings are null when formatting fails, and the text below then
                    // shows "null".
                    val degreeLatitude =convertLatitudetoDegree(latLng.latitude)
                    val degreeLongitude =convertlongitudeToDegree(latLng.longitude)

                    info = InfoWindowData()
                    info.setLatitude(getString(R.string.latitude) + " : " + latitude.toString())
                    info.setLongitude(getString(R.string.longitude) + " : " + longitude.toString())
                    info.setDegreelatitude(getString(R.string.degreelatitude) + " : " + degreeLatitude)
                    info.setDegreelongitude(getString(R.string.degreelongitude) + " : " + degreeLongitude)

                    val customInfoWindow =
                        CustomInfoWindowGoogleMapAdapter(requireContext())
                    mMap!!.setInfoWindowAdapter(customInfoWindow)

                    val markerRes =  mMap!!.addMarker(dotOptions)!!
                    markerRes.tag=latLng
                        try {
                            // The InfoWindowData goes into this marker's tag and its info window
                            // opens. The camera then moves to the tap at the current zoom.
                            markerlatitude =  mMap!!.addMarker(dotOptions)
                            markerlatitude!!.tag = info;
                            markerlatitude!!.showInfoWindow();
                            markerlatitude!!.setPosition(latLng);
                            val cameraPosition =CameraPosition.Builder().target(LatLng(latitude, longitude)).zoom(mMap!!.cameraPosition.zoom)
                                    .build();
                            val camerUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                             mMap!!.animateCamera(camerUpdate);
                             val markerAfterMove =  mMap!!.addMarker(dotOptions)
                            markerAfterMove!!.tag=latLng
                        }
                        catch (ex: NullPointerException) {
                            ex.printStackTrace()
                        }
                }
            }
            // This check is separate from the chain above, so mode 1 taps reach addArea here.
            if (mapShape == 1)
            {
                addArea(latLng);
            }
        }
    }

    /**
     * Registers this fragment for marker clicks, drags and map taps, and forces the hybrid map,
     * stored as type 3. It also keeps the compass image in step with the camera, shows the
     * my-location dot when both location permissions are granted, and connects to location
     * services.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.mMap = googleMap
        this.mMap!!.setOnMarkerClickListener(this)
        this.mMap!!.setOnMarkerDragListener(this)
        this.mMap!!.setOnMapClickListener(this)
        this.mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        prefrence.setMapType(3)

        // The compass image turns against the bearing: at bearing 45 it is rotated to -45, so its
        // north keeps pointing at map north.
        mMap!!.setOnCameraMoveListener {
            val bearing = mMap!!.cameraPosition.bearing
            binding!!.imgCompass.rotation = -bearing
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // The built-in location and compass buttons are hidden; the toolbar home button and
            // imgCompass do their jobs.
            this.mMap!!.isMyLocationEnabled = true
            this.mMap!!.uiSettings.isMyLocationButtonEnabled = false
            this.mMap!!.uiSettings.isCompassEnabled = false
        }
        buildGoogleApiClient()

    }

    /**
     * Creates the client only once and connects it unless it is already connected or connecting;
     * onConnected follows.
     */
    @Synchronized
    fun buildGoogleApiClient() {

        if (mGoogleApiClient == null) {
            mGoogleApiClient = GoogleApiClient.Builder(requireContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()

        }
        if (!mGoogleApiClient!!.isConnected && !mGoogleApiClient!!.isConnecting) {
            mGoogleApiClient!!.connect()
        }
    }

    /**
     * Requests high-accuracy updates to onLocationChanged, only when the client is connected and
     * the permissions are granted. On API 34 and later the two foreground-service permissions are
     * needed as well; without them no updates start and nothing is reported.
     */
    override fun onConnected(bundle: Bundle?) {
        mLocationRequest = LocationRequest()
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.FOREGROUND_SERVICE
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.FOREGROUND_SERVICE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (mGoogleApiClient != null) {
                    if (mGoogleApiClient!!.isConnected) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                            mGoogleApiClient!!, mLocationRequest!!, this
                        )
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (mGoogleApiClient != null) {
                    if (mGoogleApiClient!!.isConnected) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                            mGoogleApiClient!!, mLocationRequest!!, this
                        )
                    }
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (mGoogleApiClient != null) {
                    if (mGoogleApiClient!!.isConnected) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                            mGoogleApiClient!!, mLocationRequest!!, this
                        )
                    }
                }
            }
        }
    }

    /**
     * Every fix updates currentLatitude and currentLongitude. The first fix is handled further
     * only while no mode is active: stored coordinates, if present, replace the fix, otherwise the
     * camera animates to the fix at zoom 19. Later fixes only update the coordinates.
     */
    @Suppress("DEPRECATION")
    override fun onLocationChanged(location: Location) {
        currentLatitude = location.latitude
        currentLongitude = location.longitude
        val lat: Double
        val lon: Double
        if (isFirstTime) {
            if (isLocationCalled) {
                try {
                    if (sessionManager!!.latitude!!.isNotEmpty() && sessionManager!!.getLongitude()!!.isNotEmpty()) {
                        lat = sessionManager!!.latitude!!.toDouble()
                        lon = sessionManager!!.getLongitude()!!.toDouble()
                        currentLatitude = lat
                        currentLongitude = lon
                        CameraPosition.Builder().target(
                            LatLng(
                                currentLatitude, currentLongitude
                            )
                        ).zoom(15f).build()
                    } else {
                        if (mMap != null) {
                            val cameraPosition = CameraPosition.Builder().target(
                                LatLng(
                                    currentLatitude, currentLongitude
                                )
                            ).zoom(19f).build()
                            val cameraUpdate =
                                CameraUpdateFactory.newCameraPosition(cameraPosition)
                            mMap!!.animateCamera(cameraUpdate)
                        }
                    }
                    // Cleared even when the map is not ready, so the home button works from the
                    // next tap on.
                    isFirstTime = false
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun resetMapBearing() {
        // Keep the current target and zoom, turn the map back to north
        if (mMap != null) {
            mMap!!.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder().target(mMap!!.cameraPosition.target).zoom(
                        mMap!!.cameraPosition.zoom
                    ).bearing(0f).build()
                )
            )
        }
    }

    /**
     * While a drawing is unsaved, refreshes the spinner and the label and stores the fab state;
     * nothing is written into outState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (isInsert) {
            totalLine()
            setCalculation(selectedLineDistanceSave)
            isDistanceEnable = prefrence!!.showDistance
            prefrence!!.fabState = isFabStop
        }
    }

    /**
     * Live update while a line or area marker is dragged. The marker's shape is found by marker
     * id, its polyline and polygon take the new marker positions, the segment labels move and
     * change text, and the totals are computed again. mapCurrentShape switches so the matching
     * label is updated.
     */
    private fun dragLine(marker: Marker) {
        midLineModels.find { mLine -> mLine.markerPoints.any { it.id == marker.id } }
            ?.let { lineModel ->
                val index = lineModel.markerPoints.indexOfFirst { it.id == marker.id }
                if (index != -1) {
                    lineModel.markerPoints[index].position = marker.position

                    val updatedPoints = lineModel.markerPoints.map { it.position }
                    // Both overlays get the points so that a shape with either one stays in sync;
                    // a null one is skipped.
                    lineModel.polyline?.points = updatedPoints
                    lineModel.polygon?.points = updatedPoints
                    updateDistances(lineModel)
                    recalculateDistances()
                    if (lineModel.polyline != null) {
                        Utils.getLineDistance(updatedPoints, prefrence.measureTypeDistance()!!.toInt()).toString()
                        mapCurrentShape = "Distance"
                    }
                    // Area shapes show the measured area as both the total and the selected value.
                    if (lineModel.polygon != null) {
                        val areaValue =
                            Utils.measureArea(
                                requireContext(),
                                updatedPoints,
                                prefrence.measureTypeArea()!!.toInt()
                            )
                        mapCurrentShape = "Area"
                        setTotalCalculation(areaValue.toString())
                        setCalculation(areaValue)
                    }
                }
            }
    }

    /**
     * Relabels every segment of lineModel, where label i sits between markers i and i+1. For a
     * polygon in area mode, the label at the last index moves to the closing edge from the last
     * marker back to the first.
     */
    private fun updateDistances(lineModel: AllLineModel) {
        val pointsSize = lineModel.markerPoints.size

        if (pointsSize >= 2) {
            for (i in 0 until pointsSize - 1) {
                val startPoint = lineModel.markerPoints[i].position
                val endPoint = lineModel.markerPoints[i + 1].position
                val distance = Utils.getLineDistance(
                    listOf(startPoint, endPoint),
                    prefrence.measureTypeDistance()!!.toInt()
                )

                updateDistanceMarker(lineModel, i, distance)
            }

            if (isAreaSelected && lineModel.polygon != null) {
                val lastIndex = pointsSize - 1
                val startPoint = lineModel.markerPoints[lastIndex].position
                val endPoint = lineModel.markerPoints[0].position
                val distance = Utils.getAreaLineDistance(
                    listOf(startPoint, endPoint),
                    prefrence.measureTypeArea()!!.toInt()
                )
                updateDistanceMarker(lineModel, lastIndex, distance)
            }
        }
    }

    /**
     * Moves label number index to the middle of its segment and redraws its text. When distances
     * are shown, it also turns the label along the segment. A missing label index is skipped. The
     * next point falls back to the first marker, which makes the last index the closing edge.
     */
    private fun updateDistanceMarker(lineModel: AllLineModel, index: Int, distance: String) {
        if (index < lineModel.distMarkerList.size) {
            val marker = lineModel.distMarkerList[index]
            val startPoint = lineModel.markerPoints[index].position
            val endPoint = lineModel.markerPoints.getOrNull(index + 1)?.position
                ?: lineModel.markerPoints[0].position
            // The midpoint is a plain average of coordinates; (10,20) and (12,24) give (11,22).
            marker.position = LatLng(
                (startPoint.latitude + endPoint.latitude) / 2,
                (startPoint.longitude + endPoint.longitude) / 2
            )
            val bitmap = textAsBitmap(distance)
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap!!))
            marker.title = distance
            if (prefrence.showDistance) {
                val bearing = SphericalUtil.computeHeading(startPoint, endPoint).toFloat()
                // Headings run from -180 to 180: -120 becomes -30 and 30 becomes -60, so the text
                // follows the segment.
                marker.rotation = if (bearing < 0) bearing + 90 else bearing - 90
            }
        }
    }

    /**
     * Sums the lengths of all midLineModels entries with at least two markers. Each result is
     * split at '#' into number and unit, and the unit of the line picked in the spinner is reused
     * for the total. For example, "1.20#km" and "0.80#km" give "2.00 km"; without a picked unit
     * the total ends in "units".
     */
    private fun recalculateDistances() {
        var totalDistance = 0.0
        var selectedLineDistance = ""

        midLineModels.forEachIndexed { index, lineModel ->
            val pointsList = lineModel.markerPoints.map { it.position }
            if (pointsList.size >= 2) {
                val lineDistanceStr = Utils.getLineDistance(pointsList, prefrence!!.measureTypeDistance()!!.toInt())
                val splitIndex = lineDistanceStr.indexOf('#')
                val numericTextOnly = if (splitIndex != -1) {
                    lineDistanceStr.substring(0, splitIndex).trim()
                } else {
                    lineDistanceStr.trim()
                }
                // Text that does not parse as a number counts as 0.
                var lineDistance = numericTextOnly.toDoubleOrNull() ?: 0.0
                if (index == spinPos) {
                    selectedLineDistance = lineDistanceStr
                }

                totalDistance += lineDistance
            }
        }
        val formattedDistance = String.format("%.2f", totalDistance)
        val totalDistanceString = if (selectedLineDistance.contains('#')) {
            formattedDistance + " " + selectedLineDistance.substringAfter('#').trim()
        } else {
            formattedDistance + " units"
        }

        // Update UI safely
        Handler(Looper.getMainLooper()).post {
            setTotalCalculation(totalDistanceString)
            setCalculation(selectedLineDistance)
        }

    }

    /**
     * Shows the value part of "value#unit" and "Distance <unit>" below it, and remembers the raw
     * string for restoring. Input without '#' sets the value and then fails on parts[1]; the
     * failure is caught, so the unit line keeps its old text.
     */
    fun setCalculation(distance: String) {
        try {
            selectedLineDistanceSave = distance
            val parts = distance.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.isNotEmpty()) {
                binding!!.txtDistanceType.text = parts[0]
                if (mapCurrentShape == "Area") {
                    binding!!.txtDistanceName.text = "Distance ${parts[1]}"
                } else if (mapCurrentShape == "Distance") {
                    binding!!.txtDistanceName.text = "Distance ${parts[1]}"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the total label for the current kind. "3.4#km" gives value "3.4" and unit "km", while
     * text with no '#' or with more than one is shown whole with no unit. Area totals read "Area:
     * <value> square <unit>".
     */
    fun setTotalCalculation(distance: String) {
        Log.d("mapCurrentShape", "mapCurrentShape : $mapCurrentShape")
        try {
            val (value, unit) = if (distance.contains('#')) {
                distance.split('#').map { it.trim() }.let { parts ->
                    if (parts.size == 2) parts else listOf(distance, "")
                }
            } else {
                listOf(distance.trim(), "")
            }
            if (mapCurrentShape == "Distance") {
                binding?.txtTotalLineDistance?.let { textView ->
                    requireActivity().runOnUiThread {
                        textView.text = "Line: $value $unit"
                    }
                }
            }
            if (mapCurrentShape == "Area") {
                binding?.txtTotalAreaDistance?.let { textView ->
                    requireActivity().runOnUiThread {
                        textView.text = "Area: $value square $unit"
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each drag event reads mapShape again from preferences. Line and area markers go to dragLine.
     * In freehand modes the pen appends its position to listLine and a polyline of the whole list
     * is drawn, while the eraser deletes the first freehand point within a tolerance that depends
     * on zoom.
     */
    override fun onMarkerDrag(marker: Marker) {
        mapShape = prefrence.getMapShape()!!
        marker.isDraggable=true
        val markerLatLng = marker.position
        val markerLat = markerLatLng.latitude
        val markerLng = markerLatLng.longitude
        if (isLineMarkerDrag) {
            dragLine(marker)
        } else {
            if (mapShape == 6) {
                val markerLatLng = marker.position
                val markerLat = markerLatLng.latitude
                val markerLng = markerLatLng.longitude
                if (isEraseTools) {
                    if (listLine.size == 0) isEraseAdded = false
                    // Touch tolerance shrinks when zoomed in closely
                    val tolerance = (if (mMap!!.cameraPosition.zoom > 16) 0.00005 else 0.005).toFloat()
                    // The tolerance is in degrees: 0.00005 is about 5.6 m of latitude and 0.005
                    // about 556 m.
                    for (index in listLine.indices) {
                        if (abs(listLine[index].latitude - markerLat) < tolerance && abs(listLine[index].longitude - markerLng) < tolerance) {
                            // The last remaining point is never erased, and each drag event
                            // removes at most one point.
                            if (listLine.size > 1) {
                                listLine.removeAt(index)
                            }
                            break
                        }
                    }
                    getTextImg(marker,markerLat,markerLng,false)
                } else {
                    checkdrawLine = true
                    val lineOptions = PolylineOptions()
                    lineOptions.color(drawcolorCode)
                    lineOptions.width(8f)
                    lineOptions.geodesic(true)
                    listLine.add(markerLatLng)
                    lineOptions.addAll(listLine)
                    // A polyline of the whole list is added on every drag event.
                    mMap!!.addPolyline(lineOptions)
                    getTextImg(marker,markerLat,markerLng,false)
                }

            } else if (mapShape == 5) {
                if (isEraseTools) {
                    if (listLine.size == 0) isEraseAdded = false
                    val tolerance = (if (mMap!!.cameraPosition.zoom > 16) 0.00005 else 0.005).toFloat()
                    for (index in listLine.indices) {
                        if (abs(listLine[index].latitude - markerLat) < tolerance && abs(
                                listLine[index].longitude - markerLng
                            ) < tolerance
                        ) {
                            if (listLine.size > 1) {
                                listLine.removeAt(index)
                            }
                            break
                        }
                    }
                    getTextImg(marker,markerLat,markerLng,false)
                } else {
                    checkdrawarea = true
                    val lineOptions = PolylineOptions().apply {
                        color(drawcolorCode)
                        width(allLineModel!!.lineWidth)
                    }
                    listLine.add(marker.position)
                    lineOptions.addAll(listLine)
                    mMap!!.addPolyline(lineOptions)
                    getTextImg(marker,markerLat,markerLng,false)
                }

            }
        }
    }

    /**
     * Prepares a drag. All saved markers become draggable, and mapShape takes the mode of the last
     * saved shape that has markers. The dragged marker is then looked up by id in midLineModels,
     * or in saveLineModels when midLineModels is empty in mode 3. A match sets isLineMarkerDrag
     * and its indices, and the last match wins.
     */
    override fun onMarkerDragStart(marker: Marker) {
        marker.isDraggable=true
        if (saveLineModels.size > 0){
            for(i in saveLineModels.indices){
                for(j in saveLineModels[i].markerPoints.indices){
                    mapShape = saveLineModels[i].mapShap
                    saveLineModels[i].markerPoints[j].isDraggable=true
                }
            }
        }
        if (mapShape == 3) {
            if (midLineModels.size > 0) {
                for(i in midLineModels.indices){
                    for(j in midLineModels[i].markerPoints.indices){
                        if (midLineModels[i].markerPoints[j].id == marker.id){
                            isLineMarkerDrag = true
                            lineListIndex = i
                            lineMarkerIndex = j
                        }
                    }
                }
            } else if (saveLineModels.size > 0) {
                for (i in saveLineModels.indices) {
                    for (j in saveLineModels[i].markerPoints.indices) {
                        if (saveLineModels[i].markerPoints[j].id == marker.id) {
                            isLineMarkerDrag = true
                            lineListIndex = i
                            lineMarkerIndex = j
                        }
                    }
                }
            }
        }
        if (midLineModels.size > 0) {
            for(i in midLineModels.indices){
                for(j in midLineModels[i].markerPoints.indices){
                    if (midLineModels[i].markerPoints[j].id == marker.id){
                        isLineMarkerDrag = true
                        lineListIndex = i
                        lineMarkerIndex = j
                    }
                }
            }
        }
        if (mapShape == 1) {
            if (midLineModels.size > 0) {
                for(i in midLineModels.indices){
                    for(j in midLineModels[i].markerPoints.indices){
                        if (midLineModels[i].markerPoints[j].id == marker.id){
                            isLineMarkerDrag = true
                            lineListIndex = i
                            lineMarkerIndex = j
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends a drag. A line-marker drag only resets its flags. A freehand line is redrawn when
     * erasing and its length computed again, and a freehand area redraws its polygon and area. The
     * totals update only when a unit is stored in preferences.
     */
    override fun onMarkerDragEnd(marker: Marker) {
        val moveLatLong = marker.position
        marker.isDraggable=true
        try {
            if (isLineMarkerDrag) {
                isLineMarkerDrag = false
                lineListIndex = -1
                lineMarkerIndex = -1
                return
            }
            if (mapShape == 6) {
                if (isEraseTools) {
                    // Erasing wipes the map and redraws listLine, which also turns the eraser off.
                    drawLines(listLine, "Add")
                }

                if (prefrence.measureTypeDistance()!!.isNotEmpty()) {
                    val distanceText: String =
                        Utils.getLineDistance(listLine, prefrence.measureTypeDistance()!!.toInt())

                    setCalculation(distanceText)
                    setTotalCalculation(distanceText)
                }

                return
            }
            if (mapShape == 5) {
                try {
                    var index = 0
                    while (index < listLine.size) {
                        if (listLine[index] == moveLatLong) {
                            listLine[index] = marker.position
                            marker.tag = marker.position
                        }
                        ++index
                    }
                    drawArea(listLine, "Add")
                    if (prefrence.measureTypeArea()!!.isNotEmpty()) {
                        val areaText = Utils.getAreaLineDistance(listLine, prefrence.measureTypeArea()!!.toInt())

                        setCalculation(areaText)
                        setTotalCalculation(areaText)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * ServiceCallbacks: reports whether recording has been started.
     */
    override fun start(): Boolean {
        return isStart
    }

    /**
     * ServiceCallbacks: reports whether recording has been stopped.
     */
    override fun stop(): Boolean {
        return isStop
    }

    /**
     * ServiceCallbacks: returns the shared GpsService.distance text, which drawPath overwrites
     * with the area in area mode.
     */
    override fun distance(): String {
        return GpsService.distance
    }

    /**
     * Each start registers the route receiver and binds GpsService, creating it if needed; the
     * connection then registers this fragment as its callback.
     */
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mMessageReceiver, IntentFilter("GPS"))
        requireContext().bindService(Intent(requireContext(), GpsService::class.java), serviceConnection, AppCompatActivity.BIND_AUTO_CREATE)
    }

    /**
     * Stops tracking and the service when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopRecording()
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mMessageReceiver, IntentFilter("GPS"))
        requireContext().bindService(Intent(requireContext(), GpsService::class.java), serviceConnection, AppCompatActivity.BIND_AUTO_CREATE)
        isDistanceEnable = prefrence.getShowDistance()

        if (saveLineModels.isNotEmpty()) {
            updateMarkersVisibility()
        }
        // Location updates stop and the client disconnects when the fragment pauses.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient!!.isConnected) {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient!!,
                    this
                )
                mGoogleApiClient!!.disconnect()
            }
        }
    }

    /**
     * Draws the received GPS route: a 5 px polyline in distance mode or a half-transparent polygon
     * in area mode, and shows its length or area. Each call adds a new overlay covering the whole
     * route, and measuring needs a stored unit.
     */
    fun drawPath(listLineTemp: ArrayList<LatLng>) {
        try {
            if ((shapeTypes.contains("Distance") || prefrence?.getMapCurrentShape() == "Distance") && listLineTemp.isNotEmpty()) {
                val shriPolyline: Polyline = mMap!!.addPolyline(
                    PolylineOptions().addAll(listLineTemp)
                )
                shriPolyline.color = drawcolorCode
                shriPolyline.width = 5.0f
                if (prefrence?.measureTypeDistance()!!
                        .isNotEmpty()
                ) {
                    distance = Utils.getLineDistance(
                        listLineTemp,
                        prefrence!!.measureTypeDistance()!!.toInt()
                    )
                    setCalculation(distance)
                    setTotalCalculation(distance)
                }
            }
            if ((shapeTypes.contains("Area") || prefrence?.getMapCurrentShape() == "Area") && listLineTemp.isNotEmpty()) {
                val polygonOptions = PolygonOptions().addAll(listLineTemp)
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

                mMap!!.addPolygon(polygonOptions)

                if (prefrence?.measureTypeArea()!!
                        .isNotEmpty()
                ) {
                    // The area text is written into GpsService.distance, so distance() returns it.
                    GpsService.distance = Utils.measureArea(
                        requireContext(), listLineTemp,
                        prefrence?.measureTypeArea()!!.toInt()
                    )
                    setCalculation(GpsService.distance)
                    setTotalCalculation(GpsService.distance)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Only the media request code is handled. The permission state is read again from the system
     * rather than from grantResults, and the flag is stored. An empty result array, which means
     * the request was interrupted, changes nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST_MEDIA) {
            if (grantResults.isNotEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        isMediaPermissionGranted = true
                        prefrence?.setMediaPermissionGranted(isMediaPermissionGranted)
                    } else {
                        isMediaPermissionGranted = false
                        prefrence?.setMediaPermissionGranted(isMediaPermissionGranted)
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        isMediaPermissionGranted = true
                        prefrence?.setMediaPermissionGranted(isMediaPermissionGranted)
                    } else {
                        isMediaPermissionGranted = false
                        prefrence?.setMediaPermissionGranted(isMediaPermissionGranted)
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        isMediaPermissionGranted = true
                        prefrence?.setMediaPermissionGranted(isMediaPermissionGranted)
                    } else {
                        isMediaPermissionGranted = false
                        prefrence?.setMediaPermissionGranted(isMediaPermissionGranted)
                    }
                }
            }
        }
    }

    /**
     * After a unit change, relabels the segments and recomputes the totals, chosen by mapShape.
     * Modes 1 and 3 measure all midLineModels markers and redraw every segment label, and modes 4,
     * 5 and 6 measure the route or the freehand points. Idle mode after a stop handles lines or
     * areas according to shapeTypes, using outline points for shapes without markers.
     */
    private fun setDistance(position: Int) {
        when (mapShape) {
            // Area mode: the total is the measured area of all markers, while the segment labels
            // show edge lengths in the area unit.
            1 -> {//Area Change
                val midPoints = ArrayList<LatLng>()
                midLineModels.forEach() { model ->
                    if (model.markerPoints.isNotEmpty()) {
                        for (i in 0..model.markerPoints.size - 1) {
                            midPoints.add(model.markerPoints[i].position)
                        }
                    }
                }
                prefrence?.setMeasureTypeArea(position.toString())
                if (prefrence?.measureTypeArea()!!
                        .isNotEmpty()
                ) {
                    val distance = Utils.measureArea(
                        requireContext(), midPoints,
                        prefrence?.measureTypeArea()!!.toInt()
                    )
                    setCalculation((distance ?: 0.0).toString())
                    setTotalCalculation((distance ?: 0.0).toString())
                }

                midLineModels.forEach() { model ->
                    for (i in 0..model.distMarkerList.size - 1) {

                        val listPoint = mutableListOf<LatLng>()
                        listPoint.add(model.markerPoints[i].position)
                        if (i == model.distMarkerList.size - 1) {
                            listPoint.add(model.markerPoints[0].position)
                        } else {
                            listPoint.add(model.markerPoints[i + 1].position)
                        }
                        val distance = Utils.getAreaLineDistance(
                            listPoint,
                            prefrence?.measureTypeArea()!!.toInt()
                        )
                        model.distMarkerList[i].setIcon(
                            BitmapDescriptorFactory.fromBitmap(
                                textAsBitmap(
                                    distance
                                )!!
                            )
                        )

                    }
                }
            }

            // Line mode stores the unit first, so the labels below use it.
            3 -> {//Distance Change
                val midPoints = ArrayList<LatLng>()
                midLineModels.forEach() { model ->
                    if (model.markerPoints.isNotEmpty()) {
                        for (i in 0..model.markerPoints.size - 1) {
                            midPoints.add(model.markerPoints[i].position)
                        }
                    }
                }

                prefrence?.setMeasureTypeDistance(position.toString())
                if (prefrence?.measureTypeDistance()!!
                        .isNotEmpty()
                ) {
                    val distance = Utils.getLineDistance(
                        midPoints,
                        prefrence?.measureTypeDistance()!!.toInt()
                    )
                    setCalculation((distance ?: 0.0).toString())
                    setTotalCalculation(distance)
                }

                midLineModels.forEach() { model ->
                    for (i in 0..model.distMarkerList.size - 1) {

                        val listPoint = mutableListOf<LatLng>()
                        listPoint.add(model.markerPoints[i].position)
                        if (i == model.distMarkerList.size - 1) {
                            listPoint.add(model.markerPoints[0].position)
                        } else {
                            listPoint.add(model.markerPoints[i + 1].position)
                        }
                        val distance = Utils.getLineDistance(
                            listPoint,
                            prefrence?.measureTypeDistance()!!.toInt()
                        )
                        model.distMarkerList[i].setIcon(
                            BitmapDescriptorFactory.fromBitmap(
                                textAsBitmap(
                                    distance
                                )!!
                            )
                        )

                    }
                }
            }

            5 -> {//Distance Change
                prefrence?.setMeasureTypeDistance(position.toString())
                if (prefrence?.measureTypeDistance()!!
                        .isNotEmpty()
                ) {
                    val distance = Utils.getLineDistance(
                        listLine,
                        prefrence?.measureTypeDistance()!!.toInt()
                    )

                    setCalculation(distance)
                    setTotalCalculation(distance)
                }
            }

            6 -> {//Distance Change
                prefrence?.setMeasureTypeDistance(position.toString())
                if (prefrence?.measureTypeDistance()!!
                        .isNotEmpty()
                ) {
                    val distance = Utils.getLineDistance(
                        listLine,
                        prefrence?.measureTypeDistance()!!.toInt()
                    )

                    setCalculation(distance)
                    setTotalCalculation(distance)
                }
            }

            4 -> {
                prefrence?.setMeasureTypeDistance(position.toString())
                if (prefrence?.measureTypeDistance()!!
                        .isNotEmpty()
                ) {
                    val distance = Utils.getLineDistance(
                        listRoute,
                        prefrence?.measureTypeDistance()!!.toInt()
                    )

                    setCalculation(distance)
                    setTotalCalculation(distance)
                }
            }

            else -> {
                // Idle after a stop: lines take precedence when shapeTypes holds both kinds.
                if (isFabStop) {
                    if (shapeTypes.contains("Distance")) {//Distance Change
                        val midPoints = ArrayList<LatLng>()
                        midLineModels.forEach() { model ->
                            if (model.markerPoints.isNotEmpty()) {
                                for (i in 0..model.markerPoints.size - 1) {
                                    midPoints.add(model.markerPoints[i].position)
                                }
                            } else if (model.polyline != null) {
                                if (model.polyline!!.points.isNotEmpty()) {
                                    for (i in 0..model.polyline!!.points.size - 1) {
                                        midPoints.add(model.polyline!!.points[i])
                                    }
                                }
                            }
                        }
                        prefrence?.setMeasureTypeDistance(position.toString())
                        if (prefrence?.measureTypeDistance() != null && prefrence?.measureTypeDistance()!!
                                .isNotEmpty()
                        ) {
                            val distance = Utils.getLineDistance(
                                midPoints,
                                prefrence?.measureTypeDistance()!!.toInt()
                            )
                            setCalculation(distance)
                            setTotalCalculation(distance)

                            midLineModels.forEach() { model ->

                                for (i in 0..model.markerPoints.size - 1) {
                                    val listPoint = mutableListOf<LatLng>()
                                    listPoint.add(model.markerPoints[i].position)
                                    if (i == model.markerPoints.size - 1) {
                                        listPoint.add(model.markerPoints[0].position)
                                    } else {
                                        listPoint.add(model.markerPoints[i + 1].position)
                                    }
                                    val distance = Utils.getLineDistance(
                                        listPoint,
                                        prefrence?.measureTypeDistance()!!.toInt()
                                    )
                                    if (distance != null) {
                                        // getOrNull skips points that have no label.
                                        model.distMarkerList.getOrNull(i)?.setIcon(
                                            BitmapDescriptorFactory.fromBitmap(
                                                textAsBitmap(
                                                    distance
                                                )!!
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    } else if (shapeTypes.contains("Area")) {
                        val midPoints = ArrayList<LatLng>()
                        midLineModels.forEach() { model ->
                            if (model.markerPoints.isNotEmpty()) {
                                for (i in 0..model.markerPoints.size - 1) {
                                    midPoints.add(model.markerPoints[i].position)
                                }
                            } else if (model.polygon != null) {
                                if (model.polygon!!.points.isNotEmpty()) {
                                    for (i in 0..model.polygon!!.points.size - 1) {
                                        midPoints.add(model.polygon!!.points[i])
                                    }
                                }
                            }
                        }
                        prefrence?.setMeasureTypeArea(position.toString())
                        if (prefrence?.measureTypeArea() != null && prefrence?.measureTypeArea()!!
                                .isNotEmpty()
                        ) {
                            val distance = Utils.getAreaLineDistance(
                                midPoints,
                                prefrence?.measureTypeArea()!!.toInt()
                            )
                            setCalculation(distance)
                            setTotalCalculation(distance)

                            midLineModels.forEach() { model ->
                                for (i in 0..model.markerPoints.size - 1) {
                                    val listPoint = mutableListOf<LatLng>()
                                    listPoint.add(model.markerPoints[i].position)
                                    if (i == model.markerPoints.size - 1) {
                                        listPoint.add(model.markerPoints[0].position)
                                    } else {
                                        listPoint.add(model.markerPoints[i + 1].position)
                                    }
                                    val distance = Utils.getAreaLineDistance(
                                        listPoint,
                                        prefrence?.measureTypeArea()!!.toInt()
                                    )
                                    if (distance != null) {
                                        model.distMarkerList.getOrNull(i)?.setIcon(
                                            BitmapDescriptorFactory.fromBitmap(
                                                textAsBitmap(
                                                    distance
                                                )!!
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Renders the text as red lettering on a white rounded label.
    fun textAsBitmap(textStr: String): Bitmap {
        var textStr = textStr
        var displayText = textStr
        // '#' separates value and unit, so "12.5#km" is drawn as "12.5 km".
        if (textStr.contains("#")) {
            displayText = textStr.replace("#", " ")
        }
        textStr=displayText
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = 34f
        textPaint.color = Color.RED
        textPaint.textAlign = Paint.Align.LEFT
        val baseline = -textPaint.ascent()
        // Text box size: the width is the measured text plus 2.5 px and the height is ascent plus
        // descent plus 1.5 px. The bitmap adds 40 px to the width and 20 px to the height as
        // padding.
        val width = (textPaint.measureText(textStr) + 2.5f).toInt()
        val height = (baseline + textPaint.descent() + 1.5f).toInt()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG.or(Paint.LINEAR_TEXT_FLAG))
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 2f
        paint.color = Color.WHITE
        paint.isAntiAlias = true
        paint.isSubpixelText = true
        val image = Bitmap.createBitmap(width + 40, height + 20, Bitmap.Config.ARGB_8888)
        val rect = Rect(0, 0, image.width, image.height)
        val rectF = RectF(rect)
        val roundPx: Float = 60f
        val canvas = Canvas(image)
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
        canvas.drawBitmap(image, rect, rect, paint)
        // Text starts 25 px from the left edge and 15 px below the top padding.
        canvas.drawText(textStr, 25f, baseline + 15, textPaint)
        return image
    }

    /**
     * Adds one tap to the manual line. When the last line already has a point, a label with the
     * new segment's length is placed at the midpoint, turned along the segment and added to
     * allLineModel. The tap's icon record is appended, and drawLineNew places the marker on the
     * current or last line.
     */
    private fun addLine(latLng: LatLng): Any {
        var dst = 0.0
        return try {
            isDistanceEnable = prefrence.showDistance
            if (allLineModel != null) {
                var markerOptions = MarkerOptions()
                markerOptions.position(latLng).zIndex(50f)
                markerOptions.anchor(0.5f, 0.5f)
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icdot))
                markerOptions.title(latLng.toString())

                // The previous point is the last marker of the last model in allLineModels, so
                // each segment joins two consecutive taps.
                var lastModelIndex = allLineModels.size - 1
                var listSize = 0
                var lati = 0.0
                var longi = 0.0

                if (lastModelIndex >= 0) {
                    listSize = allLineModels[lastModelIndex].markerPoints.size
                }
                if (lastModelIndex >= 0 && listSize > 0) {
                    var points = ArrayList<LatLng>()
                    lati = allLineModels[lastModelIndex].markerPoints[allLineModels[lastModelIndex].markerPoints.size - 1].position.latitude
                    longi = allLineModels[lastModelIndex].markerPoints[allLineModels[lastModelIndex].markerPoints.size - 1].position.longitude
                    // dst is in kilometres, and drawLineNew uses it to decide whether the point is
                    // kept.
                    dst = calculationByDistance(LatLng(lati, longi), LatLng(latLng.latitude, latLng.longitude))
                    points.add(LatLng(lati, longi))
                    points.add(latLng)
                    var latSum = latLng.latitude + lati
                    var lngSum = latLng.longitude + longi
                    var midPoint = LatLng(latSum / 2, lngSum / 2)
                    val distance = Utils.getLineDistance(points, prefrence.measureTypeDistance()!!.toInt())
                    // Turn the label so it lies along the segment.
                    var bearing: Float = SphericalUtil.computeHeading(points[0], points[1]).toFloat()
                    if (bearing < 0f) {
                        bearing = 90 + bearing

                    } else {
                        bearing -= 90
                    }
                    var marker: Marker?
                    if (isDistanceEnable) {
                        // A label is always created; when distances are hidden it is made
                        // invisible, so updateMarkersVisibility can show it later.
                        marker = mMap!!.addMarker(MarkerOptions().position(midPoint).flat(true).visible(prefrence.showDistance).rotation(bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance))))
                    } else {
                        marker = mMap!!.addMarker(MarkerOptions().position(midPoint).flat(true).visible(false).rotation(bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance))))
                    }
                    if (marker != null) {
                        marker?.title = distance?.trim { it <= ' ' }
                    }
                    this.allLineModel!!.distMarkerList.add(marker!!)
                }

                // The tapped point itself is stored, as in addArea.
                var markerShapeModel = MarkerShapeModel()
                markerShapeModel.lati = latLng.latitude
                markerShapeModel.longi = latLng.longitude
                markerShapeModel.image = R.drawable.icdot
                markerShapeModel.imageName = "icdot"
                markerShapeModel.mapShape = 3

                allLineModel!!.markerShapModel.add(markerShapeModel)

                // The first tap creates the line and puts the same model object into both
                // allLineModels and midLineModels; later taps extend the last model.
                if (isNewLine) {
                    drawLineNew(allLineModel!!, markerOptions, dst)
                    allLineModels.add(allLineModel!!)
                    midLineModels.add(allLineModel!!)
                    isNewLine = false


                } else {
                    var lastModelIndex = allLineModels.size - 1
                    var lastModel = allLineModels[lastModelIndex]
                    drawLineNew(lastModel, markerOptions, dst)
                }
                Unit

            } else {
                var markerShapeModel = MarkerShapeModel()
                markerShapeModel.lati = 0.0
                markerShapeModel.longi = 0.0
                markerShapeModel.image = R.drawable.icdot
                markerShapeModel.imageName = "icdot"
                markerShapeModel.mapShape = 3

                allLineModel!!.markerShapModel.add(markerShapeModel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Places the tapped marker and redraws the polyline. For a new line, the model's old markers
     * and labels are dropped first. A later tap is recorded in markerPoints only when it lies more
     * than 0.007 km (7 m) from the previous point: 0.0001° of latitude (about 11 m) is kept,
     * 0.00005° (about 5.6 m) is not. The total over all current lines is then shown.
     */
    private fun drawLineNew(lineModel: AllLineModel, markerOptions: MarkerOptions, dist: Double) {
        var points = ArrayList<LatLng>()
        var marker: Marker?

        marker = mMap!!.addMarker(markerOptions.draggable(true))
        if (isNewLine) {
            lineModel.markerPoints.clear()
            lineModel.distMarkerList.clear()
            // The tag holds the marker id, so deleteMarker can find the stored marker by its tag.
            marker!!.tag = marker.id
            marker.title = markerOptions.position.toString()
            lineModel.markerPoints.add(marker)
        } else {
            // Points too close to the previous one are not kept.
            if (dist > 0.007) {
                marker!!.tag = marker.id
                marker.title = markerOptions.position.toString()
                lineModel.markerPoints.add(marker)
            }
        }

        // The polyline is rebuilt on each tap and needs at least two markers.
        if (lineModel.polyline != null) {
            lineModel.polyline!!.remove()
        }

        for (i in 0 until lineModel.markerPoints.size) {
            points.add(lineModel.markerPoints[i].position)
        }

        if (lineModel.markerPoints.size >= 2) {
            val polylineOptions = PolylineOptions().addAll(points).color(drawcolorCode).zIndex(50f).width(lineModel.lineWidth)
            lineModel.polyline = mMap!!.addPolyline(polylineOptions)
        }
        // All lines of the pass are joined into one list for the total.
        var allPoints = ArrayList<LatLng>()
        for (i in 0 until allLineModels.size) {
            for (j in 0 until allLineModels.get(i).markerPoints.size) {
                allPoints.add(allLineModels[i].markerPoints[j].position)
            }
        }
        val distance = Utils.getLineDistance(allPoints, prefrence.measureTypeDistance()!!.toInt())
        setCalculation(distance)
        setTotalCalculation(distance)
        textAsBitmap(distance)
    }

    /**
     * Area counterpart of addLine. It adds an edge label between the previous and the new point
     * and records the tap's icon with mode 1. drawNewArea then places the marker and redraws the
     * polygon.
     */
    private fun addArea(latLng: LatLng) {
        isDistanceEnable = prefrence.showDistance
        try {
            if (allLineModel != null) {
                var markerOptions = MarkerOptions()
                markerOptions.position(latLng).zIndex(50f)
                markerOptions.anchor(0.5f, 0.5f)
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icdot))
                markerOptions.title(latLng.toString())
                var dist = 0.0
                var lastModelIndex = allLineModels.size - 1
                var listSize = 0
                if (lastModelIndex >= 0) {
                    listSize = allLineModels[lastModelIndex].markerPoints.size
                }
                if (lastModelIndex >= 0 && listSize > 0) {
                    var points = ArrayList<LatLng>()

                    var lati = allLineModels[lastModelIndex].markerPoints[allLineModels[lastModelIndex].markerPoints.size - 1].position.latitude
                    var longi = allLineModels[lastModelIndex].markerPoints[allLineModels[lastModelIndex].markerPoints.size - 1].position.longitude
                    dist = calculationByDistance(LatLng(lati, longi), LatLng(latLng.latitude, latLng.longitude))
                    points.add(LatLng(lati, longi))
                    points.add(latLng)
                    var latSum = lati + latLng.latitude
                    var lngSum = longi + latLng.longitude
                    var midPoint = LatLng(latSum / 2, lngSum / 2)

                    val distance = Utils.getAreaLineDistance(points, prefrence.measureTypeArea()!!.toInt())
                    // Turn the label so it lies along the segment.
                    var bearing: Float = SphericalUtil.computeHeading(points[0], points[1]).toFloat()
                    if (bearing < 0f) {
                        bearing = 90 + bearing

                    } else {
                        bearing -= 90
                    }
                    if (isDistanceEnable) {
                        var marker = mMap!!.addMarker(MarkerOptions().position(midPoint).flat(true).rotation(bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance))))
                        if (distance?.trim { it <= ' ' }!!.isNotEmpty()) {
                            marker!!.title = distance
                        } else {
                            marker!!.title = ""
                        }
                        allLineModel!!.distMarkerList.add(marker)
                        // On the third tap a second label is made at the same spot, and
                        // drawNewArea moves the last label to the closing edge. With four points
                        // p0..p3, the labels end up on p0-p1, p1-p2, p2-p3 and p3-p0.
                        if (listSize == 2) {
                            marker = mMap!!.addMarker(MarkerOptions().position(midPoint).flat(true).rotation(bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance))))
                            allLineModel!!.distMarkerList.add(marker!!)
                        }
                    } else {
                        var marker = mMap!!.addMarker(MarkerOptions().position(midPoint).flat(true).visible(false).rotation(bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance))))
                        if (distance?.trim { it <= ' ' }!!.isNotEmpty()) {
                            marker!!.title = distance
                        } else {
                            marker!!.title = ""
                        }
                        allLineModel!!.distMarkerList.add(marker)
                    }
                }

                var markerShapeModel = MarkerShapeModel()
                // As in addLine, the area stores the tapped point itself.
                markerShapeModel.lati = latLng.latitude
                markerShapeModel.longi = latLng.longitude
                markerShapeModel.image = R.drawable.icdot
                markerShapeModel.imageName = "icdot"
                markerShapeModel.mapShape = 1

                allLineModel!!.markerShapModel.add(markerShapeModel)
                if (isNewLine) {
                    drawNewArea(allLineModel!!, markerOptions, dist)
                    allLineModels.add(allLineModel!!)
                    midLineModels.add(allLineModel!!)
                    isNewLine = false

                } else {
                    var lastModelIndex = allLineModels.size - 1
                    var lastModel = allLineModels[lastModelIndex]
                    drawNewArea(lastModel, markerOptions, dist)
                }
            } else {
                var markerShapeModel = MarkerShapeModel()
                markerShapeModel.lati = latLng.latitude
                markerShapeModel.longi = latLng.longitude
                markerShapeModel.image = R.drawable.icdot
                markerShapeModel.imageName = "icdot"
                markerShapeModel.mapShape = 1

                allLineModel!!.markerShapModel.add(markerShapeModel)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds the marker when the area is new or the point is more than 7 m from the last one, the
     * same rule as for lines. It rebuilds the polygon from all markers once there are two, and
     * relabels the closing edge and, from four points on, the newest edge. Finally it shows the
     * total area of all current areas.
     */
    private fun drawNewArea(
        allLineModel: AllLineModel,
        markerOptions: MarkerOptions,
        distance: Double
    ) {
        if (isNewLine) {
            allLineModel.markerPoints.clear()
            allLineModel.distMarkerList.clear()
            mMap!!.addMarker(markerOptions.draggable(true)).also { marker ->
                marker!!.tag = marker.id
                marker.title = markerOptions.position.toString()
                allLineModel.markerPoints.add(marker)
            }
        } else {
            if (distance > 0.007) {
                mMap!!.addMarker(markerOptions.draggable(true)).also { marker ->
                    marker!!.tag = marker.id
                    marker.title = markerOptions.position.toString()
                    allLineModel.markerPoints.add(marker)
                }
            }
        }
        if (allLineModel.polygon != null)
            allLineModel.polygon!!.remove()
        val listLatLng = ArrayList<LatLng>()

        run {
            var i = 0
            val size = allLineModel.markerPoints.size
            while (i < size) {
                listLatLng.add(allLineModel.markerPoints[i].position)
                i++
            }
        }

        // With two markers the polygon collapses onto a single edge.
        if (allLineModel.markerPoints.size >= 2) {
            val polygonOptions = PolygonOptions()
                .addAll(listLatLng)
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
            allLineModel.polygon = mMap!!.addPolygon(polygonOptions)
        }

        var distanceString: String

        // Three points: the last label moves to the closing edge between the last and the first
        // marker of allLineModels[0], sitting at its midpoint and turned along it.
        if (allLineModel.markerPoints.size == 3) {
            val closingEdge = ArrayList<LatLng>()
            val latB = allLineModels[0].markerPoints[0].position.latitude
            val lngB = allLineModels[0].markerPoints[0].position.longitude
            val latA = allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1].position.latitude
            val lngA = allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1].position.longitude

            calculationByDistance(LatLng(latA, lngA), LatLng(latB, lngB))

            closingEdge.add(LatLng(latA, lngA))
            closingEdge.add(LatLng(latB, lngB))

            val centerLat = (latA + latB) / 2
            val centerLon = (lngA + lngB) / 2
            val center = LatLng(centerLat, centerLon)

            val distance =
                Utils.getAreaLineDistance(closingEdge, prefrence.measureTypeArea()!!.toInt())
            setCalculation(distance)

            val heading = SphericalUtil.computeHeading(closingEdge[0], closingEdge[1]).toFloat()

            val newHeading = if (heading < 0) {
                heading + 90
            } else
                heading - 90

            val closingLabel = allLineModel.distMarkerList[allLineModel.distMarkerList.size - 1]!!
            closingLabel.position = center
            closingLabel.rotation = newHeading
            val closingLabelBitmap = textAsBitmap(distance)!!
            closingLabel.setIcon(BitmapDescriptorFactory.fromBitmap(closingLabelBitmap))
            distanceString = distance
            if (distanceString.trim { it <= ' ' }.isNotEmpty()) {
                closingLabel.title = distanceString
            } else {
                closingLabel.title = ""
            }
            allLineModel.distMarkerList[allLineModel.distMarkerList.size - 1] = closingLabel


        } else if (allLineModel.markerPoints.size > 3) {
            // Four or more points: the last label goes to the closing edge, and the label before
            // it goes to the edge just added.
            val closingEdge = ArrayList<LatLng>()
            val latB = allLineModels[0].markerPoints[0].position.latitude
            val lngB = allLineModels[0].markerPoints[0].position.longitude
            val latA = allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1].position.latitude
            val lngA = allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1].position.longitude

            calculationByDistance(LatLng(latA, lngA), LatLng(latB, lngB))

            closingEdge.add(LatLng(latA, lngA))
            closingEdge.add(LatLng(latB, lngB))

            val centerLat = (latA + latB) / 2
            val centerLon = (lngA + lngB) / 2
            val center = LatLng(centerLat, centerLon)

            val distance =
                Utils.getAreaLineDistance(closingEdge, prefrence.measureTypeArea()!!.toInt())
            setCalculation(distance)

            val heading = SphericalUtil.computeHeading(closingEdge[0], closingEdge[1]).toFloat()

            val newHeading = if (heading < 0) {
                heading + 90
            } else
                heading - 90

            val closingLabel = allLineModel.distMarkerList[allLineModel.distMarkerList.size - 1]!!
            closingLabel.position = center
            closingLabel.rotation = newHeading
            val closingLabelBitmap = textAsBitmap(distance)!!
            closingLabel.setIcon(BitmapDescriptorFactory.fromBitmap(closingLabelBitmap))
            distanceString = distance
            if (distanceString.trim { it <= ' ' }.isNotEmpty()) {
                closingLabel.title = distanceString
            } else {
                closingLabel.title = ""
            }
            allLineModel.distMarkerList[allLineModel.distMarkerList.size - 1] = closingLabel

            val lastEdge = ArrayList<LatLng>()
            val lastLat =
                allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1].position.latitude
            val lastLng =
                allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1].position.longitude
            val prevLat =
                allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 2].position.latitude
            val prevLng =
                allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 2].position.longitude

            calculationByDistance(LatLng(prevLat, prevLng), LatLng(lastLat, lastLng))

            lastEdge.add(LatLng(lastLat, lastLng))
            lastEdge.add(LatLng(prevLat, prevLng))

            val lastEdgeCenterLat = (lastLat + prevLat) / 2
            val lastEdgeCenterLon = (lastLng + prevLng) / 2
            val lastEdgeCenter = LatLng(lastEdgeCenterLat, lastEdgeCenterLon)

            val lastEdgeDistance =
                Utils.getAreaLineDistance(lastEdge, prefrence.measureTypeArea()!!.toInt())
            setCalculation(distance)

            val lastEdgeHeading = SphericalUtil.computeHeading(lastEdge[0], lastEdge[1]).toFloat()

            val lastEdgeNewHeading = if (lastEdgeHeading < 0) {
                lastEdgeHeading + 90
            } else
                lastEdgeHeading - 90

            val lastEdgeLabel = allLineModel.distMarkerList[allLineModel.distMarkerList.size - 2]!!
            lastEdgeLabel.position = lastEdgeCenter
            lastEdgeLabel.rotation = lastEdgeNewHeading
            val lastEdgeLabelBitmap = textAsBitmap(lastEdgeDistance)!!
            lastEdgeLabel.setIcon(BitmapDescriptorFactory.fromBitmap(lastEdgeLabelBitmap))
            distanceString = lastEdgeDistance
            if (distanceString.trim { it <= ' ' }.isNotEmpty()) {
                lastEdgeLabel.title = distanceString
            } else {
                lastEdgeLabel.title = ""
            }


            allLineModel.distMarkerList[allLineModel.distMarkerList.size - 2] = lastEdgeLabel
        }

        var latlngList = ArrayList<LatLng>()
        var i = 0
        val modelCount = allLineModels.size
        while (i < modelCount) {
            var j = 0
            val listSize = allLineModels[i].markerPoints.size
            while (j < listSize) {
                latlngList.add(allLineModels[i].markerPoints[j].position)
                j++
            }
            i++
        }
        // The total needs a stored area unit.
        if (prefrence.measureTypeArea()!!.length > 0) {
            val distance = Utils.measureArea(
                requireContext(),
                latlngList,
                prefrence.measureTypeArea()!!.toInt()
            )!!
            setCalculation(distance)
            setTotalCalculation(distance)
        }
    }


    /*Convert latlang to dist*/

    private fun calculationByDistance(StartP: LatLng, EndP: LatLng): Double {
        // Haversine distance in kilometres on a sphere of radius 6371 km; 0.0001° of latitude
        // gives about 0.0111 km.
        val lat1 = StartP.latitude
        val lat2 = EndP.latitude
        val lon1 = StartP.longitude
        val lon2 = EndP.longitude
        val Radius = 6371 // radius of earth in Km
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = (sin(dLat / 2) * sin(dLat / 2)
                + (cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2))
                * sin(dLon / 2) * sin(dLon / 2)))
        val c = 2 * asin(Math.sqrt(a))
        val valueResult = Radius * c
        val km = valueResult / 1
        val newFormat = DecimalFormat("####")
        val kmInDec = Integer.valueOf(newFormat.format(km))
        val meter = valueResult % 1000
        val meterInDec = Integer.valueOf(newFormat.format(meter))
        return valueResult
    }

    /**
     * Marker taps open the icon sheet for points of measured shapes, and always return true, which
     * stops the default info window and camera move. Mode 3 checks the shape records of
     * allLineModels and mode 1 those of midLineModels. In other modes any midLineModels point
     * opens the sheet once shapeTypes has an entry.
     */
    override fun onMarkerClick(marker: Marker): Boolean {

        val lat = marker.position.latitude
        val lng = marker.position.longitude
        try {
            if (mapShape == 3) {
                if (allLineModels.isNotEmpty()) {
                    for (k in allLineModels.indices) {
                        for (l in allLineModels[k].markerPoints.indices) {
                            val index =
                                allLineModels[k].markerPoints.indexOf(marker)
                            // A record with mapShape 0 reopens the coordinate marker's info window
                            // instead.
                            if (allLineModels[k].markerShapModel[l].mapShape == 0) {
                                if (markerlatitude != null) {
                                    markerlatitude!!.showInfoWindow()
                                }
                            }
                            if (allLineModels[k].markerShapModel[l].mapShape == 3) {
                                isLineMarkerDrag = true
                                if (index > -1) {
                                    shapeBottomSheet(marker, lat, lng, index)
                                    break
                                }
                            }
                        }
                    }
                }
            } else if (mapShape == 1) {
                if (midLineModels.size > 0) {

                    for (k in midLineModels.indices) {
                        for (l in midLineModels[k].markerPoints.indices) {
                            val index =
                                midLineModels[k].markerPoints.indexOf(marker)
                            if (midLineModels[k].markerShapModel.get(l).mapShape == 0) {
                                if (markerlatitude != null) {
                                    markerlatitude!!.showInfoWindow()
                                }
                            } else if (midLineModels[k].markerShapModel.get(l).mapShape == 1) {
                                isLineMarkerDrag = true
                                if (index > -1) {
                                    shapeBottomSheet(marker, lat, lng, index)
                                    break
                                }
                            }
                        }
                    }
                }
            } else {
                if (midLineModels.size > 0) {

                    for (k in midLineModels.indices) {
                        for (l in midLineModels[k].markerPoints.indices) {
                            Log.d("markerPoints","size :  "+ midLineModels[k].markerPoints.size)
                            midLineModels[k].markerShapModel.get(l).mapShape
                            val index =
                                midLineModels[k].markerPoints.indexOf(marker)

                            if (shapeTypes.contains("Distance")) {
                                if (index > -1) {
                                    shapeBottomSheet(marker, lat, lng, index)
                                    break
                                }
                            } else if (shapeTypes.contains("Area")) {
                                if (index > -1) {
                                    shapeBottomSheet(marker, lat, lng, index)
                                    break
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
     * Asks for confirmation, then finds the stored marker with the same tag in midLineModels,
     * removes it from the map and rebuilds its shape; only the first match is removed.
     */
    private fun deleteMarker(deleteMarker: Marker, markerShape: Int, markerIdex: Int) {

        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setTitle(getString(R.string.removePin))
        alertDialog.setMessage(getString(R.string.removePinMsg))
        alertDialog.setPositiveButton(R.string.ok) { dialogInterface, _ ->
            if (mapCurrentShape == null) {
                return@setPositiveButton
            }
            var isDelete = false

            if (midLineModels.size > 0) {
                for (lineIndex in midLineModels.indices) {
                    for (pointIndex in midLineModels[lineIndex].markerPoints.indices) {
                        if (midLineModels[lineIndex].markerPoints[pointIndex].tag.equals(
                                deleteMarker.tag
                            )
                        ) {
                            deleteMarker.remove()
                            updateLineShape(lineIndex, pointIndex)
                            isDelete = true
                            break
                        }
                    }
                    if (isDelete) {
                        break
                    }
                }
            }
        }

        alertDialog.setNegativeButton(R.string.cancel, null)
        val alert = alertDialog.create()
        alert.show()
    }

    /**
     * Rebuilds a shape after one marker is removed. All its labels are dropped, the marker leaves
     * markerPoints, and the remaining points are written as consecutive pairs, so A, B, C become
     * A, B, B, C. With at least one pair, the polyline and polygon take these points and the
     * labels are rebuilt; the polygon is closed back to its first point when there are more than
     * two entries. Otherwise both overlays are removed and the value resets to 0.0.
     */
    private fun updateLineShape(linePosition: Int, markerPosition: Int) {

        val line = midLineModels.getOrNull(linePosition) ?: return
        for (label in line.distMarkerList) {
            label.remove()
        }
        line.distMarkerList.clear()

        val markerToDelete = line.markerPoints.getOrNull(markerPosition) ?: return
        line.markerPoints.removeAt(markerPosition)

        val originalPolylinePoints = line.markerPoints.map { it.position }

        val updatedDeletePoints = arrayListOf<LatLng>()
        val deletingPoint = markerToDelete.position

        line.markerPoints.forEachIndexed { index, currentMarker ->
            if (index > 0) {
                val previousMarker = line.markerPoints[index - 1]
                // A pair is left out when either of its markers still sits at the deleted
                // position.
                if (previousMarker.position != deletingPoint && currentMarker.position != deletingPoint) {
                    updatedDeletePoints.add(previousMarker.position)
                    updatedDeletePoints.add(currentMarker.position)
                }
            }
        }

        if (updatedDeletePoints.size >= 2) {
            line.polyline?.apply {
                points = updatedDeletePoints
                updateDistanceMarkers(linePosition)
                setCalculation(Utils.getLineDistance(updatedDeletePoints,prefrence?.measureTypeDistance()?.toInt() ?: 0))

            }
        } else {
            line.polyline?.remove()
            line.polyline = null
        }

        // ---- Polygon update ----
        if (updatedDeletePoints.size >= 2) {
            val polygonPoints = if (updatedDeletePoints.size > 2) {
                updatedDeletePoints + updatedDeletePoints.first()
            } else {
                updatedDeletePoints
            }
            line.polygon?.apply {
                points = polygonPoints
                updateDistanceMarkers(linePosition)
                setCalculation(Utils.getAreaLineDistance(polygonPoints,prefrence?.measureTypeArea()?.toInt() ?: 0))

            }
        } else {
            line.polygon?.remove()
            line.polygon = null
            setCalculation("0.0")
        }
    }

    // Helper function to update distance markers for a line
    private fun updateDistanceMarkers(linePosition: Int) {
        // Removes and recreates the labels of one midLineModels entry: one per consecutive pair
        // and, from three points on, one for the closing edge. Labels are created only while
        // distances are shown, and lengths use the line unit, with 0 when none is stored.
        val line = midLineModels.getOrNull(linePosition) ?: return
        val size = line.markerPoints.size

        // Remove existing markers
        line.distMarkerList.forEach { it.remove() }
        line.distMarkerList.clear()

        if (size < 2) return

        // Consecutive points
        for (i in 0 until size - 1) {
            val start = line.markerPoints[i].position
            val end = line.markerPoints[i + 1].position
            val midLatLng = LatLng(
                (start.latitude + end.latitude) / 2.0,
                (start.longitude + end.longitude) / 2.0
            )
            val distance = Utils.getLineDistance(listOf(start, end), prefrence?.measureTypeDistance()?.toInt() ?: 0)
            val rotation = SphericalUtil.computeHeading(start, end).toFloat()
            val adjustedRotation = if (rotation < 0) rotation + 90 else rotation - 90
            if (isDistanceEnable) {
                line.distMarkerList.add(addDistanceMarker(midLatLng, distance, adjustedRotation))
                    }
        }

        // Closing segment
        if (size > 2) {
            val lastPos = line.markerPoints.last().position
            val firstPos = line.markerPoints.first().position
            val closeMidLatLng = LatLng(
                (lastPos.latitude + firstPos.latitude) / 2.0,
                (lastPos.longitude + firstPos.longitude) / 2.0
            )
            val closeDistance = Utils.getLineDistance(listOf(lastPos, firstPos), prefrence?.measureTypeDistance()?.toInt() ?: 0)
            val rotation = SphericalUtil.computeHeading(lastPos, firstPos).toFloat()
            val adjustedRotation = if (rotation < 0) rotation + 90 else rotation - 90

            if (isDistanceEnable) {
                line.distMarkerList.add(addDistanceMarker(closeMidLatLng, closeDistance, adjustedRotation))
            }
        }
    }



    /**
     * Adds a centred, rotated text label whose title is the distance string.
     */
    private fun addDistanceMarker(position: LatLng, distance: String, rotation: Float): Marker {
        return mMap!!.addMarker(
            MarkerOptions()
                .position(position)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance)!!))
                .rotation(rotation)
                .title(distance)
        )!!
    }

    /**
     * Starts tracking. The flags and the running preference are set, the service is started (as a
     * foreground service on API 26 and later) and, when bound, told to track on this map. Tracking
     * is started at most once while running is true.
     */
    fun startRecording() {
        listRoute = ArrayList()
        isStart = true
        isStop = false
        prefrence.setRunning(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireContext().startForegroundService(Intent(requireContext(), GpsService::class.java))
        } else {
            requireContext().startService(Intent(requireContext(), GpsService::class.java))
        }
        // Before the service is bound, registerMySerice sets the callbacks once it connects.
        myService?.setCallbacks(this)

        // If the service is not bound yet, startTracking is not called here.
        if (!running) {
            running = true
            if (mMap != null && myService != null) {
                myService!!.startTracking(requireContext(), mMap)
            }
        }
    }


    /**
     * Freehand hint dialog, closed only by its button.
     */
    private fun freehandDialog() {
        val dialog = Dialog(requireContext())
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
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
     * Formats a latitude as a hemisphere word followed by degrees, minutes and seconds; -33.25
     * gives the south string, then 33°15'0" and a trailing space. Returns null when formatting
     * fails.
     */
    private fun convertLatitudetoDegree(latitude: Double): String? {
        try {
            val sb = StringBuilder()
            if (latitude < 0) {
                sb.append(
                    resources.getString(R.string.south)
                )
            } else {
                sb.append(
                    resources.getString(R.string.north)
                )
            }
            // FORMAT_SECONDS produces "DD:MM:SS.sssss", which is split on ':' into three parts.
            val latitudeDegrees = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS)
            val latitudeSplit: Array<String> =
                latitudeDegrees.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            sb.append(latitudeSplit[0])
            sb.append("°")
            sb.append(latitudeSplit[1])
            sb.append("'")
            sb.append(latitudeSplit[2])
            sb.append("\"")
            sb.append(" ")
            return sb.toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Longitude counterpart using east and west, without the trailing space.
     */
    private fun convertlongitudeToDegree(longitude: Double): String? {
        try {
            val sb = StringBuilder()
            if (longitude < 0) {
                sb.append(
                    resources.getString(R.string.west)
                )
            } else {
                sb.append(
                    resources.getString(R.string.east)
                )
            }
            val longitudeDegrees = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS)
            val longitudeSplit: Array<String> =
                longitudeDegrees.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            sb.append(longitudeSplit[0])
            sb.append("°")
            sb.append(longitudeSplit[1])
            sb.append("'")
            sb.append(longitudeSplit[2])
            sb.append("\"")
            return sb.toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }



    /**
     * Hint shown on an idle map tap while the mode card is closed.
     */
    fun dialogGeoFence() {
        val dialog = Dialog(requireContext(), R.style.CustomBottomSheetDialogTheme)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_geofence)
        dialog.findViewById<Button>(R.id.txtDialog_ok).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * In modes 1 and 3, replaces the marker icon with a 500 px wide label and opens its info
     * window. The label shows the coordinates, or the erase hint, in white on the primary colour
     * with 16 dp text scaled by screen density. Other modes leave the marker unchanged.
     */
    fun getTextImg(marker: Marker, lat: Double, lng: Double, isErase: Boolean) {
        try {
            if (mapShape == 1 || mapShape == 3) {
                val paint = TextPaint(TextPaint.LINEAR_TEXT_FLAG or TextPaint.ANTI_ALIAS_FLAG)
                paint.style = Paint.Style.FILL
                paint.color = requireContext().resources.getColor(R.color.white)
                val scale: Float = resources.displayMetrics.density
                paint.textSize = (16 * scale)
                // Coordinates are printed with at least two integer digits and six decimals, so
                // 7.5 becomes "07.500000".
                val finalText = if (isErase) {
                    "Drag above Area to remove Area"
                } else {
                    """
                     Lat: ${DecimalFormat("00.000000").format(lat)}
                     Long: ${DecimalFormat("00.000000").format(lng)}
                        """.trimIndent()
                }

                val staticLayout = StaticLayout(
                    finalText, paint, 500, Layout.Alignment.ALIGN_CENTER, 1.0f, 5.0f, true
                )

                bitmap = null
                bitmap = Bitmap.createBitmap(
                    500,
                    staticLayout.height, Bitmap.Config.ARGB_4444
                )
                val canvas = Canvas(bitmap!!)
                val rectPaint = Paint(Paint.LINEAR_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
                rectPaint.style = Paint.Style.FILL
                rectPaint.color = requireContext().resources.getColor(R.color.colorPrimary)
                canvas.drawPaint(rectPaint)
                canvas.save()
                canvas.translate(0f, 0f)
                staticLayout.draw(canvas)
                canvas.restore()
                val descriptor = BitmapDescriptorFactory.fromBitmap(bitmap!!)
                val newMarkerOptions = MarkerOptions()
                    .position(LatLng(lat, lng))
                marker.setIcon(descriptor)
                marker.setTitle(finalText)
                marker.isVisible = true
                marker.showInfoWindow()// Show updated info window
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //stops recording, the service and unbinds from it
    private fun stopRecording() {
        // The flags and the running preference are reset first. Then the service is stopped, its
        // callbacks dropped and the binding released; any exception is only printed.
        try {
            recordingFlag = false
            binding!!.fab.visibility = View.VISIBLE
            listRoute.clear()
            isStart = false
            isStop = true
            running = false
            prefrence.setRunning(false)
            latLngArrayList = ArrayList()
            myService!!.stopSelf()
            myService!!.setCallbacks(null)
            requireContext().stopService(Intent(requireContext(), GpsService::class.java))
            if (bound) {
                requireContext().unbindService(serviceConnection)
                bound = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Index fields go back to -1, meaning no line or marker is selected; lineName restarts with
     * the single default entry "Fence". The shapes are taken off the map and out of the save list.
     */
    fun clearScreen() {
        try {
            markerlatitude = null

            listLine.clear()
            allLineModels.clear()
            midLineModels.clear()
            saveLineModels.clear()
            mMap?.clear()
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
            isPenAdded = false
            isEraseAdded = false
            mapShape = 0
            pos = 0
            lineName.clear()
            lineName.add("Fence")
            savemaker = ""
            totalLine()
            totalDistance()
            // Tracking stops last, after the lists and the map have been cleared.
            stopRecording()

        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * ServiceCallbacks entry that writes one point record through DatabaseHelper; the save dialog
     * also calls it.
     */
    override fun savePointRecord(pointId: String, lineIndex: Int, points: String?, iconName: String, isDistance: String, mapShape: Int, color: String): Boolean {
        return databaseHelper!!.savePointRecord(pointId, lineIndex, points, iconName, isDistance, mapShape, color)
    }

    /**
     * Writes the header record that names the drawing and links its point records through pointId.
     */
    private fun saveRecord(pointId: String, fileName: String, date: String, mapSnapShot: String, groupId: String): Boolean {
        return databaseHelper!!.saveRecord(pointId, fileName, date, mapSnapShot, groupId)
    }

    // A drawing not yet started gets its record id here; the modes keep it once isInsert is set.
    private fun insertNewRecord() {
        if (!isInsert) {
            pointId = (System.currentTimeMillis() / 1000).toString()
        }
    }

    /**
     * Shows the check icon on the selected kind's button and the empty icon on the other.
     */
    private fun updateUIForSelection() {
        val check =
            ContextCompat.getDrawable(requireContext(), R.drawable.icradio_check)
        val uncheck =
            ContextCompat.getDrawable(requireContext(), R.drawable.icradio_uncheck)
        binding!!.fabDistance.setCompoundDrawablesWithIntrinsicBounds(
            if (isDistanceSelected) check else uncheck, null, null, null
        )
        binding!!.fabArea.setCompoundDrawablesWithIntrinsicBounds(
            if (isAreaSelected) check else uncheck, null, null, null
        )
    }

    /**
     * Full-screen login sheet. Skip closes it, Google sign-in starts the sign-in activity with
     * Req_Code, and Apple sign-in goes through Firebase. The terms text gets two clickable links
     * in white bold.
     */
    private fun showLoginDialog() {
        loginDialog = Dialog(requireContext(), R.style.CustomFullScreenTheme)
        val window = loginDialog.window
        window!!.attributes.windowAnimations = R.style.DialogSlideUpAnimation

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loginDialog.setContentView(R.layout.fragment_login)

        val btnSkip = loginDialog.findViewById<AppCompatButton>(R.id.btnSkip)
        val btnGoogleLogin = loginDialog.findViewById<AppCompatButton>(R.id.btnGoogleLogin)
        val btnAppleLogin = loginDialog.findViewById<AppCompatButton>(R.id.btnAppleLogin)
        val txtTermsCondition=loginDialog.findViewById<TextView>(R.id.txtAcceptTermsConditions)

        btnSkip.setOnClickListener {
            loginDialog.dismiss()
        }

        //Google Login: gso asks for the ID token and the e-mail
        googleSignInClient= GoogleSignIn.getClient(requireContext(), gso)

        firebaseAuth= FirebaseAuth.getInstance()
        if (firebaseAuth.currentUser !=null){
            loginDialog.dismiss()
        }

        val ss= SpannableString(getString(R.string.txt_accept_terms_condition))
        // Each link covers the first occurrence of its phrase in the string resource, so the
        // resource must contain both phrases.
        val startIndexTerms: Int = ss.indexOf("Terms & Condition")
        val endIndexTerms = startIndexTerms + "Terms & Condition".length
        val startIndexPrivacy: Int = ss.indexOf("Privacy Policy")
        val endIndexPrivacy = startIndexPrivacy + "Privacy Policy".length

        // Both links open WebviewActivity with the same link resource; only the title differs.
        val termsConditionClickableLink = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent =  Intent(requireContext(), WebviewActivity::class.java)
                intent.putExtra(Constant.WEB_LINK,resources.getString(R.string.privacy_policy_link))
                intent.putExtra(Constant.WEB_TITLE,"Terms & Conditions")
                startActivity(intent)
            }
        }

        val privacyPolicyClickableLink = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent =  Intent(requireContext(), WebviewActivity::class.java)
                intent.putExtra(Constant.WEB_LINK,resources.getString(R.string.privacy_policy_link))
                intent.putExtra(Constant.WEB_TITLE,"Privacy Policy")
                startActivity(intent)
            }
        }

        ss.setSpan(termsConditionClickableLink, startIndexTerms, endIndexTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(privacyPolicyClickableLink, startIndexPrivacy, endIndexPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val white = ContextCompat.getColor(requireContext(), R.color.white)
        val fcsTerms = ForegroundColorSpan(white)
        val fcsPrivacy = ForegroundColorSpan(white)
        ss.setSpan(fcsTerms, startIndexTerms, endIndexTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(fcsPrivacy, startIndexPrivacy, endIndexPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        /*Bold*/
        ss.setSpan(StyleSpan(Typeface.BOLD), startIndexTerms, endIndexTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(StyleSpan(Typeface.BOLD), startIndexPrivacy, endIndexPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod makes the ClickableSpans respond to taps.
        txtTermsCondition.setMovementMethod(LinkMovementMethod.getInstance())
        txtTermsCondition.setText(ss, TextView.BufferType.SPANNABLE)
        txtTermsCondition.setSelected(true)

        // The result comes back in onActivityResult under Req_Code.
        btnGoogleLogin.setOnClickListener {
            startActivityForResult(googleSignInClient.getSignInIntent(), Req_Code)
        }

        // Sign-in with Apple goes through Firebase's provider flow; its result is not kept.
        btnAppleLogin.setOnClickListener {
            val pendingResultTask = firebaseAuth.pendingAuthResult
            if (pendingResultTask != null) {
                pendingResultTask.addOnSuccessListener { authResult -> authResult.user }
            } else {
                firebaseAuth.startActivityForSignInWithProvider(requireActivity(),
                    OAuthProvider.newBuilder("apple.com").build()).addOnSuccessListener { }
            }
            Toast.makeText(requireContext(),"clicked...",Toast.LENGTH_SHORT).show()
        }

        loginDialog.setCancelable(false)
        loginDialog.show()
    }

    // Distance labels follow the show-distance setting.
    private fun updateMarkersVisibility() {
        for (model in saveLineModels) {
            for (marker in model.distMarkerList) {
                marker.isVisible = isDistanceEnable
            }
        }
    }

    /**
     * Redraws a freehand line. When the list has points, the whole map is wiped, the erase and pen
     * states are reset, and listLineTemp is drawn 15 px wide in the current colour. The length is
     * then shown if a unit is stored.
     */
    fun drawLines(listLineTemp: ArrayList<LatLng>, lineMode: String) {

        if (listLineTemp.size > 0) {

            if (mMap != null) {
                // clear also removes markers and polygons drawn by this fragment.
                mMap!!.clear()
                isEraseTools = false
                isEraseAdded = false
                isPenAdded = false

            }

            if (lineMode == "Add") {
                for (i in 0 until listLineTemp.size) {
                    val options: PolylineOptions =
                        PolylineOptions().addAll(listLineTemp)
                    polylines.add(mMap!!.addPolyline(options))
                    polylines[i].color = drawcolorCode
                    polylines[i].width = 15f
                    polylines[i].isGeodesic = true

                }
            }
        }

        if (prefrence.measureTypeDistance()!!.isNotEmpty()) {
            setCalculation(
                Utils.getLineDistance(
                    listLineTemp,
                    prefrence.measureTypeDistance()!!.toInt()
                )
            )
        }

    }

    /**
     * Redraws the freehand area in "Add" mode. A draggable start dot is placed once and the
     * previous polygon is removed. The new polygon is drawn with a 10 px stroke and a
     * half-transparent fill, and its area is shown.
     */
    fun drawArea(listAreaTemp: ArrayList<LatLng>, areaMode: String) {
        try {

            if (mMap != null && areaMode == "Add") {
                // Add the starting marker the first time an area is drawn
                if (singleMarker == null) {
                    if (!listAreaTemp.isEmpty()) {
                        val latLng = listAreaTemp[0]
                        singleMarker = mMap!!.addMarker(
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
                val polygon = mMap!!.addPolygon(options)
                polygonList.add(polygon)

                if (prefrence.measureTypeArea()!!.isNotEmpty()) {
                    setCalculation(
                        Utils.measureArea(
                            requireContext(),
                            listAreaTemp,
                            prefrence.measureTypeArea()!!.toInt()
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
     * The kind selection changes state only when the other kind was selected; the compass button
     * turns the map back to north.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.fabDistance -> {
                if (!isDistanceSelected) {
                    isDistanceSelected = true
                    isAreaSelected = false
                    data = "Distance"
                    mapCurrentShape = data
                    prefrence.setMapCurrentShape(mapCurrentShape)
                    updateUIForSelection()
                }
            }

            R.id.fabArea -> {
                if (!isAreaSelected) {
                    isAreaSelected = true
                    isDistanceSelected = false
                    data = "Area"
                    mapCurrentShape = data
                    prefrence.setMapCurrentShape(mapCurrentShape)
                    updateUIForSelection()
                }
            }

            R.id.imgCompass -> {
                resetMapBearing()
            }
        }
    }

    override fun onConnectionSuspended(i: Int) {
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    /**
     * Handles two results. A created group refreshes the save dialog's group spinner. A Google
     * sign-in result is turned into a Firebase credential; on success the profile fields are built
     * from the account and the profile path is queried by e-mail, and a failed Firebase sign-in
     * stores the user as logged out.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A new group was saved in CreateGroupActivity: the open save dialog lists it.
        if (requestCode == REQUEST_CODE_CREATE_GROUP && resultCode == Activity.RESULT_OK) {
            updateSpinner()
        } else if (requestCode == Req_Code) {
            // A cancelled sign-in leaves the login dialog as it was.
            try {
                // getResult throws ApiException when sign-in did not succeed; the catch at the end
                // prints it.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                val credential = GoogleAuthProvider.getCredential(account!!.idToken, null)
                firebaseAuth.signInWithCredential(credential).addOnCompleteListener {
                    if (it.isSuccessful) {
                        // "Ada Lovelace" gives Fname "Ada" and Lname "Lovelace".
                        val list = ("${account.displayName}").split(Regex(" "))
                        profileModel.setFname(list[0])
                        profileModel.setLname(list.getOrElse(1) { "" })
                        profileModel.setUser_id("${account.email}")
                        prefrence.setUserEmailId("${account.email}")
                        emailId = "${account.email}"
                        val hasMap: HashMap<String, Any> = HashMap()
                        hasMap["Fname"] = profileModel.getFname()
                        hasMap["Lname"] = profileModel.getLname()
                        hasMap["user_id"] = profileModel.getUser_id()
                        // An existing profile with this e-mail logs in; otherwise one is added.
                        db.orderByChild("user_id").equalTo(emailId)
                            .addListenerForSingleValueEvent(UserExistenceListener(this, hasMap))
                    } else {
                        prefrence.setUserLoggedin(false)
                    }
                }
            } catch (e: ApiException) {
                e.printStackTrace()
            }
        }
    }
}
