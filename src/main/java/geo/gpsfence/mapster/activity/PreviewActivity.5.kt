package geo.gpsfence.mapster.activity

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils

class PreviewActivity : AppCompatActivity(),
    ServiceCallbacks, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapClickListener, View.OnClickListener {

    private lateinit var bitmap: Bitmap

    private var googleMap: GoogleMap? = null

    //Prefrence
    private var prefrence: PrefManager? = null

    private var points = ""
    private val height = 0
    private val width = 0
    private var concatenatedLineIndexes: String? = null
    private var allLineModel: AllLineModel? = null
    private var allLineModels: ArrayList<AllLineModel?>? = null
    private var lng = 0.0

    private var saveSelectedLine = 0


    fun drawMarker(
        listLineTemp: ArrayList<LatLng>, selectedLine: Int,
        measureType: String,
        drawColor: String, iconNameList: List<String>, isDistance: String
    ) {

        try {
            val allModal = midLineModels!!.getOrNull(selectedLine)

            saveSelectedLine = selectedLine
            var index = 0
            for (lineTemp in listLineTemp) {
                var drawable: BitmapDrawable? = null
                // A missing icon name becomes "", which matches no branch, so a point without a
                // name is skipped rather than failing.
                val iconName = iconNameList.getOrNull(index)?: ""
                index++
                if (iconName.contains("icdot")) {
                    drawable = resources.getDrawable(R.drawable.icdot) as BitmapDrawable
                } else if (iconName.contains("rectangle")) {
                    drawable = resources.getDrawable(R.drawable.rectangle) as BitmapDrawable
                } else if (iconName.contains("carbon_location")) {
                    drawable = resources.getDrawable(R.drawable.carbon_location) as BitmapDrawable
                } else if (iconName.contains("polygon")) {
                    drawable = resources.getDrawable(R.drawable.polygon) as BitmapDrawable
                } else if (iconName.contains("round")) {
                    drawable = resources.getDrawable(R.drawable.round) as BitmapDrawable
                } else if (iconName.contains("tabler_location")) {
                    drawable = resources.getDrawable(R.drawable.tabler_location) as BitmapDrawable
                } else if (iconName.contains("mingcute_location")) {
                    drawable = resources.getDrawable(R.drawable.mingcute_location) as BitmapDrawable
                } else if (iconName.contains("teeny_location")) {
                    drawable = resources.getDrawable(R.drawable.teeny_location) as BitmapDrawable
                } else if (iconName.contains("dot")) {
                    drawable = resources.getDrawable(R.drawable.dot) as BitmapDrawable
                }

                if (drawable != null) {
                    setIcon(drawable, lineTemp, selectedLine, isDistance)
                }
            }
            if (prefrence!!.showDistance) {
                if (isDistance == "Distance") {
                    // Get distances to display on the map lines
                    val midpoints = getPolylineMidpoints(listLineTemp, isDistance)

                    // The unit preference is parsed with toInt. A non-numeric value throws, and
                    // the outer catch swallows it before the camera moves.
                    val distance =
                        Utils.getLineDistance(listLineTemp, prefrence!!.measureTypeDistance()!!.toInt())
                    val bitmap = textAsBitmap(distance)

                    for (point in midpoints) {
                        // A midpoint that coincides exactly with a vertex gets no label. This
                        // happens when two consecutive points are identical, because their
                        // midpoint equals both of them.
                        val permission = listLineTemp.none {
                            it.latitude == point.latitude && it.longitude == point.longitude
                        }
                        if (permission) {
                            // Each midpoint i lies between vertices i and i+1, so index+1 is
                            // always in range. indexOf returns the first equal midpoint, so
                            // repeated segments reuse the first one's heading.
                            var index = midpoints.indexOf(point)
                            // The label's rotation follows the segment's heading, which is in
                            // -180..180 degrees. A heading of 30 gives a rotation of -60, and -120
                            // gives -30.
                            var rotation = SphericalUtil.computeHeading(
                                listLineTemp[index],
                                listLineTemp[index + 1]
                            ).toFloat()
                            if (rotation < 0) {
                                rotation += (90).toFloat()
                            } else {
                                rotation -= (90).toFloat()
                            }
                            val mkr = googleMap?.addMarker(
                                MarkerOptions().position(point).flat(true)

                                    .rotation(rotation).anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            )
                            allModal?.distMarkerList?.add(mkr!!)


                        }
                    }

                    if (prefrence!!.measureTypeDistance()!!.isNotEmpty()) {
                        setCalculation(distance!!)
                        setTotalCalculation(distance)

                    }
                } else if (isDistance == "Area") {

                    for (p in 0 until listLineTemp.size) {
                        val pos = listLineTemp[p]
                        // The last vertex pairs with the first, which closes the ring. Every edge,
                        // including the closing one, gets a midpoint label.
                        val p1 = if (p == listLineTemp.size - 1) {
                            listLineTemp[0]
                        } else {
                            listLineTemp[p + 1]
                        }

                        val pointMid = LatLng(
                            (pos.latitude + p1.latitude) / 2,
                            (pos.longitude + p1.longitude) / 2
                        )

                        // The value depends only on the whole list and the unit, so every edge
                        // gets the same label text.
                        val distance =
                            Utils.getAreaLineDistance(
                                listLineTemp,
                                prefrence!!.measureTypeArea()!!.toInt()
                            )
                        val bitmap = textAsBitmap(distance)

                        var heading = SphericalUtil.computeHeading(
                            pos, p1
                        ).toFloat()
                        // This applies the same 90-degree offset as the distance labels. A heading
                        // of 45 gives -45.
                        val rotation = if (heading < 0) {
                            (heading + (90).toFloat())
                        } else {
                            (heading - (90).toFloat())
                        }
                        val permission = listLineTemp.none {
                            it.latitude == pointMid.latitude && it.longitude == pointMid.longitude
                        }
                        if (permission) {
                            val mkr = googleMap?.addMarker(
                                MarkerOptions().position(pointMid).flat(true)
                                    .rotation(rotation)
                                    .anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            )
                            allModal?.distMarkerList?.add(mkr!!)


                        }

                        if (prefrence!!.measureTypeArea()!!.isNotEmpty()) {
                            setCalculation(distance!!)
                            setTotalCalculation(distance)
                        }
                    }


                }

            }
            // allModal is null when selectedLine is outside midLineModels. This line then throws
            // after the markers are already on the map.
            allModal!!.lineId = concatenatedLineIndexes
            Log.d(
                "lineModel",
                "lineModel : $concatenatedLineIndexes  ${allModal.lineId}"
            )
            // LatLngBounds.Builder.build throws on an empty list. The inner catch keeps that from
            // skipping zoomRoute.
            try {
                val builder = LatLngBounds.Builder()
                for (latLng in listLineTemp) {
                    builder.include(latLng)
                }

                // The bounds are padded by 80 pixels on each side.
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            zoomRoute(listLineTemp)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * This matches names exactly, unlike the contains checks in drawMarker. Unknown names fall
     * back to icdot.
     */
    private fun getIconDrawable(iconName: String): Int {
        return when (iconName) {
            "polygon" -> R.drawable.polygon
            "dot" -> R.drawable.dot
            "icdot" -> R.drawable.icdot
            "round" -> R.drawable.round
            "rectangle" -> R.drawable.rectangle
            "tabler_location" -> R.drawable.tabler_location
            "mingcute_location" -> R.drawable.mingcute_location
            "teeny_location" -> R.drawable.teeny_location
            "carbon_location" -> R.drawable.carbon_location
            else -> R.drawable.icdot // Fallback drawable
        }
    }

    private fun setIcon(
        bitmapdraw: BitmapDrawable,
        listLineTemp: LatLng,
        selectedLine: Int,
        isDistance: String
    ) {

        val b = bitmapdraw.bitmap
        // The icon is scaled to the width and height fields, and filtering is disabled.
        val smallMarker = Bitmap.createScaledBitmap(b, width, height, false)
        val markerOptions =
            MarkerOptions().position(listLineTemp)
                .anchor(0.5f, 0.5f).icon(
                    BitmapDescriptorFactory.fromBitmap(
                        smallMarker
                    )
                ).draggable(true)
        val marker = googleMap?.addMarker(markerOptions)
        if (marker != null) {
            val allModal = allLineModels!!.getOrNull(selectedLine)
            // The tag holds the marker's own id, so later listeners can read the id from the tag.
            marker.tag = marker.id
            // Every placed marker is appended to allLineModel, whatever selectedLine is.
            allLineModel!!.markerPoints.add(marker)
            Log.d("markerPointadd", "markerPoints size : ${allLineModel!!.markerPoints.size}")
        }

    }

    private var midLineModels: ArrayList<AllLineModel?>? = null

    /**
     * Calculate midpoints for polyline or centroid for polygon.
     *
     * @param points List of points representing the polyline or polygon vertices.
     * @return The segment midpoints of a polyline, or the single centroid of a polygon.
     */
    fun getPolylineMidpoints(points: List<LatLng>, isDistance: String): List<LatLng> {
        // An empty list is rejected before the mode is checked. An empty list with an invalid mode
        // therefore reports emptiness.
        if (points.isEmpty()) {
            throw IllegalArgumentException("Points list cannot be empty.")
        }

        // Only the exact strings "Area" and "Distance" pass this check.
        require(listOf("Area", "Distance").contains(isDistance)) {
            "Invalid isDistance value. Must be '0' or '1'."
        }

        val midpoints = mutableListOf<LatLng>()

        if (isDistance == "Distance") {
            // Calculate midpoints for a polyline
            if (points.size < 2) {
                throw IllegalArgumentException("At least two points are required to calculate midpoints for a polyline.")
            }

            // For n points this yields n-1 midpoints, one per segment. For (0,0) and (2,4) the
            // midpoint is (1,2).
            for (i in 0 until points.size - 1) {
                val start = points[i]
                val end = points[i + 1]
                // This averages plain coordinates and does not follow the great circle. The two
                // differ noticeably only for long segments or ones crossing the antimeridian.
                midpoints.add(LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2))
            }
        }

        if (isDistance == "Area") {
            // Calculate centroid for a polygon
            val centroid = calculatePolygonCentroid(points)
            // Area mode returns a single point and ignores any midpoints.
            return listOf(centroid)
        }

        return midpoints
    }

    /**
     * Calculate the centroid of a polygon.
     *
     * @param vertices List of points representing the polygon vertices.
     * @return LatLng representing the polygon centroid.
     */
    private fun calculatePolygonCentroid(vertices: List<LatLng>): LatLng {
        require(vertices.isNotEmpty()) { "Vertices list cannot be empty." }

        var latSum = 0.0
        var lngSum = 0.0

        // This is the mean of the vertices, not the area-weighted centroid. The square
        // (0,0),(2,0),(2,2),(0,2) gives (1,1). Adding an extra vertex along one side pulls the
        // result toward that side.
        for (vertex in vertices) {
            latSum += vertex.latitude
            lngSum += vertex.longitude
        }

        val count = vertices.size
        return LatLng(latSum / count, lngSum / count)
    }


}
