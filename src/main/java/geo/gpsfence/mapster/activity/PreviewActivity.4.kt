package geo.gpsfence.mapster.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.databinding.ActivityPreviewBinding
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager

class PreviewActivity : AppCompatActivity(), ServiceCallbacks, GoogleMap.OnMarkerDragListener,
    GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, View.OnClickListener {
    private val MY_PERMISSIONS_REQUEST_LOCATION = 0
    private var binding: ActivityPreviewBinding? = null
    private var googleMap: GoogleMap? = null
    private var prefrence: PrefManager? = null
    lateinit var context: Context
    private var allLineModel: AllLineModel? = null
    private var midLineModels: ArrayList<AllLineModel> = ArrayList()

    private var lng: Double = 0.0


    private var locationManager: LocationManager? = null

    /**
     * mapInitializer
     * initialize map for mapping usecases
     */
    private fun mapInitializer() {
        // Any exception during map setup is swallowed, so a failure here leaves googleMap null and
        // later drawing calls fall into their own catch blocks.
        try {
            binding!!.mapView.getMapAsync { mMap: GoogleMap ->
                googleMap = mMap
                // Map type is chosen from the stored preference: 1 normal, 2 satellite, 3 hybrid,
                // 4 terrain; any other value leaves the map's default type in place.
                if (prefrence!!.mapType == 1) googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_NORMAL else if (prefrence!!.mapType == 2) googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_SATELLITE else if (prefrence!!.mapType == 3) googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_HYBRID else if (prefrence!!.mapType == 4) googleMap!!.mapType =
                    GoogleMap.MAP_TYPE_TERRAIN
                googleMap!!.setOnMarkerDragListener(this)
                googleMap!!.setOnMarkerClickListener(this)
                googleMap!!.setOnMapClickListener(this)
                // The compass image is rotated opposite to the camera bearing so it keeps pointing
                // north while the user rotates the map.
                googleMap!!.setOnCameraMoveListener {
                    val cameraPosition = googleMap!!.cameraPosition
                    val currentBearing = cameraPosition.bearing
                    // Negated bearing: a camera bearing of 90 degrees turns the image by -90
                    // degrees.
                    binding!!.imgCompass.rotation = -currentBearing
                }
                // My-location is enabled only when both fine and coarse permissions are granted;
                // enabling it without them would throw a SecurityException.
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
                    // The built-in location button and compass are hidden because the layout
                    // supplies its own compass image.
                    googleMap!!.uiSettings.isMyLocationButtonEnabled = false
                    googleMap!!.uiSettings.isCompassEnabled = false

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
        val dialog = Dialog(this)
        val window = dialog.window!!
        // The transparent drawable is set first and then replaced by the rounded background
        // resource, so the rounded shape is the one shown.
        window.setBackgroundDrawable(ColorDrawable(0))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        // Not cancelable: the dialog closes only through the OK button.
        dialog.setCancelable(false)
        // requestWindowFeature must be called before setContentView, or the dialog throws an
        // AndroidRuntimeException.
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
        // Nothing happens until getMapAsync has delivered the map.
        if (googleMap != null) {
            // The camera keeps its current target and zoom; only the bearing is animated back to 0
            // so north points up.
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
        // All three SDK branches perform the same fine-plus-coarse check; the dialog is shown when
        // either permission is missing.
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
        val dialog = Dialog(this, R.style.CustomBottomSheetDialogTheme)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)
        val txtMsgDialog = dialog.findViewById<TextView>(R.id.txtMsgDialog)
        txtMsgDialog.text = resources.getString(R.string.gps_message)
        val txtMsgDialogOk = dialog.findViewById<Button>(R.id.txtMsgDialogOk)
        txtMsgDialogOk.setOnClickListener {
            dialog.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // The request asks for fine and coarse together so the user can grant either
                // precision in one prompt.
                ActivityCompat.requestPermissions(
                    this@PreviewActivity,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    MY_PERMISSIONS_REQUEST_LOCATION
                )
                // The GPS service flag is set as soon as the request is launched, before the user
                // answers the permission prompt.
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
        // The dialog cannot be dismissed by back or outside taps, so the user must press OK, which
        // always launches the permission request.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * isLocationEnabled
     * Method to get check location status
     */
    private fun isLocationEnabled(): Boolean {
        // Only the GPS provider is checked, so network-only location counts as disabled.
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        return locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }


    /**
     * locationEnableDialog
     * Method to show dialog for enabling location
     */
    fun locationEnableDialog() {
        val dialog = Dialog(this, R.style.CustomBottomSheetDialogTheme)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)
        val txtMsgDialog = dialog.findViewById<TextView>(R.id.txtMsgDialog)
        txtMsgDialog.text = resources.getString(R.string.please_allow_location)
        val dialogBtn = dialog.findViewById<TextView>(R.id.txtMsgDialogOk)
        dialogBtn.setOnClickListener { v: View? ->
            dialog.dismiss()
            // Opens the system location settings; the dialog is dismissed first, so it is gone
            // when the user returns.
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
        // Unlike the permission dialog, this one may be cancelled, letting the user continue
        // without enabling location.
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
        try {
            // Create polyline options with existing vectors
            val options = PolylineOptions().addAll(listLineTemp)
            val polyline = googleMap!!.addPolyline(options)
            // parseColor throws IllegalArgumentException for an unrecognised color string; the
            // outer catch then skips recording and camera movement.
            polyline.color = Color.parseColor(drawColor)
            polyline.width = 8f
            allLineModel = AllLineModel()
            allLineModel!!.polyline = polyline
            allLineModel!!.color = drawColor
            // measureType must hold an integer string; a non-numeric value throws
            // NumberFormatException, which the outer catch absorbs after the polyline has already
            // been added to the map but before it is recorded in midLineModels.
            allLineModel!!.mapShap = measureType.toInt()
            // Each drawn shape is appended, so midLineModels keeps every polyline and polygon
            // drawn in this activity in draw order.
            midLineModels.add(allLineModel!!)
            try {
                // Building bounds from an empty list throws IllegalStateException; the inner catch
                // keeps that from skipping zoomRoute.
                val builder = LatLngBounds.Builder()
                for (point in listLineTemp) {
                    builder.include(point)
                }
                // Padding of 80 pixels keeps the shape's outermost points off the map edges.
                val padding = 80 // Padding in pixels
                val bounds = builder.build()
                // moveCamera with newLatLngBounds needs the map view to have been laid out; the
                // inner catch absorbs the exception thrown if it has not.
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
        try {
            // Create polygon options with existing vectors
            val options = PolygonOptions().addAll(listLineTemp)
            val polygon = googleMap!!.addPolygon(options)
            polygon.strokeColor = Color.parseColor(drawColor)
            // Fill uses the stroke's RGB at alpha 128 (about half opacity), so the drawn area
            // stays see-through over the map.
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
            // Same integer rule as in drawLine: a non-numeric measureType leaves the polygon drawn
            // on the map but not recorded in midLineModels.
            allLineModel!!.mapShap = measureType.toInt()
            midLineModels.add(allLineModel!!)
            // Camera fitting is wrapped separately so a bounds or layout failure still lets
            // zoomRoute run.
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
}
