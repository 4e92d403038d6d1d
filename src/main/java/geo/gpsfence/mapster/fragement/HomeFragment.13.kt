package geo.gpsfence.mapster.fragement

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import geo.gpsfence.mapster.gps.GpsService
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils

/**
 * Acts as the map, marker, map-click and location callback target, and as the callback target for
 * GpsService, so one instance owns all drawing and measuring state below.
 */
class HomeFragment : Fragment(), OnMapReadyCallback, ServiceCallbacks,
    GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener,
    GoogleMap.OnMapClickListener, View.OnClickListener {
    var mMap: GoogleMap? = null

    /**
     * Selects the branch in setDistance: 1 re-measures area from markers, 3 distance from markers,
     * 4 listRoute, 5 and 6 listLine, and any other value is handled only once isFabStop is set.
     */
    var mapShape: Int = 0
    /**
     * Holds the names "Distance" and "Area". drawPath and setDistance test membership by these
     * exact strings, so a different spelling matches nothing.
     */
    var shapeTypes = mutableListOf<String>()
    val listLine = ArrayList<LatLng>()
    private var points: ArrayList<LatLng>?=ArrayList()
    var distance: String?=""
    var bitmap: Bitmap? = null
    var listRoute = ArrayList<LatLng>()
    lateinit var prefrence: PrefManager

    var midLineModels = ArrayList<AllLineModel>()

    /**
     * Used as the stroke colour, and with alpha forced to 128 as the area fill colour.
     */
    var drawcolorCode: Int = 0

    private var isFabStop = false

    /**
     * Draws the given points as a line, a filled polygon, or both. Each is chosen from shapeTypes
     * or the stored current shape, and an empty list draws nothing.
     */
    fun drawPath(listLineTemp: ArrayList<LatLng>) {
        try {
            // Either the in-memory list or the saved shape enables the line, so the shape still
            // draws when shapeTypes is empty.
            if ((shapeTypes.contains("Distance") || prefrence?.getMapCurrentShape() == "Distance") && listLineTemp.isNotEmpty()) {
                val shriPolyline: Polyline = mMap!!.addPolyline(
                    PolylineOptions().addAll(listLineTemp)
                )
                shriPolyline.color = drawcolorCode
                shriPolyline.width = 5.0f
                // The saved unit is kept as a string index. An empty value skips the measurement
                // but still draws the line.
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
            // This is a separate if, not an else, so when both names are in shapeTypes the same
            // points are drawn as a line and as a polygon. The area result then overwrites the
            // distance labels.
            if ((shapeTypes.contains("Area") || prefrence?.getMapCurrentShape() == "Area") && listLineTemp.isNotEmpty()) {
                val polygon = PolygonOptions().addAll(listLineTemp)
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

                mMap!!.addPolygon(polygon)

                if (prefrence?.measureTypeArea()!!
                        .isNotEmpty()
                ) {
                    // The area text is stored on GpsService.distance, not on the local distance
                    // field, so the service sees the latest area value.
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


    private val MY_PERMISSIONS_REQUEST_MEDIA: Int

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The grant is re-read with checkSelfPermission instead of trusting grantResults. An empty
        // grantResults, as when the request is cancelled, leaves the saved flag unchanged.
        if (requestCode == MY_PERMISSIONS_REQUEST_MEDIA) {
            if (grantResults.isNotEmpty()) {
                // On API 33 and above only READ_MEDIA_IMAGES decides the flag. Older releases need
                // both READ and WRITE_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // The flag is also persisted so it can be read back later through
                        // PrefManager.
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

    private var isMediaPermissionGranted = false

    /**
     * position is the selected unit index. It is saved first, then read back and parsed, so the
     * stored unit and the shown totals stay in step.
     */
    private fun setDistance(position: Int) {
        when (mapShape) {
            1 -> {//Area Change
                // Collects every marker position across all shapes into one list, so the total
                // covers all shapes as a single sequence.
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
                    // A null area is shown as "0.0" rather than leaving the labels empty.
                    setCalculation((distance ?: 0.0).toString())
                    setTotalCalculation((distance ?: 0.0).toString())
                }

                // Relabels each edge marker of a closed shape. Edge i joins marker i to marker
                // i+1, and the last edge wraps to marker 0. With 3 markers the edges are 0-1, 1-2
                // and 2-0.
                midLineModels.forEach() { model ->
                    for (i in 0..model.distMarkerList.size - 1) {

                        val listPoint = mutableListOf<LatLng>()
                        // Indexes markerPoints by the count of distMarkerList, so markerPoints
                        // must hold at least as many entries as distMarkerList.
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

                // Uses the same wrap-around edge pairing as the area case, but measures each edge
                // with the distance unit.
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

            // Modes 5 and 6 measure the same listLine with the same steps.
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

            // Measures the recorded route in listRoute, not the marker shapes.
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
                // Any other mode recomputes only after isFabStop is set. Before that, changing the
                // unit does nothing here.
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
                        // Checks for null before testing for empty, unlike the numbered modes, so
                        // a missing saved unit skips the update here.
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
                                    // The pairing wraps by markerPoints size here, so a closing
                                    // edge is measured even for an open line. getOrNull below
                                    // skips any edge that has no label marker.
                                    if (i == model.markerPoints.size - 1) {
                                        listPoint.add(model.markerPoints[0].position)
                                    } else {
                                        listPoint.add(model.markerPoints[i + 1].position)
                                    }
                                    val distance = Utils.getLineDistance(
                                        listPoint,
                                        prefrence?.measureTypeDistance()!!.toInt()
                                    )
                                    // A null segment result leaves the old label in place instead
                                    // of drawing an empty bitmap.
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
                            // Even in area mode, this total is computed with getAreaLineDistance
                            // over all vertices, so it reports a perimeter-style length.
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

}
