package geo.gpsfence.mapster.fragement

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.location.LocationManager
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import geo.gpsfence.mapster.adapter.MeasureTypeDialogAdapter
import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.databinding.FragmentHomeBinding
import geo.gpsfence.mapster.gps.GpsService
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.model.PointsRecords
import geo.gpsfence.mapster.model.ProfileModel
import geo.gpsfence.mapster.utils.AppProgressDialog
import geo.gpsfence.mapster.utils.Constant
import geo.gpsfence.mapster.utils.InfoWindowData
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.SessionManager
import java.util.ArrayList

class HomeFragment : Fragment(), GoogleMap.OnMapClickListener, OnMapReadyCallback,
    ServiceCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    LocationListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, View.OnClickListener {

    private lateinit var spinner: Spinner
    private lateinit var spnGroup: Spinner
    var spinPos = 0
    lateinit var prefrence: PrefManager
    private var points: ArrayList<LatLng>? = null
    private var isMediaPermissionGranted = false
    private lateinit var singleMarker: Marker
    private var isLocationPermissionGranted = false
    private lateinit var mGoogleApiClient: GoogleApiClient
    private lateinit var mLocationRequest: LocationRequest
    private lateinit var mMap: GoogleMap
    private var mapType = 0
    private var mapShape = 0
    private var isPenAdded = false
    private var isEraseTools = false
    private var isEraseAdded = false
    lateinit var markerName: Marker
    private lateinit var markerlatitude: Marker
    private var bound = false
    private var isMidLine = false
    private var isLineMarkerDrag = false
    private lateinit var myService: GpsService
    var binding: FragmentHomeBinding? = null
    lateinit var viewRoot: View
    lateinit var recShapeLayout: RecyclerView
    lateinit var measureTypeAdapter: MeasureTypeDialogAdapter
    private var isFabOpen = false
    private var isFabStop = false
    var markerShape = 0
    private var poiManual = false
    private var isLocationCalled = true
    var shapeTypes: MutableList<String> = ArrayList()
    private var allLineModel = AllLineModel()
    var allLineModels = ArrayList<AllLineModel>()
    var saveLineModels = ArrayList<AllLineModel>()
    var midLineModels = ArrayList<AllLineModel>()
    private var isNewLine = true
    private var isLineColorChanged = false
    /**
     * A value of -1 means that no line in the list is selected.
     */
    private var lineListIndex = -1
    var latLngArrayList = ArrayList<LatLng>()
    var latLngArraylistLine = ArrayList<LatLng>()
    var pointsModel = ArrayList<PointsRecords>()

    /**
     * A value of -1 means that no line marker is being dragged or edited.
     */
    private var lineMarkerIndex = -1
    private val listLine = arrayListOf<LatLng>()
    private var isStop = false
    private var isDistanceSelected = false
    private var isAreaSelected = false
    var mapCurrentShape: String? = ""
    private val polylines = arrayListOf<Polyline>()
    private val polygones = arrayListOf<Polygon>()
    /**
     * This holds the distance text received from the service, not a number. It starts as "0.00" so
     * it can be shown before the first broadcast.
     */
    var distance = "0.00"
    private var showDistance = true
    var locationManager: LocationManager? = null
    var listDistance = ArrayList<LatLng>()
    var listRoute = ArrayList<LatLng>()
    private var isStart = false
    private var recordingFlag = false
    var data = ""
    var selectspinPos = 0
    private var isMapClicked = false
    private var pos = 0
    private var info = InfoWindowData()
    private var bitmap: Bitmap? = null
    var savePoints = ""
    var savelat = ""
    var savelng = ""
    var savemaker = ""
    var date = ""
    var pointId = ""
    var markerShapeName = ""
    var groupId = ""
    private var groupName = ArrayList<String>()
    private var lineName = ArrayList<String>()
    private var AreaName = ArrayList<String>()
    private var totalDistance = ""
    private val polylineLists = arrayListOf<LatLng>()
    var sessionManager: SessionManager? = null
    private lateinit var firebaseAuth: FirebaseAuth
    lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var gso: GoogleSignInOptions
    lateinit var loginDialog: Dialog
    private lateinit var progressDialog: AppProgressDialog

    var isInsert = false

    val MY_PERMISSIONS_REQUEST_LOCATION = 99
    private var isFirstTime = true
    private var running = false
    private lateinit var databaseHelper: DatabaseHelper

    /**
     * The service reference is only usable after onServiceConnected has run. Until then, myService
     * is an uninitialised lateinit and bound stays false.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val mylocalBinder = service as GpsService.LocalBinder
            myService = mylocalBinder.getService()
            bound = true
            // Registration happens only once the binder is available, because it needs myService.
            registerMySerice()
        }

        // Only the flag is reset on disconnect. myService keeps its last value, so callers should
        // check bound before using it.
        override fun onServiceDisconnected(arg0: ComponentName) {
            bound = false
        }
    }

    private var imgMapOptions: ImageView? = null
    val MY_PERMISSIONS_REQUEST_MEDIA = 111
    private var hasAlarmsAllow = false
    private val gpsLists = arrayListOf<LatLng>()
    private var checkdrawLine = false
    private var checkdrawarea = false
    private lateinit var drawnPolygon: Polygon
    private var drawcolor = ""
    private var drawcolorCode = 0
    var mapSnapShot = ""
    private var hasShownSaveDialog = false
    private var isDistanceEnable = true
    private val Req_Code = 123
    private var profileModel = ProfileModel()
    private var userId = ""
    private var emailId = ""

    // This variable hold Current Latitude and Longitude
    private var currentLatitude = 0.0
    private var currentLongitude = 0.0

    /**
     * Every instance opens this path in the realtime database as soon as the fragment object is
     * created, before any view exists.
     */
    private var db: DatabaseReference = FirebaseDatabase.getInstance().getReference("Android_GeoFence/Profiles")
    lateinit var saveDialog: Dialog
    private lateinit var imgHome: ImageView
    private lateinit var toolbar: Toolbar
    private var REQUEST_CODE_CREATE_GROUP = 777
    private var totalDistanceSave = ""
    private var selectedLineDistanceSave = ""
    private var isLineSelectedColorChange = false

    /**
     * This list is a read-only List view, so the fragment itself cannot add polygons to it.
     */
    private val polygonList: List<Polygon> = ArrayList()

    /**
     * Rebuilds the recording state from each broadcast: the running flag, the route so far and the
     * distance text all come from the intent, so the fragment holds no route of its own between
     * updates.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            running = intent.getBooleanExtra(Constant.IS_RUNNING, false)
            // The collected points are discarded on every broadcast, so nothing added to them
            // before a broadcast arrives survives it.
            points = arrayListOf()
            listRoute = ArrayList()

            // Both extras are force-cast or force-unwrapped, so a broadcast that lacks the route
            // list or the distance string throws here instead of being ignored.
            listRoute = intent.getSerializableExtra(Constant.LAT_LONG_LIST) as ArrayList<LatLng>
            distance = intent.getStringExtra(Constant.distance)!!
            // While a recording runs, the route is redrawn in the shape that is selected. Distance
            // sets mapShape to 4 and area sets it to 2. An empty route draws nothing, so the map
            // is left as it was until the first fix arrives.
            if (running) {
                if (isDistanceSelected()&&listRoute.size>0){
                    // The binding is force-unwrapped, so a broadcast that arrives after the view
                    // binding has been cleared throws.
                    binding!!.fab.visibility = View.GONE
                    binding!!.fabStop.visibility=View.VISIBLE
                    isFabOpen = false
                    mapShape = 4
                    recordingFlag = true
                    drawPath(listRoute)
                }

                // This check is separate from the distance check, so if both selections report
                // true, the area branch runs second and leaves mapShape at 2, and the path is
                // drawn twice.
                if (isAreaSelected() && listRoute.size > 0){
                    binding!!.fab.visibility = View.GONE
                    binding!!.fabStop.visibility=View.VISIBLE
                    isFabOpen = false
                    mapShape = 2
                    recordingFlag = true
                    drawPath(listRoute)
                }

            }

            // The fab buttons are switched whenever the service reports it is running, even with
            // an empty route or no shape selected. This way the stop control is available before
            // the first point is recorded. A broadcast with running false changes no views here.
            if (running) {
                binding!!.fab.visibility = View.GONE
                binding!!.fabStop.visibility=View.VISIBLE
                isFabOpen = false
            }
        }

    }

}
