package geo.gpsfence.mapster.activity

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import geo.gpsfence.mapster.databinding.ActivityPreviewBinding
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager
import java.text.SimpleDateFormat
import java.util.Calendar

class PreviewActivity : AppCompatActivity(), ServiceCallbacks, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapClickListener, View.OnClickListener {
    private var binding: ActivityPreviewBinding? = null
    private lateinit var pointId: String
    private var isLineColorChanged:Boolean=false
    private var recordingFlag: Boolean = false
    private var isInsert: Boolean = false
    private var drawcolorCode: Int = 0
    private var mapShape = 0
    private var isFabOpen = false
    private var isFabStop = false
    private var isLocationCalled = false
    private var isPenAdded = false
    private var allLineModel: AllLineModel = AllLineModel()
    private var allLineModels: ArrayList<AllLineModel> = ArrayList()
    private var midLineModels: ArrayList<AllLineModel> = ArrayList()
    private var isLineMarkerDrag = false
    private val listLine: ArrayList<LatLng> = ArrayList()
    private lateinit var mapCurrentShape: String
    private lateinit var imgHome: ImageView
    private lateinit var imgMapOptions: ImageView
    private var googleMap: GoogleMap? = null
    private var prefrence: PrefManager? = null
    private var isNewLine = false
    private var running = false
    private var listRoute: ArrayList<LatLng> = ArrayList()
    private var data: String = ""
    private var savePoints: String = ""
    private var savelat: String = ""
    private var savelng: String = ""
    private var savemaker: String = ""
    private var date: String = ""
    private var totalDistance: String = ""
    private val polylineLists: ArrayList<LatLng> = ArrayList()
    private val gpsLists: ArrayList<LatLng> = ArrayList()
    private var drawcolor: String = ""

    private fun areaManual() {

        binding!!.fab.visibility = View.GONE
        binding!!.btnClearErase.visibility = View.GONE
        binding!!.fabStop.visibility = View.VISIBLE
        imgMapOptions.visibility = View.VISIBLE
        binding!!.imgDelete.setColorFilter(null)
        imgHome.setColorFilter(null)
        binding!!.imgDelete.isEnabled = true
        binding!!.imgColorPickerForLine.isEnabled=true
        binding!!.imgColorPickerForLine.setColorFilter(null)

        // Both branches re-read the saved default line colour; only the changed-colour branch
        // writes the normalised hex back to preferences.
        if(isLineColorChanged){

            val clr = Color.parseColor(prefrence!!.getDefaultLineColor())
            // "%06x" on the full ARGB int prints the alpha byte too whenever it is nonzero, so an
            // opaque colour such as 0xFF112233 becomes "#ff112233", eight hex digits rather than
            // six.
            drawcolor = String.format("#%06x", clr)
            drawcolorCode = clr
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
            prefrence!!.setDefaultLineColor(drawcolor)

        }else{

           val clr = Color.parseColor(prefrence!!.getDefaultLineColor())
            drawcolor = String.format("#%06x", clr)
            drawcolorCode = clr
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)

        }


        isFabOpen = false
        totalDistance = "0.0"
        // pointId is fixed once per screen session, at whole-second resolution, and is shared by
        // manual, GPS and freehand drawing; later mode switches keep the first value.
        if (!isInsert) {
            isInsert = true
            pointId = (System.currentTimeMillis() / 1000).toString()
        }
        if (isPenAdded) {
            getMarkerName().remove()
            isPenAdded = false
        }
        if (recordingFlag) {
            recordingFlag = false
        }
        isLocationCalled = false
        isNewLine = true
        mapCurrentShape = data
        prefrence!!.setMapCurrentShape(data)
        allLineModel = AllLineModel()
        // mapShape and the stored shape are set before the card view is hidden, so a null binding
        // here still leaves mode 1 recorded.
        try {
            mapShape = 1
            prefrence!!.setMapShape(mapShape)
            binding!!.llLayoutCardView.visibility = View.GONE
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    private fun areaGPS() {
        // Recording starts only when the GPS service flag is on; otherwise location must be
        // enabled first, and only after that are permissions requested, with no drawing mode
        // entered.
        if (prefrence!!.isGpsServiceEnable()) {
            imgMapOptions.visibility = View.VISIBLE
            binding!!.imgDelete.setColorFilter(null)
            binding!!.imgColorPickerForLine.setColorFilter(null)
            imgHome.setColorFilter(null)
            binding!!.imgDelete.isEnabled = true
            binding!!.imgColorPickerForLine.isEnabled=true
            // The fixed GPS colour is applied only when no session id exists yet; a session begun
            // in manual or freehand mode keeps its line colour.
            if (!isInsert) {
                isInsert = true
                pointId = (System.currentTimeMillis() / 1000).toString()
                val clr = Color.parseColor("#002C3F")
                drawcolor = String.format("#%06x", clr)
                drawcolorCode = clr
            }

            mapShape = 2
            prefrence!!.setMapShape(mapShape)
            binding!!.fab.visibility = View.GONE
            binding!!.fabStop.visibility = View.VISIBLE
            isFabOpen = false
            isLocationCalled = false

            mapCurrentShape = data
            prefrence!!.setMapCurrentShape(data)
            recordingFlag = true
            // Clearing the route before startRecording means each GPS recording builds a fresh
            // polygon, not one appended to the previous route.
            listRoute.clear()

            startRecording()
            binding!!.llLayoutCardView.visibility = View.GONE
        } else if (!isLocationEnabled()) {

            locationEnableDialog()
            Toast.makeText(this, "Please gps enable", Toast.LENGTH_SHORT).show()
        } else {
            checkLocationPermission()
        }
    }

    private fun areaFreeHand() {
        binding!!.btnClearErase.visibility = View.VISIBLE
        binding!!.imgDelete.setColorFilter(null)
        binding!!.imgColorPickerForLine.setColorFilter(null)
        imgHome.setColorFilter(null)
        binding!!.imgDelete.isEnabled = true
        binding!!.imgColorPickerForLine.isEnabled=true
        if (!isInsert) {
            isInsert = true
            pointId = (System.currentTimeMillis() / 1000).toString()
        }
        mapShape = 5
        prefrence!!.setMapShape(mapShape)
        isLineMarkerDrag = false
        // Reads the shape back from preferences, so the toast shows the stored value (expected 5)
        // rather than the field.
        Toast.makeText(this, "freehand area : ${prefrence!!.getMapShape()}", Toast.LENGTH_SHORT)
            .show()
        if(isLineColorChanged){

            val clr = Color.parseColor(prefrence!!.getDefaultLineColor())
            drawcolor = String.format("#%06x", clr)
            drawcolorCode = clr
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
            prefrence!!.setDefaultLineColor(drawcolor)

        }else{

            val clr = Color.parseColor(prefrence!!.getDefaultLineColor())
            drawcolor = String.format("#%06x", clr)
            drawcolorCode = clr
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)

        }

        binding!!.fab.visibility = View.GONE
        binding!!.fabStop.visibility = View.VISIBLE
        freehandDialog()
        isFabOpen = false
        isLocationCalled = false
        isPenAdded = false
        mapCurrentShape = data
        prefrence!!.setMapCurrentShape(data)
        if (recordingFlag) {
            recordingFlag = false
        }
        // Locks every existing marker so freehand strokes do not drag points placed in manual
        // mode.
        if (allLineModel.getMarkerPoints().size > 0) {
            for (i in 0 until allLineModel.getMarkerPoints().size) {
                allLineModel.getMarkerPoints().get(i).isDraggable = false
            }
        }

        binding!!.llLayoutCardView.visibility = View.GONE
    }

    private fun areaStop() {
        isNewLine = true
        isLocationCalled = true
        isFabStop = true
        midLineModels.clear()
        binding!!.btnClearErase.visibility = View.GONE

        if (isPenAdded) {
            getMarkerName().remove()
            isPenAdded = false
        }
        // Builds a GPS polygon only while recording is running and at least one fix exists; with
        // an empty route recording keeps going and only a toast is shown.
        if (running) {
            if (listRoute.size > 0) {
                running = false

                // gpsLists accumulates across stops until the final cleanup, so the polygon
                // contains every earlier route plus this one.
                gpsLists.addAll(listRoute)

                val rectOptions: PolygonOptions = PolygonOptions()
                    .addAll(gpsLists).zIndex(50f)
                    .geodesic(true)
                    .fillColor(Color.argb(128,Color.red(drawcolorCode), Color.green(drawcolorCode), Color.blue(drawcolorCode)))
                    .strokeColor(drawcolorCode)
                    .strokeWidth(allLineModel.getLineWidth().toFloat())

                if(isLineColorChanged){


                    val polygon: Polygon = googleMap!!.addPolygon(rectOptions)

                    val model = AllLineModel()
                    model.setMapShap(mapShape)
                    model.setColor(drawcolor)
                    model.setColorCode(drawcolorCode)
                    model.setPolygon(polygon)
                    midLineModels.add(model)
                }else if (!isLineColorChanged){

                    val polygon: Polygon = googleMap!!.addPolygon(rectOptions)
                    val model = AllLineModel()
                    model.setMapShap(mapShape)
                    model.setColor(drawcolor)
                    model.setColorCode(drawcolorCode)
                    model.setPolygon(polygon)
                    midLineModels.add(model)
                }
                stopRecording()
                // Resetting mapShape to 0 here sends the later shape check into the branch that
                // clears all point buffers.
                mapShape = 0
                binding!!.fabStop.visibility = View.GONE
                binding!!.fab.visibility = View.VISIBLE
            } else {
                Toast.makeText(this, "Minimum 1 point require", Toast.LENGTH_SHORT).show()
            }
        }
        // Formatted with the device's default locale and time zone, so month names and clock time
        // follow device settings.
        date = (SimpleDateFormat("dd MMM yyyy HH:mm:ss")).format(Calendar.getInstance().time)
        // Manual points become a polygon for any non-empty list, even one or two points; unlike
        // saved areas, no three-point minimum applies.
        if (listLine.size > 0) {
            polylineLists.addAll(listLine)

            val rectOptions: PolygonOptions = PolygonOptions()
                .addAll(polylineLists).zIndex(50f)
                .geodesic(true)
                .fillColor(Color.argb(128,Color.red(drawcolorCode), Color.green(drawcolorCode), Color.blue(drawcolorCode)))
                .strokeColor(drawcolorCode)
                .strokeWidth(allLineModel.getLineWidth().toFloat())
            // Get back the mutable Polygon
            val polygon: Polygon = googleMap!!.addPolygon(rectOptions)
            val model = AllLineModel()
            model.setMapShap(mapShape)
            model.setColor(drawcolor)
            model.setColorCode(drawcolorCode)
            model.setPolygon(polygon)
            midLineModels.add(model)
        }
        // The check looks at allLineModels, but the points are read from allLineModel's markers.
        // For markers (1,2) and (3,4) savePoints becomes "1.0,2.0\n3.0,4.0" with no trailing
        // newline.
        if (allLineModels.size > 0) {

            // One "lat,lng" pair per marker, separated by newlines
            for (i in 0 until allLineModel.getMarkerPoints().size) {

                if (i == allLineModel.getMarkerPoints().size - 1) {
                    savelat = allLineModel.getMarkerPoints().get(i).position.latitude.toString()
                    savelng = allLineModel.getMarkerPoints().get(i).position.longitude.toString()
                    savePoints += savelat + "," + savelng
                } else {
                    savelat = allLineModel.getMarkerPoints().get(i).position.latitude.toString()
                    savelng = allLineModel.getMarkerPoints().get(i).position.longitude.toString()

                    savePoints += "$savelat,$savelng\n"
                }
            }
        }

        // Image names are joined with " ," (space before the comma) and no trailing separator.
        // savemaker is never reset here, so repeated stops keep appending.
        if (allLineModel.getMarkerShapModel().size > 0) {
            for (i in 0 until allLineModel.getMarkerShapModel().size) {
                if (i == allLineModel.getMarkerShapModel().size - 1) {
                    savemaker += allLineModel.getMarkerShapModel()
                        .get(i).getImageName()
                } else savemaker += "${allLineModel.getMarkerShapModel()
                    .get(i).getImageName()} ,"
            }
            for (i in 0 until allLineModels.size) {
                // Every pending saved line is forced to shape 1 and the current colour before it
                // is added.
                allLineModels.get(i).setMapShap(1)
                allLineModels.get(i).setColor(drawcolor)
                allLineModels.get(i).setColorCode(drawcolorCode)
            }
            // Saved areas are kept only when the current model has at least three markers, the
            // minimum for a closed area.
            if (allLineModels.size > 0 && allLineModel.getMarkerPoints().size >= 3) {
                midLineModels.addAll(allLineModels)
            }
        }

        if (mapShape == 1) {
            // In manual mode with no saved area, buffers and the stop button are kept so the user
            // can keep adding points; this check runs after mapShape may already have been reset
            // to 0 above.
            if(allLineModels.size==0){
                Toast.makeText(this, "Require minimum 1 Area Require", Toast.LENGTH_SHORT).show()
            }else{
                savePoints = ""
                listLine.clear()
                polylineLists.clear()
                mapShape = 0

                isLineMarkerDrag = false
                binding!!.fabStop.visibility = View.GONE
                binding!!.fab.visibility = View.VISIBLE
            }


        } else {
            savePoints = ""
            listLine.clear()
            polylineLists.clear()
            gpsLists.clear()
            mapShape = 0
            isLineMarkerDrag = false
            binding!!.fabStop.visibility = View.GONE
            binding!!.fab.visibility = View.VISIBLE
        }
        // Persists the final shape, 0 once drawing ended or 1 if manual mode is still open, before
        // the distance is recalculated.
        prefrence!!.setMapShape(mapShape)
        totalDistance()
        // Cleared after use, so saved lines move into midLineModels at most once per stop.
        allLineModels.clear()
    }

}
