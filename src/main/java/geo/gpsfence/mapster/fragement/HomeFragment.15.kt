package geo.gpsfence.mapster.fragement

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.SphericalUtil
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.model.MarkerShapeModel
import geo.gpsfence.mapster.utils.Utils
import java.text.DecimalFormat
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin

class HomeFragment : Fragment(), GoogleMap.OnMapClickListener,
    OnMapReadyCallback, ServiceCallbacks,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    LocationListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener,
    View.OnClickListener {

    private val allLineModels: ArrayList<AllLineModel> = ArrayList()
    private val midLineModels: ArrayList<AllLineModel> = ArrayList()
    private var isNewLine: Boolean = false
    private var isLineMarkerDrag = false

    private var mMap: GoogleMap? = null

    private var drawcolorCode: Int = 0

    private var shapeTypes: MutableList<String> = ArrayList()

    private var mapCurrentShape: String? = null

    private var markerlatitude: Marker? = null

    private var mapShape: Int = 0

    var bitmap: Bitmap? = null

    private fun drawNewArea(
        allLineModel: AllLineModel,
        markerOptions: MarkerOptions,
        distance: Double
    ) {
        // A new line starts fresh: earlier markers and distance labels of this model are dropped,
        // and the tapped point becomes its first marker.
        if (isNewLine) {
            allLineModel.markerPoints.clear()
            allLineModel.distMarkerList.clear()
            // The tag is set to the marker id so deleteMarker can find the same marker again by
            // comparing tags.
            mMap!!.addMarker(markerOptions.draggable(true)).also { marker ->
                marker!!.tag = marker.id
                marker.title = markerOptions.position.toString()
                allLineModel.markerPoints.add(marker)
            }
        } else {
            // An existing line gets a new marker only when the passed distance is above 0.007, so
            // very close taps add no pin. The polygon and labels below are still redrawn.
            if (distance > 0.007) {
                mMap!!.addMarker(markerOptions.draggable(true)).also { marker ->
                    marker!!.tag = marker.id
                    marker.title = markerOptions.position.toString()
                    allLineModel.markerPoints.add(marker)
                }
            }
        }
        // The old polygon is removed before a new one is drawn from the current markers; otherwise
        // every tap would stack another overlay.
        if (allLineModel.polygon != null)
            allLineModel.polygon!!.remove()
        val listLatLng = ArrayList<LatLng>()

        run {
            var i = 0
            val size = allLineModel.markerPoints.size
            while (i < size) {
                listLatLng.add((allLineModel.markerPoints[i] as Marker).position)
                i++
            }
        }

        // A polygon is drawn only from two markers up. The fill is the chosen colour at alpha 128,
        // about half transparent, with a 5 px stroke in the full colour.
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

        // With exactly three markers, the label between the first and last marker of
        // allLineModels[0] is updated. It reuses the last entry of distMarkerList, which must
        // exist, or the index or !! throws.
        if (allLineModel.markerPoints.size == 3) {
            val latLangist = ArrayList<LatLng>()
            val latB = (allLineModels[0].markerPoints[0] as Marker).position.latitude
            val lngB = (allLineModels[0].markerPoints[0] as Marker).position.longitude
            val latA = (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1] as Marker).position.latitude
            val lngA = (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1] as Marker).position.longitude

            calculationByDistance(LatLng(latA, lngA), LatLng(latB, lngB))

            latLangist.add(LatLng(latA, lngA))
            latLangist.add(LatLng(latB, lngB))

            // The label sits at the plain average of the two end points. For (10, 20) and (12, 24)
            // that is (11, 22).
            val centerLat = (latA + latB) / 2
            val centerLon = (lngA + lngB) / 2
            val center = LatLng(centerLat, centerLon)

            val distance =
                Utils.getAreaLineDistance(latLangist, prefrence.measureTypeArea()!!.toInt())
            setCalculation(distance)

            val heading = SphericalUtil.computeHeading(latLangist[0], latLangist[1]).toFloat()

            // computeHeading returns -180..180 degrees, and the label is turned a quarter turn
            // from it. A heading of 30 gives -60, and -30 gives 60.
            val newHeading = if (heading < 0) {
                heading + 90
            } else
                heading - 90

            val markerOptions1 = allLineModel.distMarkerList[allLineModel.distMarkerList.size - 1]!!
            markerOptions1.position = center
            markerOptions1.rotation = newHeading
            // textAsBitmap must return a bitmap for the distance text, or !! throws.
            val bitmap1 = textAsBitmap(distance)!!
            markerOptions1.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap1))
            distanceString = distance
            if (distanceString.trim { it <= ' ' }.isNotEmpty()) {
                markerOptions1.title = distanceString
            } else {
                markerOptions1.title = ""
            }
            allLineModel.distMarkerList[allLineModel.distMarkerList.size - 1] = markerOptions1


        } else if (allLineModel.markerPoints.size > 3) {
            val latLangist = ArrayList<LatLng>()
            val latB = (allLineModels[0].markerPoints[0] as Marker).position.latitude
            val lngB = (allLineModels[0].markerPoints[0] as Marker).position.longitude
            val latA = (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1] as Marker).position.latitude
            val lngA = (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1] as Marker).position.longitude

            calculationByDistance(LatLng(latA, lngA), LatLng(latB, lngB))

            latLangist.add(LatLng(latA, lngA))
            latLangist.add(LatLng(latB, lngB))

            val centerLat = (latA + latB) / 2
            val centerLon = (lngA + lngB) / 2
            val center = LatLng(centerLat, centerLon)

            val distance =
                Utils.getAreaLineDistance(latLangist, prefrence.measureTypeArea()!!.toInt())
            setCalculation(distance)

            val heading = SphericalUtil.computeHeading(latLangist[0], latLangist[1]).toFloat()

            val newHeading = if (heading < 0) {
                heading + 90
            } else
                heading - 90

            val markerOptions1 = allLineModel.distMarkerList[allLineModel.distMarkerList.size - 1]!!
            markerOptions1.position = center
            markerOptions1.rotation = newHeading
            val bitmap1 = textAsBitmap(distance)!!
            markerOptions1.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap1))
            distanceString = distance
            if (distanceString.trim { it <= ' ' }.isNotEmpty()) {
                markerOptions1.title = distanceString
            } else {
                markerOptions1.title = ""
            }
            allLineModel.distMarkerList[allLineModel.distMarkerList.size - 1] = markerOptions1

            val latLangist2 = ArrayList<LatLng>()
            val latB1 =
                (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1] as Marker).position.latitude
            val lngB1 =
                (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1] as Marker).position.longitude
            val latA1 =
                (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 2] as Marker).position.latitude
            val lngA1 =
                (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 2] as Marker).position.longitude

            calculationByDistance(LatLng(latA1, lngA1), LatLng(latB1, lngB1))

            // The points are added last-first, so the heading runs from the last marker back to
            // the one before it.
            latLangist2.add(LatLng(latB1, lngB1))
            latLangist2.add(LatLng(latA1, lngA1))

            val centerLat1 = (latB1 + latA1) / 2
            val centerLon1 = (lngB1 + lngA1) / 2
            val center1 = LatLng(centerLat1, centerLon1)

            val distance2 =
                Utils.getAreaLineDistance(latLangist2, prefrence.measureTypeArea()!!.toInt())
            setCalculation(distance)

            val heading1 = SphericalUtil.computeHeading(latLangist2[0], latLangist2[1]).toFloat()

            val newHeading1 = if (heading1 < 0) {
                heading1 + 90
            } else
                heading1 - 90

            val markerOptions2 = allLineModel.distMarkerList[allLineModel.distMarkerList.size - 2]!!
            markerOptions2.position = center1
            markerOptions2.rotation = newHeading1
            val bitmap2 = textAsBitmap(distance2)!!
            markerOptions2.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap2))
            distanceString = distance2
            if (distanceString.trim { it <= ' ' }.isNotEmpty()) {
                markerOptions2.title = distanceString
            } else {
                markerOptions2.title = ""
            }


            allLineModel.distMarkerList[allLineModel.distMarkerList.size - 2] = markerOptions2
        }

        // The markers of all models are flattened into one list, and the area is measured over all
        // of them together.
        var latlngList = ArrayList<LatLng>()
        var i = 0
        val markerListSize = allLineModels.size
        while (i < markerListSize) {
            var j = 0
            val listSize = allLineModels[i].markerPoints.size
            while (j < listSize) {
                latlngList.add((allLineModels[i].markerPoints[j] as Marker).position)
                j++
            }
            i++
        }
        // The measure type is kept as a string. When it is empty, no area is computed; otherwise
        // it must parse as an integer, or toInt throws.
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
     * Returning true consumes the click, so the map's default info window and camera move do not
     * happen. Any exception, such as markerShapModel being shorter than markerPoints, is printed
     * and the click is still consumed.
     */
    override fun onMarkerClick(marker: Marker): Boolean {

        val lat = marker.position.latitude
        val lng = marker.position.longitude
        try {
            // Shape 3 searches allLineModels, while shape 1 and every other value search
            // midLineModels.
            if (mapShape == 3) {
                if (allLineModels.isNotEmpty()) {
                    for (k in allLineModels.indices) {
                        for (l in allLineModels[k].markerPoints.indices) {
                            // indexOf is -1 when the clicked marker is not in this model, and then
                            // no sheet is opened for it.
                            val index =
                                allLineModels[k].markerPoints.indexOf(marker)
                            // For an entry of shape 0, the info window of markerlatitude is shown,
                            // if one is set.
                            if ((allLineModels[k].markerShapModel[l] as MarkerShapeModel).mapShape == 0) {
                                if (markerlatitude != null) {
                                    markerlatitude!!.showInfoWindow()
                                }
                            }
                            if ((allLineModels[k].markerShapModel[l] as MarkerShapeModel).mapShape == 3) {
                                isLineMarkerDrag = true
                                if (index > -1) {
                                    shapeBottomSheet(marker, lat, lng, index)
                                    // break leaves only the inner loop, so later models are still
                                    // searched.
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
                            if ((midLineModels[k].markerShapModel.get(l) as MarkerShapeModel).mapShape == 0) {
                                if (markerlatitude != null) {
                                    markerlatitude!!.showInfoWindow()
                                }
                            } else if ((midLineModels[k].markerShapModel.get(l) as MarkerShapeModel).mapShape == 1) {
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
                            (midLineModels[k].markerShapModel.get(l) as MarkerShapeModel).mapShape
                            val index =
                                midLineModels[k].markerPoints.indexOf(marker)

                            // Here the sheet opens for any found marker, as long as shapeTypes
                            // holds "Distance" or "Area".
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
     * The pin is removed only after the user confirms. Nothing happens when no current shape is
     * set.
     */
    private fun deleteMarker(deleteMarker: Marker, mapShape: Int, markerIdex: Int) {

        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setTitle(getString(R.string.removePin))
        alertDialog.setMessage(getString(R.string.removePinMsg))
        alertDialog.setPositiveButton(R.string.ok) { dialogInterface, _ ->
            if (mapCurrentShape == null) {
                return@setPositiveButton
            }
            var isDelete = false

            if (midLineModels.size > 0) {
                for (polyline in midLineModels.indices) {
                    for (marker in midLineModels[polyline].markerPoints.indices) {
                        // Markers are matched by tag, which drawNewArea sets to the marker id.
                        if ((midLineModels[polyline].markerPoints[marker] as Marker).tag.equals(
                                deleteMarker.tag
                            )
                        ) {
                            deleteMarker.remove()
                            updateLineShape(polyline, marker)
                            isDelete = true
                            break
                        }
                    }
                    // isDelete stops the outer loop too, so at most one marker is removed and one
                    // line updated per confirmation.
                    if (isDelete) {
                        break
                    }
                }
            }
        }

        // A null listener makes Cancel just close the dialog.
        alertDialog.setNegativeButton(R.string.cancel, null)
        val alert = alertDialog.create()
        alert.show()
    }

}
