package geo.gpsfence.mapster.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.adapter.CustomInfoWindowGoogleMapAdapter
import geo.gpsfence.mapster.adapter.ShapeAdapter
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.model.MarkerShapeModel
import geo.gpsfence.mapster.model.ShapeModel
import geo.gpsfence.mapster.utils.InfoWindowData
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils

class PreviewActivity : AppCompatActivity(), ServiceCallbacks, GoogleMap.OnMarkerDragListener,
    GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, View.OnClickListener {

    private var bitmap: Bitmap? = null
    private var googleMap: GoogleMap? = null
    private var isMapClicked = false
    var midLineModels: ArrayList<AllLineModel> = ArrayList()
    private var markerlatitude: Marker? = null
    private var poiManual = false
    private var prefrence: PrefManager? = null
    private var mapCurrentShape: String? = null
    private var isEraseAdded: Boolean = false
    private var isPenAdded: Boolean = false
    private var checkdrawLine: Boolean = false
    private var checkdrawarea: Boolean = false
    private var mapShape: Int = 0
    var markerShape: Int = 0
    private var isEraseTools: Boolean = false
    var markerShapeName: String = ""

    private lateinit var info: InfoWindowData
    lateinit var recShapeLayout: RecyclerView

    /**
     * Taps only act while isMapClicked is set. mapShape picks the handler: 3 adds a line point, 1
     * adds an area point, 0 places a point of interest, and 6 and 5 drop a pen or eraser marker
     * for line or area drawing.
     */
    override fun onMapClick(latLng: LatLng) {
        if (isMapClicked) {
            if (mapShape == 3) {
                addLine(latLng)
            } else if (mapShape == 6) {
                try {
                    if (isEraseTools) {
                        // An eraser marker is placed only once a line is being drawn, and only one
                        // at a time, because isEraseAdded stays set after the first placement.
                        if (checkdrawLine && !isEraseAdded) {
                            setMarkerName(
                                googleMap!!.addMarker(
                                    MarkerOptions().position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.iceraser))
                                        .draggable(true)
                                )!!
                            )
                            // This stays true until reset elsewhere, so later taps in this mode
                            // add no more eraser markers.
                            isEraseAdded = true
                        }
                    } else {
                        if (!isPenAdded) {
                            setMarkerName(
                                googleMap!!.addMarker(
                                    MarkerOptions().position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icpen))
                                        .draggable(true)
                                )!!
                            )

                            // This caps the pen marker at one per session. Further taps are
                            // ignored until the flag is cleared.
                            isPenAdded = true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (mapShape == 0) {
                // Without manual point mode, a tap opens the geofence dialog instead of placing a
                // point.
                if (!poiManual) {
                    dialogGeoFence()
                } else {
                    // Manual point mode is consumed by a single tap, so the next tap falls back to
                    // the dialog.
                    poiManual = false
                    if (googleMap != null) {
                        // Clearing removes every earlier marker, polyline and polygon, so only the
                        // new point remains shown.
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

                    info = InfoWindowData()
                    info.setLatitude(getString(R.string.latitude) + " : " + lat)
                    info.setLongitude(getString(R.string.longitude) + " : " + lng)
                    info.setDegreelatitude(getString(R.string.degreelatitude) + " : " + convertedLati)
                    info.setDegreelongitude(getString(R.string.degreelongitude) + " : " + convertedLongi)

                    val customInfoWindow =
                        CustomInfoWindowGoogleMapAdapter(
                            this
                        )
                    // The adapter must be set before showInfoWindow below, or the window would not
                    // use the custom layout.
                    googleMap!!.setInfoWindowAdapter(customInfoWindow)

                    var m = googleMap!!.addMarker(markerOptions)
                    // This marker carries the raw LatLng as its tag. The one below carries the
                    // InfoWindowData that the adapter reads.
                    m!!.tag = latLng

                    try {
                        markerlatitude = googleMap!!.addMarker(markerOptions)
                        markerlatitude!!.tag = info
                        markerlatitude!!.showInfoWindow()
                        markerlatitude!!.setPosition(latLng)
                        // The current zoom is kept, so the camera only pans to the tapped point.
                        val cameraPosition = CameraPosition.Builder()
                            .target(LatLng(lat, lng))
                            .zoom(googleMap!!.cameraPosition.zoom)
                            .build()
                        val cameraUpdate =
                            CameraUpdateFactory.newCameraPosition(
                                cameraPosition
                            )
                        googleMap!!.animateCamera(cameraUpdate)
                        m = googleMap!!.addMarker(markerOptions)
                        m!!.tag = latLng
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
            } else if (mapShape == 1) {
                addArea(latLng)
            } else if (mapShape == 5) {
                    try {
                        if (isEraseTools) {
                            // Area drawing mirrors the line branch and uses checkdrawarea as its
                            // precondition.
                            if (checkdrawarea && !isEraseAdded) {
                                setMarkerName(googleMap!!.addMarker(MarkerOptions().position(latLng).icon(
                                    BitmapDescriptorFactory.fromResource(R.drawable.iceraser)
                                ).draggable(true))!!)
                                isEraseAdded = true
                            }
                        } else {
                            if (!isPenAdded) {
                                setMarkerName(googleMap!!.addMarker(MarkerOptions().position(latLng).icon(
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
     * markerIndex is passed on to deleteMarker, which searches by tag and does not rely on it.
     */
    private fun shapeBottomSheet(marker: Marker, markerLat: Double, markerLng: Double, markerIndex: Int) {
        val dialog = BottomSheetDialog(this@PreviewActivity, R.style.CustomBottomSheetDialogTheme)
        dialog.setContentView(R.layout.shaplayout)

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The sheet cannot be dismissed by back or outside touch, so it closes only through
        // delete, cancel or continue.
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

        val itemClickListener = ShapeAdapter(this,
            shapeList,
            object : ShapeAdapter.onItemClickListeners {
                override fun onClick(id: Int, imageShape: Int, shapeName : String) {
                    // The chosen shape is applied right away for a live preview. Continue applies
                    // it again with the same values.
                    markerShape = imageShape
                    markerShapeName =  shapeName
                    try {
                        // Loop through each line model
                        for (i in midLineModels.indices) {
                            // Loop through each shape index within the current line model
                            for (j in midLineModels[i].markerPoints.indices) {
                                val mapShape: Int = (midLineModels[i].markerShapModel[j] as MarkerShapeModel).mapShape
                                // indexOf returns -1 when the marker belongs to another line, and
                                // the range check below skips that line.
                                val markerIndex = midLineModels[i].markerPoints.indexOf(marker)
                                if (markerIndex in 0 until midLineModels[i].markerShapModel.size) {
                                    // Set the marker shape for the marker point
                                    (midLineModels[i].markerShapModel[markerIndex] as MarkerShapeModel).setLati(markerLat)
                                    (midLineModels[i].markerShapModel[markerIndex] as MarkerShapeModel).setLongi(markerLng)
                                    (midLineModels[i].markerShapModel[markerIndex] as MarkerShapeModel).setImage(markerShape)
                                    (midLineModels[i].markerShapModel[markerIndex] as MarkerShapeModel).setImageName(markerShapeName)
                                    // The icon is rebuilt from the chosen drawable at 90x90,
                                    // whatever the drawable's own size.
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

        // Four columns lay the eight shapes out in two rows.
        recShapeLayout.layoutManager = GridLayoutManager(this, 4)
        recShapeLayout.adapter = itemClickListener

        imgDelete!!.setOnClickListener {
            deleteMarker(marker, markerShape, markerIndex) // Call the delete function
            dialog.dismiss()
        }

        imgCancel!!.setOnClickListener {
            dialog.dismiss()

        }

        // Continue writes position, image id and image name into the model of every line that
        // holds this marker, then closes the sheet.
        btnContinue!!.setOnClickListener {
            // Loop through each line model
            for (i in midLineModels.indices) {
                // Loop through each shape index within the current line model
                for (j in midLineModels[i].markerPoints.indices) {
                    val markerIndex = midLineModels[i].markerPoints.indexOf(marker)
                    if (markerIndex in 0 until midLineModels[i].markerShapModel.size) {
                        // Set the marker shape for the marker point
                        (midLineModels[i].markerShapModel[markerIndex] as MarkerShapeModel).setLati(markerLat)
                        (midLineModels[i].markerShapModel[markerIndex] as MarkerShapeModel).setLongi(markerLng)
                        (midLineModels[i].markerShapModel[markerIndex] as MarkerShapeModel).setImage(markerShape)
                        (midLineModels[i].markerShapModel[markerIndex] as MarkerShapeModel).setImageName(markerShapeName)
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
        // decodeResource needs a bitmap resource. A resource that does not decode to a bitmap
        // would fail in createScaledBitmap.
        val originalBitmap = BitmapFactory.decodeResource(context.resources, imageShape)
        return Bitmap.createScaledBitmap(originalBitmap, 90, 90, false)
    }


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
                        // The search stops at the first match, so one confirm removes at most one
                        // point from one line.
                        if (removed) break
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)
        val alert = builder.create()
        alert.show()
    }


    /**
     * This removes the point at markerIndex from the given line. It then rebuilds that line's
     * polyline and polygon from the points left and recomputes the shown distance or area. An
     * index out of range leaves everything but the cleared distance markers untouched.
     */
    private fun updateLineShape(lineModelIndex: Int, markerIndex: Int) {
        // Get the line model at the current index
        val lineModel = midLineModels.getOrNull(lineModelIndex)
        if (lineModel == null) {
            return
        }

        // Distance markers are removed from the map and from the list before the points change, so
        // none stays behind at a stale segment.
        for (distMarkers in lineModel.distMarkerList) {
            distMarkers.remove()
        }
        lineModel.distMarkerList.clear()


        val removedPoint = lineModel.markerPoints.getOrNull(markerIndex) ?: return
        // removedPoint is kept so that segments touching its position can still be skipped after
        // it leaves the list.
        lineModel.markerPoints.removeAt(markerIndex)

        /**
         *  line shape distance
         **/

        val resultPoints = lineModel.markerPoints.mapIndexed { i, current ->
            if (i > 0) {
                val previous = lineModel.markerPoints[i - 1]
                // Skip segments that touch the removed marker's position
                if (previous.position != removedPoint.position && current.position != removedPoint.position) {
                    return@mapIndexed listOf(previous.position, current.position)
                }
            }
            return@mapIndexed emptyList<LatLng>()
        }.flatten().toMutableList()


        // A polyline needs at least two points. With fewer, it is removed from the map and the
        // model reference is cleared.
        if (resultPoints.size >= 2) {
            val updatedPolyline = lineModel.polyline
            if (updatedPolyline != null) {
                updatedPolyline.points = resultPoints
                updateDistanceMarkers(lineModelIndex)
                val strClaim = prefrence?.measureTypeDistance()
                val parsedValue =
                    if (prefrence != null && strClaim != null) strClaim.toInt() else 0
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
            // With more than two points, the first point is appended to close the ring. For
            // example, A,C,C,D becomes A,C,C,D,A. Exactly two points are used as they are.
            if (resultPoints.size > 2) {
                areaPoints =
                    resultPoints.toMutableList().apply { add(resultPoints[0]) } // Enclose the area
            }
            val updatedPolygon = lineModel.polygon
            if (updatedPolygon != null) {
                updatedPolygon.points = areaPoints
                // Distance markers are rebuilt again here, so a line that has both a polyline and
                // a polygon gets them refreshed twice.
                updateDistanceMarkers(lineModelIndex)
                setCalculation(
                    Utils.getAreaLineDistance(
                        areaPoints,
                        prefrence?.let { pref -> pref.measureTypeArea()?.let { it.toInt() } } ?: 0
                    )
                )
            }
        } else {
            // With fewer than two points the polygon is dropped and the shown value is reset to
            // "0.0". This also overwrites any distance set above.
            lineModel.polygon?.remove()
            lineModel.polygon = null
            setCalculation("0.0")

        }
    }
}
