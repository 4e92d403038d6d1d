package geo.gpsfence.mapster.activity

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import geo.gpsfence.mapster.databinding.ActivityPreviewBinding
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager
import java.text.SimpleDateFormat
import java.util.Calendar

class PreviewActivity : AppCompatActivity(), GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener,
    GoogleMap.OnMarkerClickListener, View.OnClickListener, ServiceCallbacks {

    private var recordingFlag = false

    //screen binding
    var binding: ActivityPreviewBinding? = null

    //All path model Class Object
    private var allLineModel = AllLineModel()

    //Manual path save
    private val polylineLists = ArrayList<LatLng>()

    //All Gps path save
    private val gpsLists = ArrayList<LatLng>()

    // GoogleMap variable
    private var googleMap: GoogleMap? = null

    private var data: String = ""
    private var savePoints: String = ""
    private lateinit var pointId: String
    private lateinit var date: String
    private var savelat: String = ""
    private var savelng: String = ""
    private var savemaker: String = ""
    private lateinit var totalDistance: String
    private var drawcolor: String = ""

    //Used to store current mapshape
    private lateinit var mapCurrentShape: String

    private var  drawcolorCode = 0

    // Lines finished when drawing is stopped
    private var midLineModels = ArrayList<AllLineModel>()

    // Line segments drawn between marker points
    private var allLineModels = ArrayList<AllLineModel>()
    val listLine = ArrayList<LatLng>()
    //Predefined MAPShape (switch cases)
    private var mapShape = 0

    private var running = false
    private var isNewLine = false
      private var isLocationCalled = false

    // Set once drawing is stopped
    private var isFabStop = false

    // Add line to line color
    private var isLineColorChanged = false

    // Line markers can be dragged
    private var isLineMarkerDrag = false

    // Pen marker is shown on the map
    var isPenAdded = false

    //Shared Preferences
    private var prefrence: PrefManager? = null


    //Check for insert time
    var isInsert = false

    // Set flag for FAB Menu
    var isFabOpen = false


    //route value
    var listRoute = ArrayList<LatLng>()





    //custom bottom menu Object
    private lateinit var imgMapOptions: ImageView

    //custom bottom menu Object
    private lateinit var imgHome: ImageView

    private fun distanceManual() {
        binding!!.fab.visibility = View.GONE
        binding!!.btnClearErase.visibility = View.GONE
        binding!!.fabStop.visibility = View.VISIBLE
        imgMapOptions.visibility = View.VISIBLE

        binding!!.imgDelete.colorFilter = null
        imgHome.colorFilter = null

        binding!!.imgDelete.isEnabled = true
        binding!!.imgColorPickerForLine.isEnabled = true
        binding!!.imgColorPickerForLine.colorFilter = null
        if (isLineColorChanged) {
            // The stored color is parsed and then written back in "#rrggbb" form; e.g. "#FF0000"
            // gives "#ff0000". The alpha byte is dropped only when it is 0xFF.
            val colorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            val color = String.format("#%06x", colorCode)
            drawcolor = color
            drawcolorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
            prefrence!!.setDefaultLineColor(drawcolor)
        } else {
            val colorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            val color2 = String.format("#%06x", colorCode)
            drawcolor = color2
            drawcolorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
        }
        isFabOpen = false
        totalDistance = "0.0"
        // pointId is set only for the first drawing while isInsert stays true, so later modes
        // reuse the same id.
        if (!isInsert) {
            isInsert = true
            // The id is Unix time in whole seconds, e.g. 1700000000123 ms gives "1700000000".
            pointId = (System.currentTimeMillis() / 1000).toString()
        }
        // The pen marker from a freehand session is removed before manual line drawing starts.
        if (isPenAdded) {
            markerName.remove()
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
        try {
            // Shape 3 marks manual line drawing; distanceStop checks this value.
            mapShape = 3
            prefrence!!.setMapShape(mapShape)

            binding!!.llLayoutCardView.visibility = View.GONE

        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }



    // Starts GPS distance recording, or asks for location access first
    private fun distanceGPS() {
        // Recording starts only when the GPS service setting is on; otherwise the user is sent to
        // turn on location or grant permission.
        if (prefrence!!.isGpsServiceEnable()) {

            imgMapOptions.visibility = View.VISIBLE
            binding!!.imgDelete.colorFilter = null
            binding!!.imgColorPickerForLine.colorFilter = null
            imgHome.colorFilter = null
            binding!!.imgDelete.isEnabled = true
            binding!!.imgColorPickerForLine.isEnabled = true

            if (!isInsert) {
                isInsert = true
                pointId = (System.currentTimeMillis() / 1000).toString()
                // The default route color is set only when the first pointId is made, so a later
                // GPS session keeps the earlier color.
                val colorCode2 = Color.parseColor("#002C3F")
                val color2 = String.format("#%06x", colorCode2)
                drawcolor = color2
                drawcolorCode = Color.parseColor("#002C3F")
            }
            // Shape 4 marks GPS recording.
            mapShape = 4
            prefrence!!.setMapShape(mapShape)

            binding!!.fab.visibility = View.GONE
            binding!!.fabStop.visibility = View.VISIBLE

            isFabOpen = false
            isLocationCalled = false
            mapCurrentShape = data
            prefrence!!.setMapCurrentShape(data)

            recordingFlag = true
            // Old route points are cleared before recording so that distanceStop draws only this
            // session.
            listRoute.clear()
            startRecording()

            binding!!.llLayoutCardView.visibility = View.GONE

        } else {
            //#Location check and isLocationEnabled

            if (!isLocationEnabled()) {

                locationEnableDialog()

                Toast.makeText(this, "Please gps enable", Toast.LENGTH_SHORT).show()

            } else {
                checkLocationPermission()


            }


        }


    }



    // Starts freehand drawing
    private fun distanceFreeHand() {
        imgMapOptions.visibility = View.VISIBLE

        binding!!.btnClearErase.visibility = View.VISIBLE
        binding!!.imgDelete.colorFilter = null
        binding!!.imgColorPickerForLine.colorFilter = null
        imgHome.colorFilter = null
        binding!!.imgDelete.isEnabled = true
        binding!!.imgColorPickerForLine.isEnabled = true
        if (!isInsert) {
            isInsert = true
            pointId = (System.currentTimeMillis() / 1000).toString()
        }
        // Shape 6 marks freehand drawing.
        mapShape = 6
        prefrence!!.setMapShape(mapShape)

        isLineMarkerDrag = false
        Toast.makeText(this, "freehand dist : ${prefrence!!.getMapShape()}", Toast.LENGTH_SHORT).show()

        if (isLineColorChanged) {
            val colorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            val color = String.format("#%06x", colorCode)
            drawcolor = color
            drawcolorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)

            prefrence!!.setDefaultLineColor(drawcolor)

        } else {
            val colorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
            val color2 = String.format("#%06x", colorCode)
            drawcolor = color2
            drawcolorCode = Color.parseColor(prefrence!!.getDefaultLineColor())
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
        if (allLineModel.getMarkerPoints().size > 0) {
            // Line markers stop being draggable while freehand drawing is active.
            for (marker in 0 until allLineModel.getMarkerPoints().size) {
                allLineModel.getMarkerPoints()[marker]!!.isDraggable = false
            }
        }

        binding!!.llLayoutCardView.visibility = View.GONE

    }

    // Stops the current drawing and stores the finished lines
    private fun distanceStop() {
        isNewLine = true
        isLocationCalled = true
        isFabStop = true
        // Only this stop's finished lines are gathered; results from earlier stops are dropped.
        midLineModels.clear()

        binding!!.btnClearErase.visibility = View.GONE
        if (isPenAdded) {
            markerName.remove()
            isPenAdded = false
        }

        if (running) {
            // GPS route is turned into a polyline only when at least one fix was recorded;
            // otherwise recording keeps running and the stop button stays visible.
            if(listRoute.size>0){
                running=false
                // Recorded route points are appended to gpsLists, which is cleared again only in
                // the non-line branch at the end of this method.
                gpsLists.addAll(listRoute)
                val options = PolylineOptions().addAll(gpsLists).zIndex(50.0f).geodesic(true)
                    .color(drawcolorCode).width(allLineModel.getLineWidth().toFloat())

                // Both color branches build the same model, so the stored line always carries the
                // current drawcolor and drawcolorCode.
                if (isLineColorChanged) {
                    val polylines = googleMap!!.addPolyline(options)

                    // This local model shadows the field allLineModel, so the field keeps its
                    // marker points for the save loops below.
                    val allLineModel =  AllLineModel()
                    allLineModel.setMapShap(mapShape)
                    allLineModel.setColor(drawcolor)
                    allLineModel.setColorCode(drawcolorCode)
                    allLineModel.setPolyline(polylines)
                    midLineModels.add(allLineModel)
                } else if (!isLineColorChanged) {
                    val polylines = googleMap!!.addPolyline(options)

                    val allLineModel =  AllLineModel()
                    allLineModel.setMapShap(mapShape)
                    allLineModel.setColor(drawcolor)
                    allLineModel.setColorCode(drawcolorCode)
                    allLineModel.setPolyline(polylines)
                    midLineModels.add(allLineModel)
                }

                stopRecording()
                mapShape = 0
                binding!!.fabStop.visibility = View.GONE
                binding!!.fab.visibility = View.VISIBLE
            }else{
                Toast.makeText(this, "Minimum 1 point require", Toast.LENGTH_SHORT).show()

            }

        }

        // The timestamp uses the device default locale and time zone, e.g. "05 Mar 2024 14:07:09".
        date = SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(Calendar.getInstance().time)
        // Freehand or manual points collected in listLine become one polyline; an empty listLine
        // adds nothing.
        if (listLine.size > 0) {
            polylineLists.addAll(listLine)
            val options = PolylineOptions().addAll(polylineLists).zIndex(50.0f)
                .geodesic(true).color(drawcolorCode).width(allLineModel.getLineWidth().toFloat())
            val polyline = googleMap!!.addPolyline(options)

            val allLineModel =  AllLineModel()
            allLineModel.setMapShap(mapShape)
            allLineModel.setColor(drawcolor)
            allLineModel.setColorCode(drawcolorCode)
            allLineModel.setPolyline(polyline)
            midLineModels.add(allLineModel)
        }
        if(allLineModels.size>0){

            // Marker positions are joined as "lat,lng" with a newline between entries and none
            // after the last, e.g. two markers give "1.0,2.0\n3.0,4.0".
            if (allLineModel.getMarkerPoints().size > 0) {
                for (size in 0 until allLineModel.getMarkerPoints().size) {
                    if (size == allLineModel.getMarkerPoints().size - 1) {
                        savelat = allLineModel.getMarkerPoints()[size]!!.position.latitude.toString()
                        savelng =
                            allLineModel.getMarkerPoints()[size]!!.position.longitude.toString()
                        // savePoints is appended to, not reset, so it grows across stops until one
                        // of the branches below clears it.
                        savePoints += savelat + "," + savelng
                    } else {
                        savelat = allLineModel.getMarkerPoints()[size]!!.position.latitude.toString()
                        savelng =
                            allLineModel.getMarkerPoints()[size]!!.position.longitude.toString()
                        savePoints += savelat + "," + savelng + "\n"
                    }


                }

            }
        }
        // Marker image names are joined with " ," and no separator after the last entry.
        if (allLineModel.getMarkerShapModel().size > 0) {

            for (size in 0 until allLineModel.getMarkerShapModel().size) {
                if (size == allLineModel.getMarkerShapModel().size - 1) {
                    savemaker += allLineModel.getMarkerShapModel()[size].getImageName()

                } else {
                    savemaker += allLineModel.getMarkerShapModel()[size].getImageName() + " ,"
                }

            }
            // Every line segment is tagged as shape 3 and recolored with the current color before
            // being kept.
            for (i in 0 until allLineModels.size) {
                allLineModels[i].setMapShap(3)
                allLineModels[i].setColor(drawcolor)
                allLineModels[i].setColorCode(drawcolorCode)

            }
            // Segments are kept only when the line has at least two markers, which is the least a
            // segment needs.
            if (allLineModels.size > 0 && allLineModel.getMarkerPoints().size>=2) {
                midLineModels.addAll(allLineModels)


            }



        }




        // In line mode (shape 3) drawing stays active until at least one segment exists; the Toast
        // is shown and the stop button is kept.
        if(mapShape==3){
            if(allLineModels.size==0){
                Toast.makeText(this, "Require minimum 1 Line Require", Toast.LENGTH_SHORT).show()
            }else {
                savePoints = ""
                listLine.clear()
                polylineLists.clear()
                mapShape = 0
                isLineMarkerDrag = false
                binding!!.fabStop.visibility = View.GONE
                binding!!.fab.visibility = View.VISIBLE
            }

        }else{
            // In the other modes the drawing buffers and GPS points are always cleared and the
            // start button returns.
            savePoints = ""
            listLine.clear()
            polylineLists.clear()
            gpsLists.clear()
            mapShape = 0
            isLineMarkerDrag = false
            binding!!.fabStop.visibility = View.GONE
            binding!!.fab.visibility = View.VISIBLE

        }
        // The stored shape is reset even when line mode stayed active above, so the in-memory
        // mapShape and the preference can differ.
        prefrence!!.setMapShape(0)
        totalDistance()
        // Segments are cleared after totalDistance(), so that call still sees them.
        allLineModels.clear()

    }
}
