package geo.gpsfence.mapster.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.databinding.ActivityPreviewBinding
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.model.MarkerShapeModel
import geo.gpsfence.mapster.model.PointsRecords
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils

class PreviewActivity : AppCompatActivity(), ServiceCallbacks,
    GoogleMap.OnMarkerDragListener,
    GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapClickListener,
    View.OnClickListener {

    private var binding: ActivityPreviewBinding? = null
    private var googleMap: GoogleMap? = null
    private var drawcolorCode = 0
    private var isFabStop = false
    private var prefrence: PrefManager? = null
    private var lng = 0.0
    private var bitmap: Bitmap? = null
    private var points = ""
    private var isNewLine = false
    private var isAreaSelected = false
    private var isDistanceSelected = false
    private var iconName = ""

    lateinit var listIcon: List<String>
    lateinit var iconnameList: List<String>
    private lateinit var listDistance: ArrayList<LatLng>
    private lateinit var pointsModel: ArrayList<PointsRecords>
    private lateinit var drawColorPreview: String
    private var allLineModel: AllLineModel? = null
    private lateinit var allLineModels: ArrayList<AllLineModel>
    private lateinit var midLineModels: ArrayList<AllLineModel>

    private lateinit var mapCurrentShape: String

    private lateinit var concatenatedLineIndexes: String
    private lateinit var shapeTypes: MutableList<String>


    private lateinit var drawcolor: String

    @Synchronized
    protected fun buildGoogleApiClient() {
        val prefrence1: PrefManager? = this@PreviewActivity.prefrence
        val str: String = prefrence1?.defaultLineColor ?: "#000000"
        val parseColor: Int = Color.parseColor(str)

        // Normalises the parsed colour to lowercase hex; an opaque red from "#FF0000" parses to
        // 0xFFFF0000, and "%06x" prints all eight hex digits, "#ffff0000", because the alpha byte
        // is set.
        this.drawcolor = String.format("#%06x", Integer.valueOf(parseColor))
        this.drawcolorCode = parseColor
        this.isFabStop = false
        val activityPreviewBinding = this.binding
        activityPreviewBinding?.imgColorPickerForLine?.setColorFilter(this.drawcolorCode)

        val allDistanceList = ArrayList<LatLng>()
        val allAreaList = ArrayList<LatLng>()

        // Each record is decoded in turn into listDistance, which is shared and cleared per
        // record, so the handle*Shape calls must run before the next iteration overwrites it.
        for (i in pointsModel.indices) {
            points = pointsModel[i].points
            drawColorPreview = pointsModel[i].color
            mapCurrentShape = pointsModel[i].isDistance

            // Builds a comma-separated list of line indexes across all records, e.g. 3 then 5
            // gives "3,5"; the separator is added only once the string already holds an entry.
            if (this.concatenatedLineIndexes.isNotEmpty()) {
                concatenatedLineIndexes += ","
            }

            // Append the current item's lineIndex to the string
            concatenatedLineIndexes += pointsModel[i].lineIndex

            // measureType must be an integer string; any other text throws NumberFormatException
            // and aborts the whole loop, since this method has no catch.
            val shapeSelected = pointsModel[i].measureType.toInt()

            // Points arrive one per line; a blank or malformed line is dropped below, but a
            // non-numeric lat or lng still throws.
            var locationPoints = points.trim().split("\n")
            listDistance.clear()
            // Each line holds "lat,lng"; lines with fewer than two parts are skipped
            for (point in locationPoints) {
                var wpt = point.trim().split(",")
                if (wpt.size >= 2) {
                    val lat = wpt[0].toDouble()
                    val lng = wpt[1].toDouble()
                    listDistance.add(LatLng(lat, lng))
                }
            }

            iconName = pointsModel[i].iconname

            listIcon = if (iconName.isNotEmpty()) {
                iconName.trim().split("\n")
            } else {
                emptyList() // If iconName is empty, use an empty list
            }

            // Each icon line may hold several names separated by " ," (space then comma); empty
            // pieces are removed so marker indexes line up with real names.
            iconnameList = listIcon
                .flatMap { imageName ->
                    imageName.trim().split(" ,".toRegex()).filter { it.isNotEmpty() }
                }

            when (mapCurrentShape) {
                "Distance" -> {
                    shapeTypes.add("Distance")
                    // allDistanceList accumulates over every Distance record, so the marker loop
                    // below re-adds markers for points of earlier records too, not only the
                    // current one.
                    allDistanceList.addAll(listDistance)
                    handleDistanceShape(pointsModel[i].lineIndex, shapeSelected.toString(),
                        drawColorPreview, iconName, iconnameList
                    )
                    for ((index, latLng) in allDistanceList.withIndex()) {
                        val markerShapeModel = MarkerShapeModel()
                        markerShapeModel.lati = latLng.latitude
                        markerShapeModel.longi = latLng.longitude
                        markerShapeModel.image = getIconDrawable(iconName)  // Convert icon name to drawable
                        // Icon names pair with points by position in the accumulated list; points
                        // past the end of iconnameList get an empty name.
                        markerShapeModel.imageName = iconnameList.getOrNull(index) ?: ""
                        markerShapeModel.mapShape = shapeSelected
                        Log.d("imageName",
                            "imageName : " + markerShapeModel.imageName
                        )
                        // allLineModel must be non-null here, otherwise this throws.
                        allLineModel!!.markerShapModel.add(markerShapeModel)
                    }
                    Log.d("handleDistanceShape",
                        "handleDistanceShape : " + iconName + "  shape : " + pointsModel[i].measureType
                    )
                }
                "Area" -> {
                    shapeTypes.add("Area")
                    // Same accumulation as for Distance: allAreaList grows across Area records and
                    // the loop walks all of it each time.
                    allAreaList.addAll(listDistance)
                    handleAreaShape(pointsModel[i].lineIndex, shapeSelected.toString(), drawColorPreview, iconName, iconnameList)
                    for ((index, latLng) in allAreaList.withIndex()) {
                        val markerShapeModel = MarkerShapeModel()
                        markerShapeModel.lati = latLng.latitude
                        markerShapeModel.longi = latLng.longitude
                        markerShapeModel.image = getIconDrawable(iconName)  // Convert icon name to drawable
                        markerShapeModel.imageName = iconnameList.getOrNull(index) ?: ""
                        markerShapeModel.mapShape = shapeSelected
                        allLineModel!!.markerShapModel.add(markerShapeModel)
                    }
                    Log.d("handleDistanceShape",
                        "handleAreaShape : " + iconName + "  shape : " + pointsModel[i].measureType)
                }
            }
        }
    }

    private fun handleDistanceShape(lineValue: Int, shapeSelectedString: String, color: String, iconName: String, iconnameList: List<String>) {
        // Reads listDistance as filled for the current record; markers are drawn only when the
        // record has icon names.
        drawLine(listDistance, lineValue, shapeSelectedString, color)
        if (iconName.isNotEmpty()) {
            drawMarker(listDistance, lineValue, shapeSelectedString, color, iconnameList, "Distance")
        }

    }

    private fun handleAreaShape(lineValue: Int, shapeSelectedString: String, color: String, iconName: String, iconnameList: List<String>) {
        drawAreaPreview(listDistance, lineValue, shapeSelectedString, color)
        if (iconName.isNotEmpty()) {
            drawMarker(listDistance, lineValue, shapeSelectedString, color, iconnameList, "Area")
        }
    }


    fun zoomRoute(listAreaTemp: ArrayList<LatLng>?) {
        try {
            if (googleMap != null) {
                val builder = LatLngBounds.Builder()
                // A null list throws and is caught by the outer handler; an empty list makes
                // build() throw, which the inner handler swallows, leaving the camera unchanged.
                for (item in listAreaTemp!!) {
                    builder.include(item)
                }
                try {
                    val bounds = builder.build()
                    googleMap!!.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            bounds,
                            80 //bounds padding
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    fun setCalculation(distance: String) {
        try {
            // Expects "type#value"; trailing empty parts are dropped, so "km#" yields one element
            // and indexing [1] below throws, caught by the handler.
            val getCalculation = distance.split(Regex("#"))
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

            if (getCalculation.isNotEmpty()) {
                binding!!.txtDistanceType.text = getCalculation[0]


                // if I draw area  then
                if((this.mapCurrentShape.equals("Area")) || (isAreaSelected) || shapeTypes.contains("Area")){

                    binding!!.txtDistanceName.text = "Distance "+getCalculation[1]

                }

                // if I draw line r distance then

                if((this.mapCurrentShape.equals("Distance")) || (isDistanceSelected) || shapeTypes.contains("Distance")){
                    binding!!.txtDistanceName.text ="Distance "+getCalculation[1]

                }


            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setTotalCalculation(distance: String){
        try {
            // "value#unit"; without a separator the whole text is the value
            val (distanceValue, distanceUnit) = if (distance.contains('#')) {
                // Anything other than exactly two parts, e.g. "1#2#km", falls back to the
                // untrimmed whole text as the value with no unit.
                distance.split('#').map { it.trim() }.takeIf { it.size == 2 } ?: listOf(distance, "")
            } else {
                listOf(distance.trim(), "")
            }


            // for calulation total distance for line
            if((this.shapeTypes.contains("Distance")) || (this.mapCurrentShape.equals("Distance"))){

                val linetext = binding?.txtTotalLineDistance
                if (linetext != null) {
                    // Label updates are posted to the UI thread, so this may be called from a
                    // background callback.
                    runOnUiThread {
                        linetext.text = "Line: "+distanceValue+" "+distanceUnit
                    }
                }

            }


            // for caluate total distance for area
            if((this.shapeTypes.contains("Area")) || (this.mapCurrentShape.equals("Area"))){

                val areatext = binding?.txtTotalAreaDistance
                if (areatext != null) {
                    runOnUiThread {
                        areatext.text = "Area: "+distanceValue+" square "+distanceUnit
                    }
                }

            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun addLine(latLng: LatLng): Any {
        return try {
            if (allLineModel != null) {
                val options = MarkerOptions().apply {
                    position(latLng)
                    zIndex(50f)
                    anchor(0.5f, 0.5f)
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.icdot))
                    title(latLng.toString())
                }
                var dist = 0.0
                var lati = 0.0
                var longi = 0.0

                // A distance is measured only when a previous line has a last marker; the first
                // point of the first line gets dist 0.0.
                if (allLineModels.isNotEmpty() && allLineModels.last().markerPoints.isNotEmpty()) {
                    val lineDistList = ArrayList<LatLng>()

                    lati =
                        allLineModels.last().markerPoints.last().position.latitude
                    longi =
                        allLineModels.last().markerPoints.last().position.longitude
                    dist = calculationByDistance(
                        LatLng(lati, longi),
                        LatLng(latLng.latitude, latLng.longitude)
                    )

                    lineDistList.addAll(
                        listOf(
                            LatLng(lati, longi),
                            latLng
                        )
                    )

                    // Plain average of coordinates; this is the midpoint used to place the
                    // distance label, not the geodesic midpoint.
                    val midPoint = LatLng(
                        (latLng.latitude + lati) / 2,
                        (latLng.longitude + longi) / 2
                    )

                    val lineDist =
                        Utils.getLineDistance(lineDistList, prefrence!!.measureTypeDistance()!!.toInt())

                    if (prefrence!!.showDistance) {
                        val bearing =
                            SphericalUtil.computeHeading(lineDistList[0], lineDistList[1]).toFloat()
                        // Turns the heading by 90 degrees so the flat label runs along the
                        // segment: heading 30 gives -60, heading -30 gives 60.
                        val rotation = if (bearing < 0) bearing + 90 else bearing - 90

                        val marker = googleMap!!.addMarker(
                            MarkerOptions()
                                .position(midPoint)
                                .flat(true)
                                .rotation(rotation)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(lineDist)!!))
                        )

                        // Blank distance text leaves the label marker with an empty title.
                        marker!!.title = if (lineDist.trim { it <= ' ' }.isNotEmpty()) lineDist else ""
                        allLineModel!!.distMarkerList.add(marker)
                    }
                }

                allLineModel!!.markerShapModel.add(
                    MarkerShapeModel().apply {
                        // Records the previous point's coordinates, not latLng; with no previous
                        // point these stay 0.0.
                        this.lati = lati
                        this.longi = longi
                        image = R.drawable.icdot
                        imageName = "icdot"
                        mapShape = 3
                    }
                )

                // The first point of a new line registers allLineModel in both lists; later points
                // extend the last line in allLineModels.
                if (isNewLine) {
                    drawLineNew(allLineModel!!, options, dist)
                    allLineModels.add(allLineModel!!)
                    midLineModels.add(allLineModel!!)
                    isNewLine = false
                } else {
                    drawLineNew(allLineModels[allLineModels.size - 1], options, dist)
                }
                Unit
            } else {
                // allLineModel is null on this branch, so the !! throws and the catch returns
                // Unit.
                allLineModel!!.markerShapModel.add(
                    MarkerShapeModel().apply {
                        lati = 0.0
                        longi = 0.0
                        image = R.drawable.icdot
                        imageName = "icdot"
                        mapShape = 3
                    }
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Unit
        }
    }


    private fun drawLineNew(lineModel: AllLineModel, markerOption: MarkerOptions, distancee: Double) {
        val lineDistList = ArrayList<LatLng>()
        if (isNewLine) {
            // Starting a new line discards markers and distance labels held by this model before
            // adding the first point.
            lineModel.markerPoints.clear()
            lineModel.distMarkerList.clear()
            val marker = googleMap!!.addMarker(markerOption.draggable(true))
            marker!!.tag = marker.id
            marker.title = markerOption.position.toString()
            lineModel.markerPoints.add(marker)
        } else {
            // Points closer than 0.007 to the previous one, in the units of calculationByDistance,
            // add no marker, which filters out repeated taps.
            if (distancee > 0.007){
                val marker = googleMap!!.addMarker(markerOption.draggable(true))
                marker!!.tag = marker.id
                marker.title = markerOption.position.toString()
                lineModel.markerPoints.add(marker)
            }
        }
        // The old polyline is removed and rebuilt from all markers, since points are only appended
        // to the list, never to the drawn line.
        if (lineModel.polyline != null) {
            lineModel.polyline!!.remove()
        }

        for (i in 0 until lineModel.markerPoints.size) {
            lineDistList.add((lineModel.markerPoints[i]).position)
        }
        // A polyline needs at least two points, so a line with one marker shows only that marker.
        if (lineModel.markerPoints.size >= 2) {
            val options = PolylineOptions()
            options.addAll(lineDistList)
                .color(drawcolorCode)
                .zIndex(50f)
                .width(lineModel.lineWidth)
            var newPolyline = googleMap!!.addPolyline(options)
            lineModel.polyline = newPolyline
        }
        lineDistList.clear()
        // The total covers every stored line plus this one; when lineModel is already in
        // allLineModels its points are counted twice.
        for (dd in allLineModels.indices) {
            for (i in 0 until allLineModels[dd].markerPoints.size) {
                lineDistList.add((allLineModels[dd].markerPoints[i]).position)
            }
        }

        for (i in 0 until lineModel.markerPoints.size) {
            lineDistList.add((lineModel.markerPoints[i]).position)
        }
        val lineDistance = Utils.getLineDistance(lineDistList, prefrence!!.measureTypeDistance()!!.toInt())
        setCalculation(lineDistance)
        textAsBitmap(lineDistance)
    }


}
