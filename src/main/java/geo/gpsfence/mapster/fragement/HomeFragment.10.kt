package geo.gpsfence.mapster.fragement

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.adapter.CustomInfoWindowGoogleMapAdapter
import geo.gpsfence.mapster.databinding.FragmentHomeBinding
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.utils.InfoWindowData

/**
 * Acts as its own map, marker, drag, click and location-client listener, so onMapReady registers
 * this fragment directly instead of creating separate callback objects.
 */
class HomeFragment : Fragment(), GoogleMap.OnMapClickListener,OnMapReadyCallback,ServiceCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener , View.OnClickListener {

    private val MY_PERMISSIONS_REQUEST_LOCATION = 0
    private var mGoogleApiClient: GoogleApiClient? = null
    private var mMap: GoogleMap? = null
    private lateinit var info: InfoWindowData
    private var isMapClicked: Boolean = false
    private var markerlatitude: Marker? = null
    private var mapShape: Int = 0
    private var drawcolorCode: Int = 0
    private lateinit var imgMapOptions: ImageView
    private var checkdrawLine: Boolean = false
    private var checkdrawarea: Boolean = false
    private var poiManual: Boolean = false
    private var isPenAdded: Boolean = false
    private var isEraseAdded: Boolean = false
    private var isEraseTools: Boolean = false
    private lateinit var imgHome: ImageView
    private var binding: FragmentHomeBinding?=null


    fun dialogMessage() {
        val dialog = Dialog(requireContext(), R.style.CustomBottomSheetDialogTheme)
        val window: Window = dialog.getWindow()!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)
        val txtMsg: TextView = dialog.findViewById(R.id.txtMsgDialog) as TextView
        txtMsg.setText(resources.getString(R.string.gps_message))
        val btnOk: TextView = dialog.findViewById(R.id.txtMsgDialogOk) as Button
        btnOk.setOnClickListener { view ->
            dialog.dismiss()
            // On the newest SDK levels the foreground-service permissions are requested along with
            // location. They are given as raw strings here, while the lower branches use Manifest
            // constants.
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
                // The GPS-service preference is set to true as soon as the request is sent, before
                // the user answers, so it does not show whether permission was actually granted.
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
        // The dialog cannot be cancelled, so the only way out is the OK button, which always sends
        // the permission request.
        dialog.setCancelable(false)
        dialog.show()
    }

    fun locationEnableDialog() {
        val dialog = Dialog(requireContext(), R.style.CustomBottomSheetDialogTheme)
        val window: Window = dialog.getWindow()!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)
        val txtMsg: TextView = dialog.findViewById(R.id.txtMsgDialog) as TextView
        txtMsg.setText(resources.getString(R.string.please_allow_location))
        val btnOk: TextView = dialog.findViewById(R.id.txtMsgDialogOk) as TextView
        btnOk.setOnClickListener { view ->
            dialog.dismiss()
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
        // This dialog can be cancelled, so the user can dismiss it without opening the location
        // settings.
        dialog.setCancelable(true)
        dialog.show()
    }

    override fun onMapClick(latLng: LatLng) {
        if (isMapClicked) {
            if (mapShape == 3) {
                addLine(latLng)
            }
            else if (mapShape == 6) {
                try {
                    if (isEraseTools) {
                        // One eraser marker at a time, and only after a line has been drawn;
                        // isEraseAdded blocks more eraser markers until it is reset.
                        if (checkdrawLine && !isEraseAdded) {
                            val markerName =
                                mMap!!.addMarker(
                                    MarkerOptions().position(latLng)
                                        .icon(
                                            BitmapDescriptorFactory.fromResource(
                                                (R.drawable.iceraser)
                                            )
                                        )
                                        .draggable(true),
                                )
                            setMarkerName(markerName!!)
                            isEraseAdded = true
                        }
                    } else {
                        // Only one pen marker is placed; later taps in this mode add nothing while
                        // isPenAdded stays true.
                        if (!isPenAdded) {
                            val markerName =
                                mMap!!.addMarker(
                                    MarkerOptions().position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource((R.drawable.icpen)))
                                        .draggable(true),
                                )
                            setMarkerName(markerName!!)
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
                        // Same one-eraser rule as the line mode, but it depends on an area having
                        // been drawn.
                        if (checkdrawarea && !isEraseAdded) {
                            val markerName =
                                mMap!!.addMarker(   MarkerOptions()
                                    .position(latLng)
                                    .icon(
                                        BitmapDescriptorFactory.fromResource(
                                            (R.drawable.iceraser)
                                        )
                                    )
                                    .draggable(true),
                            )
                            setMarkerName(markerName!!)
                            isEraseAdded = true
                        }
                    } else {
                        if (!isPenAdded) {
                            val markerName =
                                mMap!!.addMarker(MarkerOptions().position(latLng)
                                    .icon(BitmapDescriptorFactory.fromResource((R.drawable.icpen)))
                                    .draggable(true),)

                            setMarkerName(markerName!!)
                            isPenAdded = true
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            else if(mapShape==0)
            {
                if(!poiManual) {
                    // If the card view is open, a tap closes it and re-enables the delete and
                    // line-colour controls. The dialog opens only when the card is already hidden.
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
                    // Manual placement is one-shot: the flag is cleared first, so the next tap
                    // goes back to the card-view/geofence path.
                    poiManual=false
                    // Clearing the map removes every earlier marker and drawn shape, so a single
                    // dot is left at the tapped point.
                    mMap?.clear()
                    val latt=latLng.latitude
                    val lngg=latLng.longitude
                    val mOptionss =  MarkerOptions()
                    mOptionss.position(latLng)
                    mOptionss.icon(BitmapDescriptorFactory.fromResource((R.drawable.icdot)))
                    mOptionss.draggable(false)

                    // The decimal values and their degree forms are both put into the info window
                    // as "label : value" strings.
                    val lat =convertLatitudetoDegree(latLng.latitude)
                    val lng =convertlongitudeToDegree(latLng.longitude)

                    info = InfoWindowData()
                    info.setLatitude(getString(R.string.latitude) + " : " + latt.toString())
                    info.setLongitude(getString(R.string.longitude) + " : " + lngg.toString())
                    info.setDegreelatitude(getString(R.string.degreelatitude) + " : " + lat)
                    info.setDegreelongitude(getString(R.string.degreelongitude) + " : " + lng)

                    val customInfoWindow =
                        CustomInfoWindowGoogleMapAdapter(requireContext())
                    mMap!!.setInfoWindowAdapter(customInfoWindow)

                    // Three markers are added from the same options at this point: this one, the
                    // one kept in markerlatitude that carries the info tag, and another after the
                    // camera move. Only markerlatitude has InfoWindowData as its tag; the other
                    // two are tagged with the raw LatLng.
                    val markerRes =  mMap!!.addMarker(mOptionss)!!
                    markerRes.tag=latLng
                        try {
                            val marker =  mMap!!.addMarker(mOptionss)
                            markerlatitude =marker
                            markerlatitude!!.tag = info;
                            markerlatitude!!.showInfoWindow();
                            markerlatitude!!.setPosition(latLng);
                            // The current zoom is reused so the camera only pans to the new point
                            // and keeps the user's zoom level.
                            val cameraPosition =CameraPosition.Builder().target(LatLng(latt, lngg)).zoom(mMap!!.cameraPosition.zoom)
                                    .build();
                            val camerUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                             mMap!!.animateCamera(camerUpdate);
                             val markerRess =  mMap!!.addMarker(mOptionss)
                            markerRess!!.tag=latLng
                        }
                        catch (ex: NullPointerException) {
                            ex.printStackTrace()
                        }
                }
            }
            // This is a separate if and not part of the else-if chain above; it runs only when
            // mapShape is 1, because that value matches none of the branches above.
            if (mapShape == 1)
            {
                addArea(latLng);
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.mMap = googleMap
        this.mMap!!.setOnMarkerClickListener(this)
        this.mMap!!.setOnMarkerDragListener(this)
        this.mMap!!.setOnMapClickListener(this)
        // The map starts as hybrid and the stored map type is set to 3 to match it.
        this.mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        prefrence.setMapType(3)

        // The compass image turns against the camera bearing so it keeps pointing north. For
        // example, a bearing of 90° rotates the image by -90°.
        mMap!!.setOnCameraMoveListener {
            val bearing = mMap!!.cameraPosition.bearing
            binding!!.imgCompass.rotation = -bearing
        }
        // Both fine and coarse location must already be granted. Without that, the my-location
        // layer stays off and the missing permission is not requested here.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            this.mMap!!.isMyLocationEnabled = true
            // The built-in my-location button and compass are turned off; imgCompass is driven by
            // the camera listener instead.
            this.mMap!!.uiSettings.isMyLocationButtonEnabled = false
            this.mMap!!.uiSettings.isCompassEnabled = false
        }
        // The location client is built only after the map is ready, so location callbacks arrive
        // with mMap already set.
        buildGoogleApiClient()

    }

    /**
     * Synchronized so that two concurrent calls cannot each build a client.
     */
    @Synchronized
    fun buildGoogleApiClient() {

        // An existing client is reused, so repeated onMapReady calls do not register these
        // callbacks again.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = GoogleApiClient.Builder(requireContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()

        }
        // Calling connect() while connected or connecting is skipped, so this method can be called
        // again without side effects.
        if (!mGoogleApiClient!!.isConnected && !mGoogleApiClient!!.isConnecting) {
            mGoogleApiClient!!.connect()
        }
    }

}
