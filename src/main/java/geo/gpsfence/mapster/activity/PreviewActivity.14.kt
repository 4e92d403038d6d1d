package geo.gpsfence.mapster.activity

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils

class PreviewActivity : AppCompatActivity(), ServiceCallbacks,
    GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
    View.OnClickListener {
    lateinit var context: Context
    private var prefrence: PrefManager? = null
    private var isFabStop: Boolean = false
    private var bitmap: Bitmap? = null
    private var mapShape: Int = 0
    private var lng: Double = 0.0
    private val listLine = ArrayList<LatLng>()
    private var points = ""
    private lateinit var shapeTypes: List<String>
    private lateinit var listRoute: ArrayList<LatLng>
    private lateinit var midLineModels: ArrayList<AllLineModel>

    // Recalculates the distance or area for the chosen measure type and refreshes the distance markers.
    private fun setDistance(measuremntType: Int) {
        // mapShape selects which point source is measured: 1 uses marker positions as an area, 5
        // and 6 use listLine, 3 uses markers as an open line, 4 uses listRoute, and any other
        // value falls back to shapeTypes.
        when (mapShape) {
            1 -> {
                val listLatLng = ArrayList<LatLng>()
                for (circleOption in midLineModels) {
                    for (marker in circleOption.markerPoints) {
                        listLatLng.add(marker.position)
                    }
                }
                // The measure type is written to preferences first and read back, so the saved
                // unit and the unit used for this calculation always match.
                prefrence!!.setMeasureTypeArea(measuremntType.toString())
                val measureTypeDistance = prefrence!!.measureTypeArea()
                if (measureTypeDistance!!.isNotEmpty()) {
                    val distance = Utils.measureArea(
                        this,
                        listLatLng as List<LatLng>,
                        prefrence!!.measureTypeArea()!!.toInt()
                    )
                    when (distance) {
                        // A null area is shown as "0.0" instead of "null" in the calculation text.
                        null -> setCalculation(0.0.toString())
                        else -> setCalculation(distance.toString())
                    }
                    setTotalCalculation((distance ?: 0.0).toString())
                }
                // Shape 1 closes each polygon: the label for the last segment measures from the
                // last marker back to marker 0.
                for (model in midLineModels) {
                    // The loop runs over distMarkerList, not markerPoints, so markerPoints must
                    // hold at least as many entries as distMarkerList or the j + 1 lookup throws.
                    for (j in 0 until model.distMarkerList.size) {
                        val listLatLngArea = ArrayList<LatLng>()
                        listLatLngArea.add(model.markerPoints[j].position)
                        when (j) {
                            // With three markers and three labels, j = 2 pairs marker 2 with
                            // marker 0 to close the ring.
                            model.distMarkerList.size - 1 -> listLatLngArea.add(model.markerPoints[0].position)
                            else -> listLatLngArea.add(model.markerPoints[j + 1].position)
                        }
                        val distanceArea =
                            Utils.getAreaLineDistance(listLatLngArea, prefrence!!.measureTypeArea()!!.toInt())
                        val distanceMarker = model.distMarkerList[j]
                        // textAsBitmap must return a non-null bitmap here; the !! throws
                        // otherwise.
                        val markerImage = textAsBitmap(distanceArea)!!
                        distanceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerImage))
                    }
                }
            }
            5, 6 -> {
                val listLatLng = ArrayList<LatLng>()

                // listLine is copied into a fresh list so the measurement does not hold a
                // reference to the field.
                for (i in listLine) {
                    listLatLng.add(i)
                }
                prefrence!!.setMeasureTypeDistance(measuremntType.toString())
                val measureTypeDistance = prefrence!!.measureTypeDistance()
                if (measureTypeDistance!!.isNotEmpty()) {
                    val distance =
                        Utils.getLineDistance(listLatLng, prefrence!!.measureTypeDistance()!!.toInt())
                    // Shapes 5 and 6 pass the raw getLineDistance result straight to both setters,
                    // with no per-segment labels.
                    setCalculation(distance)
                    setTotalCalculation(distance)
                }
            }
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
                    // A null distance becomes "0.0" for the current value, but the raw value is
                    // passed to the total.
                    setCalculation((distance ?: 0.0).toString())
                    setTotalCalculation(distance)
                }
                // Shape 3 is an open line: segments run only between consecutive markers, with no
                // closing segment back to marker 0.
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
                        // getOrNull skips segments that have no label marker instead of throwing.
                        val distanceMarker = distMarkerList.getOrNull(j)
                        if (distanceMarker != null) {
                            val markerImage = textAsBitmap(segmentDistance)!!
                            distanceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerImage))
                        }
                    }
                }
            }
            // Shape 4 updates only the current value; the total is left unchanged.
            4 -> {
                val listLatLng = ArrayList<LatLng>()
                for (i in listRoute) {
                    listLatLng.add(i)
                }
                prefrence!!.setMeasureTypeDistance(measuremntType.toString())
                val measureTypeDistance = prefrence!!.measureTypeDistance()
                if (measureTypeDistance!!.isNotEmpty()) {
                    val distance = Utils.getLineDistance(listLatLng, prefrence!!.measureTypeDistance()!!.toInt())
                    setCalculation(distance)
                }
            }
            else -> {
                // When isFabStop is false, marker points and polyline or polygon points are both
                // added to the list; when it is true, polyline or polygon points are used only for
                // models with no markers.
                if (!isFabStop) {
                    // "Distance" is checked before "Area", so if shapeTypes holds both, only the
                    // distance branch runs.
                    if (shapeTypes.contains("Distance")) {
                        val listLatLng = ArrayList<LatLng>()
                        for (a in midLineModels.indices) {
                            if (midLineModels[a].markerPoints.isNotEmpty()) {
                                for (b in midLineModels[a].markerPoints.indices) {
                                    listLatLng.add(midLineModels[a].markerPoints[b].position)
                                }
                            }
                            // Polyline points are appended after the markers of the same model, so
                            // points common to both are counted in the combined line.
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

                        // isNullOrEmpty stops the null preference from reaching toInt; a
                        // non-numeric string would still throw.
                        if (!measureTypeDistance.isNullOrEmpty()) {
                            val distance = Utils.getLineDistance(listLatLng, measureTypeDistance.toInt())
                            Log.d("SetDistance", "Measured line distance: $distance")

                            setCalculation(distance)
                            setTotalCalculation(distance)

                            for (i in midLineModels.indices) {
                                val markerPoints = midLineModels[i].markerPoints
                                val distMarkerList = midLineModels[i].distMarkerList
                                val markerCount = markerPoints.size

                                // Unlike shape 3, this loop closes the ring: with n markers there
                                // are n segments, the last one returning to marker 0.
                                for (j in 0 until markerCount) {
                                    val linePointList = ArrayList<LatLng>()
                                    linePointList.add(markerPoints[j].position)

                                    // With a single marker the closing segment joins marker 0 to
                                    // itself, giving a zero-length segment.
                                    if (j == markerPoints.size - 1) {
                                        linePointList.add(markerPoints[0].position)
                                    } else {
                                        linePointList.add(markerPoints[j + 1].position)
                                    }

                                    Log.d("Debug", "Segment points: ${linePointList.map { it.toString() }}")
                                    val distance = Utils.getLineDistance(linePointList, measureTypeDistance.toInt())
                                    Log.d("SetDistance", "Distance for segment $j: $distance")

                                    // A null segment distance leaves the existing label icon
                                    // unchanged.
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
                        val listLatLng = ArrayList<LatLng>()
                        for (a in midLineModels.indices) {
                            if (midLineModels[a].markerPoints.isNotEmpty()) {
                                for (b in midLineModels[a].markerPoints.indices) {
                                    listLatLng.add(midLineModels[a].markerPoints[b].position)
                                }
                            }
                            // The same approach is used for area: marker points come first,
                            // followed by the polygon outline points of each model.
                            if (midLineModels[a].polygon != null && midLineModels[a].polygon!!.points.isNotEmpty()) {
                                for (i in midLineModels[a].polygon!!.points.indices) {
                                    listLatLng.add(midLineModels[a].polygon!!.points[i])
                                }
                            } else {
                                Log.d("SetDistance", "No valid points available for distance calculation in saveLineModel.")
                            }
                        }
                        prefrence!!.setMeasureTypeArea(measuremntType.toString())
                        val measureTypeDistance = prefrence!!.measureTypeArea()
                        if (!measureTypeDistance.isNullOrEmpty()) {
                            // The area is computed over the combined list of markers and polygon
                            // points of all models as one shape.
                            val distance = Utils.measureArea(
                                this, listLatLng, prefrence!!.measureTypeArea()!!.toInt()
                            )
                            Log.d("SetDistance", "Measured area distance: $distance")
                            // A null area is shown as "0.0" in both the current and total values.
                            setCalculation((distance ?: 0.0).toString())
                            setTotalCalculation((distance ?: 0.0).toString())
                            for (i in midLineModels.indices) {
                                // As in shape 1, labels are indexed by distMarkerList, so
                                // markerPoints must be at least as long as distMarkerList.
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
                    // This check always holds here because the else branch is reached only when
                    // isFabStop is true.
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

                                // Models without markers get no segment labels, even when a
                                // polyline supplied their points.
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
                            // In the stopped state, the area points also prefer markers and fall
                            // back to polygon points.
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
                            // This branch saves and reads the distance measure type, not the area
                            // type, and measures with getLineDistance, so the value shown is a
                            // perimeter length.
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
                                        // Each marker gets a closed-ring segment label, ending
                                        // with the segment from the last marker back to marker 0.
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
}
