package geo.gpsfence.mapster.activity

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.SphericalUtil
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.databinding.ActivityPreviewBinding
import geo.gpsfence.mapster.gps.GpsService
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Preview screen. Covers text-to-bitmap rendering, the geofence dialog,
 * coordinate formatting, distance math, and the updating of line and shape
 * labels on the map.
 */
class PreviewActivity : AppCompatActivity(), ServiceCallbacks,
    GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
    View.OnClickListener {

    private var binding: ActivityPreviewBinding? = null
    private var mapCurrentShape: String? = null
    private var spinPos = 0
    private lateinit var midLineModels: ArrayList<AllLineModel>
    private lateinit var shapeTypes: List<String>
    private var isAreaSelected: Boolean = false
    private var bitmap: Bitmap? = null
    private var distance: String? = null
    private var running = false
    private var recordingFlag = false
    private lateinit var listRoute: ArrayList<LatLng>
    private var myService: GpsService? = null
    private var prefrence: PrefManager? = null
    private var isStart = false
    private var isStop = false
    private var bound = false
    private lateinit var latLngArrayList: ArrayList<LatLng>
    lateinit var context: Context

    fun textAsBitmap(textStr: String): Bitmap { // text to bitmap
        // '#' separates value from unit in distance strings and is shown as a space.
        val text = if (textStr.contains("#")) textStr.replace("#", " ") else textStr
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 34f
            color = Color.RED
            textAlign = Paint.Align.LEFT
        }
        // ascent() is negative, so its negation is the distance from the top to the baseline.
        val baseline = -textPaint.ascent()
        val width = (textPaint.measureText(text) + 2.5f).toInt()
        val height = (baseline + textPaint.descent() + 1.5f).toInt()
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG).apply {
            style = Paint.Style.FILL
            strokeWidth = 2f
            color = Color.WHITE
            isAntiAlias = true
            isSubpixelText = true
        }

        // There are 40 px of horizontal and 20 px of vertical padding around the text. For
        // example, 100×40 text gives a 140×60 bitmap.
        val result = Bitmap.createBitmap(width + 40, height + 20, Bitmap.Config.ARGB_8888)
        val rect = Rect(0, 0, result.width, result.height)
        val rectF = RectF(rect)

        Canvas(result).apply {

            // A corner radius of 60 exceeds half the height of typical labels, so the ends render
            // fully rounded.
            drawRoundRect(rectF, 60F, 60F, backgroundPaint)
            drawBitmap(result, rect, rect, backgroundPaint)
            // The x of 25 and the baseline + 15 roughly centre the text inside the padded rounded
            // rectangle.
            drawText(text, 25f, baseline + 15, textPaint)
        }
        return result
    }

    //shows the GeoFence info dialog
    fun dialogGeoFence() {
        val dialog = Dialog(this@PreviewActivity, R.style.CustomBottomSheetDialogTheme)
        // A Dialog created from an Activity always has a window here.
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_geofence)
        val cancel: Button = dialog.findViewById(R.id.txtDialog_ok)
        cancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    //method to convert given latitude into Degree
    private fun convertLatitudetoDegree(latitude: Double): String? {
        try {
            val latBuilder = StringBuilder()
            if (latitude < 0) {
                latBuilder.append(resources.getString(R.string.south))
            } else {
                latBuilder.append(resources.getString(R.string.north))
            }
            // Location.convert with FORMAT_SECONDS yields "deg:min:sec", with seconds carrying a
            // fraction. The sign is dropped because the hemisphere letter carries it.
            val latitudeDegrees = Location.convert(abs(latitude), Location.FORMAT_SECONDS)
            val latitudeSplit =
                latitudeDegrees.split((":").toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            latBuilder.append(latitudeSplit[0])
            latBuilder.append("\u00B0") //degree
            latBuilder.append(latitudeSplit[1])
            latBuilder.append("\'") //minute
            latBuilder.append(latitudeSplit[2])
            latBuilder.append("\"") //second
            // A trailing space separates latitude from the longitude text that follows. The
            // longitude formatter adds none.
            latBuilder.append(" ")
            return latBuilder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    //method to convert given longitude into Degree
    private fun convertlongitudeToDegree(longitude: Double): String? {
        try {
            val longBuilder = StringBuilder()
            if (longitude < 0) {
                longBuilder.append(resources.getString(R.string.west))
            } else {
                longBuilder.append(resources.getString(R.string.east))
            }
            val longitudeDegrees = Location.convert(abs(longitude), Location.FORMAT_SECONDS)
            val longitudeSplit =
                longitudeDegrees.split((":").toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            longBuilder.append(longitudeSplit[0])
            longBuilder.append("\u00B0")
            longBuilder.append(longitudeSplit[1])
            longBuilder.append("\'")
            longBuilder.append(longitudeSplit[2])
            longBuilder.append("\"")
            return longBuilder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    //great-circle distance in km between two points
    private fun calculationByDistance(StartP: LatLng, EndP: LatLng): Double {
        val Radius = 6371// radius of earth in Km
        val lat1 = StartP.latitude
        val lat2 = EndP.latitude
        val lon1 = StartP.longitude
        val lon2 = EndP.longitude
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        // This is the haversine formula. For two points one degree of latitude apart, c ≈ 0.01745
        // rad, which gives about 111.2 km.
        val a = sin(dLat / 2) * sin(dLat / 2) + (cos(Math.toRadians(lat1))
                * cos(Math.toRadians(lat2)) * sin(dLon / 2)
                * sin(dLon / 2))
        // a is clamped by the formula to [0, 1] in exact math, so asin receives a valid argument
        // for real coordinates.
        val c = 2 * asin(sqrt(a.toDouble()))
        val valueResult = Radius * c
        val df = DecimalFormat("####")
        Integer.valueOf(df.format(valueResult / 1))
        Integer.valueOf(df.format(valueResult % 1000))
        // The result is the unrounded distance in kilometres.
        return valueResult
    }

    //stops recording, the service and unbinds from it
    private fun stopRecording() {
        try {
            recordingFlag = false
            binding!!.fab.visibility = View.VISIBLE
            listRoute.clear()
            isStart = false
            isStop = true
            running = false
            prefrence!!.isRunning(false)
            latLngArrayList = ArrayList()
            myService!!.stopSelf()
            stopService(Intent(this, GpsService::class.java))
            myService!!.setCallbacks(null)
            val serviceIntent = Intent(this, GpsService::class.java)
            stopService(serviceIntent)
            // unbindService is only called while bound, and bound is then cleared, so a second
            // stop does not unbind twice.
            if (bound) {
                unbindService(serviceConnection)
                bound = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //service connection
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        //this class is used to bind or unbind the service
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // bound is set before callbacks are registered, so stopRecording knows to unbind.
            bound = true
            val binder = service as GpsService.MyBinder
            myService = binder.service
            registerMySerice()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Losing the service connection runs the full stop sequence, including clearing the
            // recorded route.
            stopRecording()
        }
    }

    //Get call backs from Android service class when the service is running.
    private fun registerMySerice() {
        myService!!.setCallbacks(this)
    }

    //service call back
    override fun start(): Boolean {
        return isStart
    }

    //service call back
    override fun stop(): Boolean {
        return isStop
    }

    //service call back
    override fun distance(): String? {
        return distance
    }

    private fun dragLine(marker: Marker){
        // This finds the line that owns the dragged marker. A marker belonging to no line leaves
        // everything unchanged.
        val lineModel = midLineModels.find { model -> model.markerPoints.any { it.id == marker.id } }
        lineModel?.let {
            val updateMarker = it.markerPoints.indexOfFirst { it.id == marker.id }
            if(updateMarker != -1){
                val newPosition = marker.position
                // The model is updated first, so the polyline, the polygon and the per-segment
                // labels all read the new position.
                it.markerPoints[updateMarker].position = newPosition
                val updatePoints = it.markerPoints.map { it.position }
                // A line model has a polyline, a polygon, or either may be null. The null-safe
                // calls update only the one present.
                it.polyline?.points = updatePoints
                it.polygon?.points = updatePoints
                updateDistances(it)
                recalculateDistances()
                if(it.polyline != null){
                    val meters = prefrence!!.measureTypeDistance()!!.toInt()
                    Utils.getLineDistance(updatePoints, meters).toString()
                    mapCurrentShape = "Distance"
                }
                if(it.polygon != null){
                    val meters = prefrence!!.measureTypeArea()!!.toInt()
                    val areaText = Utils.measureArea(this, updatePoints, meters)
                    // mapCurrentShape records which measurement was last shown, and
                    // updateDistances reads it on the next drag.
                    mapCurrentShape = "Area"
                    setTotalCalculation(areaText.toString())
                    setCalculation(areaText)
                }
            }
        }
    }

    private fun updateDistances(lineModel: AllLineModel) {
        val points = lineModel.markerPoints
        // With fewer than two points there is no segment, so no labels are touched.
        if(points.size < 2 ) return

        for(i in 0 until points.size - 1){
            val start = points[i].position
            val end = points[i+1].position
            val segmentPoints = listOf(start,end)
            val meters = prefrence!!.measureTypeDistance()!!.toInt()
            val distance = Utils.getLineDistance(segmentPoints,meters)
            updateDistanceMarker(lineModel,i,distance)
        }
        // && binds tighter than ||, so the polygon check only guards the isAreaSelected term.
        // mapCurrentShape must be non-null here unless shapeTypes already contains "Area".
        if (shapeTypes.contains("Area") || mapCurrentShape!!.contains("Area") || isAreaSelected && lineModel.polygon!=null){
            val start = points.last().position
            val end = points.first().position
            val segmentPoints = listOf(start,end)
            val meters = prefrence!!.measureTypeDistance()!!.toInt()
            val distance = Utils.getLineDistance(segmentPoints,meters)
            updateDistanceMarker(lineModel,points.size -1,distance)
        }
    }

    private fun updateDistanceMarker(lineModel: AllLineModel, segmentIndex: Int, distance: String) {
        // A segment with no distance marker at that index is skipped silently, so labels and
        // vertices may differ in count.
        if(segmentIndex < lineModel.distMarkerList.size){
            val distanceMarker = lineModel.distMarkerList[segmentIndex] as Marker
            val start = lineModel.markerPoints[segmentIndex].position
            // For the closing segment of a shape, the index is the last point. The end then wraps
            // to the first point, so the label sits between the last and first vertices.
            val end: LatLng = if(segmentIndex + 1 < lineModel.markerPoints.size){
                lineModel.markerPoints[segmentIndex+1].position
            }else lineModel.markerPoints[0].position

            // This is a plain average of the coordinates, not a geodesic midpoint. It is close
            // enough for short segments that do not cross the antimeridian.
            val midLat = (start.latitude + end.latitude) / 2
            val midLng = (start.longitude + end.longitude) / 2
            val midPount = LatLng(midLat,midLng)
            distanceMarker.position = midPount
            val distBitmap = textAsBitmap(distance)
            distanceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(distBitmap))
            distanceMarker.title = distance
            // Rotation only changes when showDistance is on. Otherwise the marker keeps whatever
            // rotation it already had.
            if(prefrence!!.showDistance){
                val heading = SphericalUtil.computeHeading(start, end).toFloat()
                // computeHeading returns degrees in [-180, 180]. Shifting by 90 keeps the label
                // along the segment and never upside down. A heading of 30 becomes -60, and a
                // heading of -30 becomes 60.
                val markerRotation = if(heading<0) (heading+90) else (heading-90)
                distanceMarker.rotation = markerRotation
            }
        }
    }

    private fun recalculateDistances() {
        var totalDistance = 0.0
        var selectedDistance = ""
        for((index,model) in midLineModels.withIndex()){
            val pontList = model.markerPoints.map { it.position }
            if(pontList.size >= 2){
                val meters = prefrence!!.measureTypeDistance()!!.toInt()
                val distWithUnit = Utils.getLineDistance(pontList,meters)
                // Distance strings have the form "value#unit". Text before '#' is parsed as the
                // number, and anything unparsable counts as 0.0.
                val unitIndex = distWithUnit.indexOf('#')
                val numericVal = if(unitIndex !=-1) distWithUnit.substring(0,unitIndex).trim() else distWithUnit.trim()
                val distanceValue = numericVal.toDoubleOrNull() ?: 0.0
                if(index == spinPos){
                    selectedDistance = distWithUnit
                }
                // Values are summed as they come, across all lines, with no unit conversion. The
                // total is only meaningful if every line uses the same unit.
                totalDistance += distanceValue
            }
        }
        // String.format uses the default locale, so the decimal separator may be a comma.
        val formattedTotal = String.format("%.2f",totalDistance)
        var totalWithUnit = formattedTotal
        // The unit shown with the total is taken from the line at spinPos. If that line is missing
        // or short, the word "units" is used instead.
        if(selectedDistance.contains('#')){
            val unitPart = selectedDistance.substringAfter('#').trim()
            totalWithUnit += " $unitPart"
        }else{
            totalWithUnit += " units"
        }
        // Label updates are posted to the main looper so they run on the UI thread whichever
        // thread calls this.
        Handler(Looper.getMainLooper()).post {
            setTotalCalculation(totalWithUnit)
            setCalculation(selectedDistance)
        }
    }

}
