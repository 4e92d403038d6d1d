package geo.gpsfence.mapster.fragement

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.view.Window
import android.widget.Button
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.google.maps.android.SphericalUtil
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.gps.GpsService
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils
import java.text.DecimalFormat

class HomeFragment : Fragment(), GoogleMap.OnMapClickListener, OnMapReadyCallback, ServiceCallbacks,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener,
    View.OnClickListener {

    private var bitmap: Bitmap? = null

    private var isStart: Boolean = false
    private var isStop: Boolean = false
    private lateinit var midLineModels: ArrayList<AllLineModel>
    private lateinit var listOfLineFor: ArrayList<ArrayList<AllLineModel>>
    private var pKey: Int = -1
    private var marker: Marker? = null
    private lateinit var polyline: Polyline
    private lateinit var polygon: Polygon
    private var isDistanceEnable: Boolean = false
    private var isMarker: Boolean =true
    private var polygonPosition: Int= -1
    private var markerPosition: Int =-1
    private var lineKey: Int =-1
    private var lastSelectedPosition: Int? = null
    private var polylineFor = true
    private var polygonFor = true
    private var polyline1= arrayListOf<Polyline>()
    private var polygon1=arrayListOf<Polygon>()
    lateinit var prefrence: PrefManager

    private var myService: GpsService? = null
    private var running = false
    private var GALLERY_REQUEST_CODE = 1
    private lateinit var listRoute: ArrayList<LatLng>
    private var mapShape=0

    private var mMap: GoogleMap? = null


    private fun updateLineShape(linePosition: Int, markerPosition: Int) {

        val line = midLineModels.getOrNull(linePosition) ?: return
        for (m in line.distMarkerList) {
            m.remove()
        }
        line.distMarkerList.clear()

        // The distance labels are already cleared before this check, so an out-of-range index
        // still leaves the line without labels.
        val markerToDelete = line.markerPoints.getOrNull(markerPosition) ?: return
        line.markerPoints.removeAt(markerPosition)

        val originalPolylinePoints = line.markerPoints.map { it.position }

        val updatedDeletePoints = arrayListOf<LatLng>()
        val deletingPoint = markerToDelete.position

        // Keeps a segment only when neither end sits at the deleted marker's position, so any
        // other marker sharing that exact position also drops its segments. Each kept segment adds
        // both ends, so inner points appear twice in the result.
        line.markerPoints.forEachIndexed { index, currentMarker ->
            if (index > 0) {
                val previousMarker = line.markerPoints[index - 1]
                if (previousMarker.position != deletingPoint && currentMarker.position != deletingPoint) {
                    updatedDeletePoints.add(previousMarker.position)
                    updatedDeletePoints.add(currentMarker.position)
                }
            }
        }

        // Fewer than two points cannot form a segment, so the polyline is removed from the map and
        // its reference nulled.
        if (updatedDeletePoints.size >= 2) {
            line.polyline?.apply {
                points = updatedDeletePoints
                updateDistanceMarkers(linePosition)
                setCalculation(Utils.getLineDistance(updatedDeletePoints,prefrence?.measureTypeDistance()?.toInt() ?: 0))

            }
        } else {
            line.polyline?.remove()
            line.polyline = null
        }

        // ---- Polygon update ----
        if (updatedDeletePoints.size >= 2) {
            // With more than two points the first point is appended to close the ring; with
            // exactly two the polygon degenerates to a single edge.
            val polygonPoints = if (updatedDeletePoints.size > 2) {
                updatedDeletePoints + updatedDeletePoints.first()
            } else {
                updatedDeletePoints
            }
            line.polygon?.apply {
                points = polygonPoints
                updateDistanceMarkers(linePosition)
                setCalculation(Utils.getAreaLineDistance(polygonPoints,prefrence?.measureTypeArea()?.toInt() ?: 0))

            }
        } else {
            line.polygon?.remove()
            line.polygon = null
            // Resets the shown figure when no shape is left to measure.
            setCalculation("0.0")
        }
    }

    // Helper function to update distance markers for a line
    private fun updateDistanceMarkers(linePosition: Int) {
        val line = midLineModels.getOrNull(linePosition) ?: return
        val size = line.markerPoints.size

        // Remove existing markers
        line.distMarkerList.forEach { it.remove() }
        line.distMarkerList.clear()

        // A single point has no segments, so no labels are drawn after the old ones are removed.
        if (size < 2) return

        // Consecutive points
        for (i in 0 until size - 1) {
            val start = line.markerPoints[i].position
            val end = line.markerPoints[i + 1].position
            // The midpoint is a plain average of the coordinates, not a geodesic midpoint; for
            // (10, 20) and (12, 24) it is (11, 22).
            val midLatLng = LatLng(
                (start.latitude + end.latitude) / 2.0,
                (start.longitude + end.longitude) / 2.0
            )
            val distance = Utils.getLineDistance(listOf(start, end), prefrence?.measureTypeDistance()?.toInt() ?: 0)
            val rotation = SphericalUtil.computeHeading(start, end).toFloat()
            // computeHeading returns degrees in [-180, 180]; shifting by 90 turns the label so the
            // text runs along the segment. For a heading of 45 the label is rotated to -45, for
            // -30 to 60.
            val adjustedRotation = if (rotation < 0) rotation + 90 else rotation - 90
            // Distances are still computed when labels are off; only the markers are skipped.
            if (isDistanceEnable) {
                line.distMarkerList.add(addDistanceMarker(midLatLng, distance, adjustedRotation))
                    }
        }

        // Closing segment
        if (size > 2) {
            val lastPos = line.markerPoints.last().position
            val firstPos = line.markerPoints.first().position
            val closeMidLatLng = LatLng(
                (lastPos.latitude + firstPos.latitude) / 2.0,
                (lastPos.longitude + firstPos.longitude) / 2.0
            )
            val closeDistance = Utils.getLineDistance(listOf(lastPos, firstPos), prefrence?.measureTypeDistance()?.toInt() ?: 0)
            val rotation = SphericalUtil.computeHeading(lastPos, firstPos).toFloat()
            val adjustedRotation = if (rotation < 0) rotation + 90 else rotation - 90

            if (isDistanceEnable) {
                line.distMarkerList.add(addDistanceMarker(closeMidLatLng, closeDistance, adjustedRotation))
            }
        }
    }



    private fun addDistanceMarker(position: LatLng, distance: String, rotation: Float): Marker {
        // Requires the map to be ready; a null map throws here.
        return mMap!!.addMarker(
            MarkerOptions()
                .position(position)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance)!!))
                .rotation(rotation)
                .title(distance)
        )!!
    }

    fun startRecording() {
        listRoute = ArrayList()
        isStart = true
        isStop = false
        prefrence.isRunning(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a background-started service must be started as a foreground service.
            requireContext().startForegroundService(Intent(requireContext(), GpsService::class.java))
        } else {
            requireContext().startService(Intent(requireContext(), GpsService::class.java))
        }
        // Requires the service to be bound already; a null service throws before the running flag
        // is checked.
        myService!!.setCallbacks(this)

        // The running flag keeps GPS tracking from being started twice across repeated calls.
        if (!running) {
            running = true
            if (mMap != null && myService != null) {
                myService!!.GPSTracker(requireContext(), mMap)
            }
        }
    }


    private fun freehandDialog() {
        val dialog = Dialog(requireContext())
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.free_hand_dialog)
        dialog.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            dialog.dismiss()
        }
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun convertLatitudetoDegree(latitude: Double): String? {
        try {
            val sb = StringBuilder()
            if (latitude < 0) {
                sb.append(
                    resources.getString(R.string.south)
                )
            } else {
                sb.append(
                    resources.getString(R.string.north)
                )
            }
            // FORMAT_SECONDS yields "DD:MM:SS.SSSSS", so splitting on ':' gives degrees, minutes
            // and seconds. The hemisphere letter is taken from the sign, so the magnitude alone is
            // converted.
            val latitudeDegrees = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS)
            val latitudeSplit: Array<String> =
                latitudeDegrees.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            sb.append(latitudeSplit[0])
            sb.append("°")
            sb.append(latitudeSplit[1])
            sb.append("'")
            sb.append(latitudeSplit[2])
            sb.append("\"")
            sb.append(" ")
            return sb.toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun convertlongitudeToDegree(longitude: Double): String? {
        try {
            val sb = StringBuilder()
            if (longitude < 0) {
                sb.append(
                    resources.getString(R.string.west)
                )
            } else {
                sb.append(
                    resources.getString(R.string.east)
                )
            }
            // Same conversion as for latitude; the hemisphere comes from the sign and the absolute
            // value is formatted.
            val latitudeDegrees = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS)
            val latitudeSplit: Array<String> =
                latitudeDegrees.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            sb.append(latitudeSplit[0])
            sb.append("°")
            sb.append(latitudeSplit[1])
            sb.append("'")
            sb.append(latitudeSplit[2])
            sb.append("\"")
            return sb.toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }



    fun dialogGeoFence() {
        val dialog = Dialog(requireContext(), R.style.CustomBottomSheetDialogTheme)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_geofence)
        dialog.findViewById<Button>(R.id.txtDialog_ok).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun getTextImg(marker: Marker, lat: Double, lng: Double, isErase: Boolean) {
        try {
            // Labels are drawn only for these two shape modes; other values leave the marker
            // unchanged.
            if (mapShape == 1 || mapShape == 3) {
                val paint = TextPaint(TextPaint.LINEAR_TEXT_FLAG or TextPaint.ANTI_ALIAS_FLAG)
                paint.style = Paint.Style.FILL
                paint.color = requireContext().resources.getColor(R.color.white)
                val scale: Float = resources.displayMetrics.density
                // Text size is 16 scaled by screen density so it appears at the same physical size
                // on every screen.
                paint.textSize = (16 * scale)
                val finalText = if (isErase) {
                    "Drag above Area to remove Area"
                } else {
                    """
                     Lat: ${DecimalFormat("00.000000").format(lat)}
                     Long: ${DecimalFormat("00.000000").format(lng)}
                        """.trimIndent()
                }

                // The text wraps to a fixed 500-pixel width, and the bitmap height follows the
                // laid-out text height.
                val staticLayout = StaticLayout(
                    finalText, paint, 500, Layout.Alignment.ALIGN_CENTER, 1.0f, 5.0f, true
                )

                bitmap = null
                // ARGB_4444 uses half the memory of ARGB_8888 at reduced color precision.
                bitmap = Bitmap.createBitmap(
                    500,
                    staticLayout.height, Bitmap.Config.ARGB_4444
                )
                val canvas = Canvas(bitmap!!)
                val rectPaint = Paint(Paint.LINEAR_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
                rectPaint.style = Paint.Style.FILL
                rectPaint.color = requireContext().resources.getColor(R.color.colorPrimary)
                // Fills the whole bitmap with the primary color as the label background before
                // drawing the text.
                canvas.drawPaint(rectPaint)
                canvas.save()
                canvas.translate(0f, 0f)
                staticLayout.draw(canvas)
                canvas.restore()
                val descriptor = BitmapDescriptorFactory.fromBitmap(bitmap!!)
                val newMarkerOptions = MarkerOptions()
                    .position(LatLng(lat, lng))
                // Reuses the passed marker by swapping its icon and title rather than adding a new
                // marker.
                marker.setIcon(descriptor)
                marker.setTitle(finalText)
                marker.isVisible = true
                marker.showInfoWindow()// Show updated info window
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
