package geo.gpsfence.mapster.activity

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils

@SuppressWarnings("ALL")
class PreviewActivity : AppCompatActivity(), ServiceCallbacks,
    GoogleMap.OnMarkerDragListener,
    GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
    View.OnClickListener {

    private var googleMap: GoogleMap? = null


    private var mapShape: Int = 0

    private var isEraseAdded: Boolean = false
    private var isEraseTools: Boolean = false
    private var isPenAdded: Boolean = false

    lateinit var context: Context
    private var prefrence: PrefManager? = null
    private val listLine: ArrayList<LatLng> = ArrayList()

    private var drawcolorCode: Int = 0
    private var lng: Double = 0.0

    private var markerlatitude: Marker? = null
    private var singleMarker: Marker? = null
    private var lineListIndex: Int = 0
    private var lineMarkerIndex: Int = 0

    private var allLineModel: AllLineModel? = null
    private var allLineModels: ArrayList<AllLineModel> = ArrayList()
    private var midLineModels: ArrayList<AllLineModel> = ArrayList()
    private var isLineMarkerDrag: Boolean = false
    private var checkdrawLine: Boolean = false
    private var checkdrawarea: Boolean = false
    private val polylines: ArrayList<Polyline> = ArrayList()

    private var mapCurrentShape: String? = null
    private var distance: String? = null
    private val polygonList: MutableList<Polygon> = ArrayList()


    override fun onMarkerDrag(marker: Marker) {
        // The shape is read again from preferences on every drag event, so a change saved
        // elsewhere takes effect during the drag.
        mapShape = prefrence!!.mapShape!!
        marker.isDraggable = true
        var lat = marker.position.latitude
        var lng = marker.position.longitude
        // A drag on a marker found in midLineModels at drag start takes priority over drawing or
        // erasing with the shape tools.
        if (isLineMarkerDrag) {
            dragLine(marker)
        } else if (mapShape == 6) {
            val lat = marker.position.latitude
            val lng = marker.position.longitude
            if (isEraseTools) {

                // An empty path means nothing was drawn with the eraser, so the erase-added flag
                // is reset before the search runs.
                if (listLine.size == 0) {
                    isEraseAdded = false
                }
                // Erase radius shrinks when zoomed in closely
                var value = if (googleMap!!.cameraPosition.zoom > 16f) {
                    0.00005f
                } else {
                    0.005f

                }
                // Removes at most one point per drag event: the first one whose latitude and
                // longitude are both within the radius of the marker, after which the loop breaks.
                for (i in 0 until listLine.size) {
                    if ((Math.abs((listLine[i]!!.latitude - lat)) < value) and (Math.abs(
                            (listLine[i]!!.longitude - lng)
                        ) < value)
                    ) {
                        // The last remaining point is never erased, so the path always keeps at
                        // least one vertex once one has been drawn.
                        if (listLine.size > 1) {
                            listLine.removeAt(i)
                        }
                        break
                    }
                }
                getTextImg(marker, lat, lng, false)
                return
            }
            checkdrawLine = true
            val polylineOptions = PolylineOptions()
            polylineOptions.color(drawcolorCode)
            polylineOptions.width(8f)
            polylineOptions.geodesic(true)
            // Each drag event appends the marker position and adds a new polyline made of the
            // whole path, so earlier polylines stay on the map until the next clear in drawLines1.
            listLine.add(marker.position)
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
                val value = if (googleMap!!.cameraPosition.zoom > 16f) {
                    0.00005f
                } else {
                    0.005f
                }
                // Same erase rule as the line shape: at most one point removed per event, and
                // never the last one.
                for (i in 0 until listLine.size) {
                    if ((Math.abs((listLine[i]!!.latitude - lat)) < value) and (Math.abs(
                            (listLine[i]!!.longitude - lng)
                        ) < value)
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
            // The width comes from allLineModel, which must be set before an area drag starts,
            // unlike the line shape's fixed width of 8.
            polylineOptions.width(allLineModel!!.lineWidth)
            // Area drawing also builds a new polyline from the whole point list on each drag
            // event; the filled polygon is drawn only in drawArea1 when the drag ends.
            listLine.add(marker.position)
            polylineOptions.addAll(listLine)
            googleMap!!.addPolyline(polylineOptions)
            getTextImg(marker, lat, lng, false)


        }

    }

    /**
     * Finds whether the dragged marker belongs to a stored line and records its list and marker
     * index, so later drag events edit that line instead of drawing.
     */
    override fun onMarkerDragStart(marker: Marker) {
        marker.isDraggable = true
        if (midLineModels.size > 0) {
            for (i in 0 until midLineModels.size) {
                for (j in 0 until midLineModels[i].markerPoints.size) {
                    // mapShape ends up as the shape of the last model in midLineModels, and that
                    // value decides the shape checks below.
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

        // Throws if mapCurrentShape was never set; the exception is not caught in this method.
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
     * Ends a drag: clears the line-marker state, or redraws the shape and recalculates its
     * measurement.
     */
    override fun onMarkerDragEnd(marker: Marker) {
        val position = marker.position
        marker.isDraggable = true
        try {
            if (isLineMarkerDrag) {
                isLineMarkerDrag = false
                // -1 marks that no stored line marker is being dragged.
                lineListIndex = -1
                lineMarkerIndex = -1
                // A line-marker drag skips the redraw and recalculation below.
                return
            }
            if (mapShape == 6) {
                if (isEraseTools) {
                    // After erasing, the map is cleared and the path drawn again from the
                    // remaining points.
                    drawLines1(listLine, "Add")
                }
                // The measurement is skipped while the saved distance unit is empty; a non-numeric
                // value throws and is caught below.
                if (prefrence!!.measureTypeDistance()!!.isNotEmpty()) {
                    val lineDistance = Utils.getLineDistance(listLine, prefrence!!.measureTypeDistance()!!.toInt())
                    setCalculation(lineDistance)
                    setTotalCalculation(lineDistance)
                }
            } else if (mapShape == 5) {
                // position was read from this marker at the start of the method, so this only
                // replaces a matching point with the same value and tags the marker with it.
                for (i in 0 until listLine.size) {
                    if (listLine[i] == position) {
                        listLine[i] = marker.position
                        marker.tag = marker.position

                    }
                }
                drawArea1(listLine, "Add")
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
     * Always returns true, which tells the map the click was handled, so the default camera move
     * and info window do not happen.
     */
    override fun onMarkerClick(marker: Marker): Boolean {

        var markerLat = marker.position.latitude
        var markerLng = marker.position.longitude
        try {
            if (mapShape == 3) {
                if (!allLineModels.isEmpty()) {
                    for (i in 0 until allLineModels.size) {
                        for (j in 0 until allLineModels[i].markerPoints.size) {
                            // indexOf gives -1 when the marker is not in this model, and no bottom
                            // sheet opens in that case.
                            var index = allLineModels[i].markerPoints.indexOf(marker)
                            if ((allLineModels[i].markerShapModel[j].mapShape) == 0) {
                                markerlatitude?.showInfoWindow()
                            }
                            if ((allLineModels[i].markerShapModel[j].mapShape) == 3) {
                                isLineMarkerDrag = true
                                if (index > -1) {
                                    shapeBottomSheet(marker, markerLat, markerLng, index)
                                    // break leaves only the inner loop; the outer loop still
                                    // checks the remaining models.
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
                                markerlatitude?.showInfoWindow()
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

                            // shapeTypes starts empty, so no bottom sheet opens here until it has
                            // been filled.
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



    private var shapeTypes: List<String> = ArrayList()



    /**
     * Draws the path as a single polyline and shows its length; a non-numeric saved distance unit
     * throws here, since nothing catches it.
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
     * Clears everything on the map, resets the erase and pen flags, and redraws the path when it
     * is not empty.
     */
    fun drawLines1(listLineTemp: ArrayList<LatLng>, lineMode: String) {

        if (listLineTemp.size > 0) {

            if (googleMap != null) {
                // clear also removes markers and polygons drawn by this activity.
                googleMap!!.clear()
                isEraseTools = false
                isEraseAdded = false
                isPenAdded = false

            }

            if (lineMode == "Add") {
                // Adds one polyline of the whole path for each point, so a path of n points
                // produces n overlapping polylines.
                for (i in 0 until listLineTemp.size) {
                    val options: PolylineOptions =
                        PolylineOptions().addAll(listLineTemp)
                    polylines.add(googleMap!!.addPolyline(options))
                    // Indexing by i assumes polylines was empty before this loop; entries from
                    // earlier calls would be styled instead.
                    polylines[i].color = drawcolorCode
                    polylines[i].width = 15f
                    polylines[i].isGeodesic = true

                }
            }
        }

        // The distance is shown even when the path is empty and nothing was drawn.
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
     * Replaces the current polygon with one built from the given points and shows its area.
     */
    fun drawArea1(listAreaTemp: ArrayList<LatLng>, areaMode: String) {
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

                // Earlier polygons are removed first, so only one area polygon shows at a time.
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
}
