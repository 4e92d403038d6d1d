package geo.gpsfence.mapster.fragement

import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import geo.gpsfence.mapster.adapter.MeasureTypeDialogAdapter
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.ProfileModel

/**
 * One fragment is the map, marker-drag, marker-click, view-click, location and Play services
 * connection listener, so every callback shares the fields below.
 */
class HomeFragment : Fragment(), GoogleMap.OnMapClickListener,
    OnMapReadyCallback,
    ServiceCallbacks, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMarkerDragListener,
    GoogleMap.OnMarkerClickListener, View.OnClickListener {
    /**
     * Starts false, so nothing is in area mode until a selection sets it.
     */
    var isAreaSelected = false
    var isDistanceSelected = false
    var isMidLine = false
    var isMediaPermissionGranted = false
    var isLocationPermissionGranted = false

    var pos = 0
    var isFabStop = false
    var hasAlarmsAllow = false
    /**
     * Starts empty with drawcolorCode at zero until a colour is picked.
     */
    var drawcolor = ""
    var drawcolorCode = 0
    var isLineColorChanged = false
    var isLineSelectedColorChange = false
    lateinit var saveDialog: Dialog
    lateinit var loginDialog: Dialog
    lateinit var measureTypeAdapter: MeasureTypeDialogAdapter
    lateinit var googleSignInClient: GoogleSignInClient
    var REQUEST_CODE_CREATE_GROUP = 0
    var hasShownSaveDialog = false

    var totalDistance: String = ""
    /**
     * Declared val, so the list object is never replaced; points are added to and cleared from
     * this same instance.
     */
    val polylineLists = ArrayList<LatLng>()
    val gpsLists = ArrayList<LatLng>()

    /*  create group  */
    var groupName = ArrayList<String>()
    var lineName = ArrayList<String>()
    var AreaName = ArrayList<String>()

    var mapSnapShot: String = ""

    var isDistanceEnable = false

    // request code for the Google sign-in result
    val Req_Code: Int = 123
    var profileModel: ProfileModel = ProfileModel()
    var userId: String = ""
    var emailId: String = ""
    /**
     * Evaluated once when the fragment is constructed, so creating a HomeFragment requires
     * Firebase to be initialised already; this holds the database root reference.
     */
    var db: DatabaseReference = FirebaseDatabase.getInstance().reference

    var totalDistanceSave = ""

    var selectedLineDistanceSave = ""
}
