package geo.gpsfence.mapster.fragement

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolygonOptions
import geo.gpsfence.mapster.databinding.FragmentHomeBinding
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import java.text.SimpleDateFormat
import java.util.Calendar

class HomeFragment : Fragment(), GoogleMap.OnMapClickListener, OnMapReadyCallback
    , ServiceCallbacks,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener ,
    LocationListener, GoogleMap.OnMarkerDragListener,GoogleMap.OnMarkerClickListener,
    View.OnClickListener {

    private lateinit var imgMapOptions: ImageView
    private lateinit var saveLineModels:ArrayList<AllLineModel>
    private lateinit var allLineModels: ArrayList<AllLineModel>
    private lateinit var allLineModel: AllLineModel
    private lateinit var imgHome: ImageView
    private var isFabStop = false
    private var isMidLine = false
    private var running = false
    private var recordingFlag = false
    private var mMap: GoogleMap? = null
    private val listLine = ArrayList<LatLng>()

    private var drawcolor: String = ""

    private var drawcolorCode=0
    private var isPenAdded = false
    private var mapShape=0
    private var mapCurrentShape: String =""
    private lateinit var listRoute: ArrayList<LatLng>
    private var isFabOpen = false
    private var isInsert = false
    private var isLocationCalled = false
    private var isNewLine = false
    private var isLineMarkerDrag=false
    private val gpsLists = ArrayList<LatLng>()
    private val polylineLists = ArrayList<LatLng>()

    private lateinit var data: String
    private lateinit var savePoints: String
    private lateinit var savelng: String
    private lateinit var savelat: String
    private lateinit var savemaker:String
    private var pos = 0
    private lateinit var date: String
    private var pointId=""
    private var totalDistance =""
    private var binding: FragmentHomeBinding? = null



    private var isLineColorChanged=false

    private fun areaStop() {


        isFabStop = true
        binding!!.btnClearErase.visibility=View.GONE
        if (isPenAdded) {
            markerName.remove()
            isPenAdded = false
        }



        // Close the GPS-recorded route into a filled polygon
        if (running) {

            // A route with no recorded points is not closed; running stays true and recording
            // continues, with only a toast shown.
            if (listRoute.size > 0) {
                // Cleared before stopRecording so this branch cannot add a second polygon for the
                // same route on a later call.
                running = false

                gpsLists.addAll(listRoute)

                // Fill uses the stroke colour at alpha 128 of 255, about half transparent; zIndex
                // 50 keeps the polygon above lower map layers.
                val mPolyOptions = PolygonOptions()
                        .addAll(gpsLists)
                        .zIndex(50f)
                        .geodesic(true)
                        .fillColor(Color.argb(128, Color.red(drawcolorCode), Color.green(drawcolorCode), Color.blue(drawcolorCode)))
                        .strokeColor(drawcolorCode)
                        .strokeWidth(allLineModel.lineWidth.toFloat())

                // Both branches build and store the same polygon, so the colour-change flag has no
                // effect on what is saved here.
                if (isLineColorChanged)
                {
                    val polygon1 = mMap!!.addPolygon(mPolyOptions)
                    val allLineModel1=AllLineModel()
                    allLineModel1.mapShap=mapShape
                    allLineModel1.color=drawcolor
                    allLineModel1.colorCode=drawcolorCode
                    allLineModel1.polygon=polygon1
                    saveLineModels.add(allLineModel1)

                }else if (!isLineColorChanged)
                {

                    val polygon1 = mMap!!.addPolygon(mPolyOptions)

                    val allLineModel1=AllLineModel()
                    allLineModel1.mapShap=mapShape
                    allLineModel1.color=drawcolor
                    allLineModel1.colorCode=drawcolorCode
                    allLineModel1.polygon=polygon1
                    saveLineModels.add(allLineModel1)
                }


                stopRecording()
                mapShape = 0
                binding!!.fabStop.visibility = View.GONE
                binding!!.fab.visibility = View.VISIBLE

            } else {
                Toast.makeText(requireContext(), "Minimum 1 point require", Toast.LENGTH_SHORT)
                        .show()
            }




        }




        // Timestamp is taken at local time in the form "05 Mar 2024 14:07:09"; it is taken even
        // when nothing was closed.
        date = SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(Calendar.getInstance().time);


        // Close the manually drawn line into a filled polygon
        if (listLine.size > 0) {
            polylineLists.addAll(listLine)

            val mPolyOptionsss = PolygonOptions()
                    .addAll(polylineLists)
                    .zIndex(50f)
                    .geodesic(true)
                    .fillColor(Color.argb(128, Color.red(drawcolorCode), Color.green(drawcolorCode), Color.blue(drawcolorCode)))
                    .strokeColor(drawcolorCode)
                    .strokeWidth(allLineModel.lineWidth.toFloat())
           val polygon1s = mMap!!.addPolygon(mPolyOptionsss)
            val allLineModel1=AllLineModel()
            allLineModel1.mapShap=mapShape
            allLineModel1.color=drawcolor
            allLineModel1.colorCode=drawcolorCode
            allLineModel1.polygon=polygon1s
            saveLineModels.add(allLineModel1)

        }




        // Collect marker positions as "lat,lng" lines
        if (allLineModels.size > 0) {
            var i = 0
            // The loop runs over allLineModel.markerPoints although the guard checks
            // allLineModels; every element is cast to Marker, so a non-Marker entry throws
            // ClassCastException.
            while (i < allLineModel.markerPoints.size) {

                // The last point gets no trailing newline, so two markers give
                // "lat1,lng1\nlat2,lng2".
                if (i == allLineModel.markerPoints.size - 1) {
                    savelat = (allLineModel.markerPoints[i] as Marker).position.latitude.toString()
                    savelng = (allLineModel.markerPoints[i] as Marker).position.longitude.toString()
                    // savePoints is appended to, so it must already be initialised; a lateinit
                    // read before any assignment throws UninitializedPropertyAccessException.
                    savePoints = savePoints + savelat + "," + savelng;
                } else {
                    savelat = (allLineModel.markerPoints[i] as Marker).position.latitude.toString()
                    savelng = (allLineModel.markerPoints[i] as Marker).position.longitude.toString()
                    savePoints = savePoints + savelat + "," + savelng + "\n";
                }
                i++
            }

        }

        if (allLineModel.markerShapModel.size > 0) {
            var i = 0
            while (i < allLineModel.markerShapModel.size) {

                if (i == allLineModel.markerShapModel.size - 1) {
                    // Names are joined with " ," and the last has no separator, e.g. "a ,b".
                    savemaker = savemaker + allLineModel.markerShapModel[i].imageName
                } else {
                    savemaker =
                        savemaker + allLineModel.markerShapModel[i].imageName + " ,"
                }
                i++
            }



            // Every collected line is stamped with the same pos id, shape 1 and the current colour
            // before saving.
            for (i in 0 until allLineModels.size) {
                allLineModels[i].lineId=pos.toString()
                allLineModels[i].mapShap=1
                allLineModels[i].color=drawcolor
                allLineModels[i].colorCode=drawcolorCode
            }

            // Lines are saved only when at least three markers exist, the fewest that enclose an
            // area.
            if (allLineModels.size > 0 && allLineModel.markerPoints.size>=3) {
                saveLineModels.addAll(allLineModels)
            }
        }


        if (mapShape == 1) {
                // In shape mode 1 nothing is reset when no area exists, so the user can keep
                // drawing after the toast.
                if (allLineModels.size == 0) {
                    Toast.makeText(
                        requireContext(),
                        "Require minimum 1 Area Require",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    isNewLine = true
                    // The mode-1 branch keeps gpsLists, unlike the else branch, which clears it.
                    isLocationCalled = true
                    isFabStop = true
                    isMidLine = false
                    savePoints = ""
                    listLine.clear()
                    polylineLists.clear()
                    mapShape = 0
                    isLineMarkerDrag=false
                    binding!!.fabStop.visibility = View.GONE
                    binding!!.fab.visibility = View.VISIBLE
                }
        } else {

            savePoints = ""
            listLine.clear()
            polylineLists.clear()
            gpsLists.clear()
            mapShape = 0
            isLineMarkerDrag=false
            binding!!.fabStop.visibility = View.GONE
            binding!!.fab.visibility = View.VISIBLE

        }


        // The preference is written after the branches, so it holds 0 unless mode 1 had no areas.
        getPrefrence().mapShape = mapShape

        totalDistance()

        // Cleared last because the loops and the three-marker check above read it.
        allLineModels.clear()



    }

    private fun distanceManual() {
        binding!!.fab.visibility = View.GONE
        binding!!.btnClearErase.visibility=View.GONE
        binding!!.fabStop.visibility = View.VISIBLE
        imgMapOptions.visibility = View.VISIBLE
        binding!!.imgDelete.setColorFilter(null)
        imgHome.setColorFilter(null)
        binding!!.imgDelete.isEnabled=true
        binding!!.imgColorPickerForLine.isEnabled=true
        binding!!.imgColorPickerForLine.setColorFilter(null)
        if (isLineColorChanged) {

            // drawcolor is rebuilt from the parsed int as six lowercase hex digits; "%06x" on a
            // negative ARGB int prints eight digits, e.g. an opaque colour gives "ff002c3f".
            getPrefrence().defaultLineColor.toColorInt().also { drawcolorCode = it;drawcolor=String.format("#%06x", drawcolorCode)  };
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
            // Writing the formatted string back means a later toColorInt call parses the
            // eight-digit ARGB form.
            getPrefrence().defaultLineColor=drawcolor
        }else{
            // parseColor throws IllegalArgumentException for an empty or malformed stored colour.
            Color.parseColor(getPrefrence().defaultLineColor ).also { drawcolorCode = it;drawcolor=String.format("#%06x", drawcolorCode)  };
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)

        }


        isFabOpen = false
        totalDistance = "0.0"


        // pointId is assigned once per drawing session in whole seconds; two sessions started in
        // the same second get the same id.
        if (!isInsert) {
            isInsert = true
            pointId = (System.currentTimeMillis() / 1000).toString()
        }

        if (isPenAdded) {
            markerName.remove()
            isPenAdded = false
        }
        if (recordingFlag) {

            recordingFlag = false
        }

        isLocationCalled = false
        isNewLine = true
        // data is lateinit; entering a mode before it is set throws.
        mapCurrentShape = data
        getPrefrence().mapCurrentShape = mapCurrentShape



        // A fresh model is created so markers from the previous drawing are not carried into this
        // one.
        allLineModel = AllLineModel()
        // Only NullPointerException is caught; binding!! throws it when the view is gone, and the
        // mode is set first so it is kept even then.
        try {
            mapShape = 3
            getPrefrence().mapShape = mapShape
          binding!!.llLayoutCardView.visibility=View.GONE

        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    private fun distanceGPS() {
        // With the GPS service disabled nothing changes, so the fab and mode stay as they were.
        if (getPrefrence().isGpsServiceEnable()) {
            imgMapOptions.visibility = View.VISIBLE
            binding!!.imgDelete.setColorFilter(null)
            binding!!.imgColorPickerForLine.setColorFilter(null)
            imgHome.setColorFilter(null)
            binding!!.imgDelete.isEnabled=true
            binding!!.imgColorPickerForLine.isEnabled=true
            if (!isInsert) {
                isInsert = true
                pointId = (System.currentTimeMillis() / 1000).toString()

                // The fixed colour is applied only at the first insert of a session; later GPS
                // sessions keep the last colour.
                Color.parseColor("#002C3F").also { drawcolorCode = it; drawcolor=String.format("#%06x", drawcolorCode)  };
            }
            mapShape = 4
            getPrefrence().mapShape = mapShape
            binding!!.fab.visibility = View.GONE
            binding!!.fabStop.visibility = View.VISIBLE
            isFabOpen = false
            isLocationCalled = false
            mapCurrentShape = data
            getPrefrence().mapCurrentShape = mapCurrentShape
            if (!recordingFlag) {
                recordingFlag = true
            }
            // The route is emptied before recording starts so points from a previous route are not
            // closed into the new polygon.
            listRoute.clear()
            startRecording()

             binding!!.llLayoutCardView.visibility=View.GONE
        }
    }

    private fun distanceFreeHand() {
        imgMapOptions.visibility = View.VISIBLE
        binding!!.btnClearErase.visibility=View.VISIBLE
        binding!!.imgDelete.setColorFilter(null)
        binding!!.imgColorPickerForLine.setColorFilter(null)
        imgHome.setColorFilter(null)
        binding!!.imgDelete.isEnabled=true
        binding!!.imgColorPickerForLine.isEnabled=true
        if (!isInsert) {
            isInsert = true
            pointId = (System.currentTimeMillis() / 1000).toString()
        }

        mapShape = 6
        getPrefrence().mapShape = mapShape
        isLineMarkerDrag=false

        // Both branches parse the same stored colour; only the first writes it back in the "%06x"
        // form.
        if (isLineColorChanged) {


            getPrefrence().defaultLineColor.toColorInt().also { drawcolorCode = it;drawcolor=String.format("#%06x", drawcolorCode)  };
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)
            getPrefrence().defaultLineColor=drawcolor
        }else{
            getPrefrence().defaultLineColor.toColorInt().also { drawcolorCode = it;drawcolor=String.format("#%06x", drawcolorCode)  };
            binding!!.imgColorPickerForLine.setColorFilter(drawcolorCode)

        }



        binding!!.fab.visibility = View.GONE
        binding!!.fabStop.visibility = View.VISIBLE

        // The dialog is shown before the flags below are reset, so anything it triggers at once
        // still sees the old state.
        freehandDialog()


        isFabOpen = false
        isLocationCalled = false
        isPenAdded = false
        mapCurrentShape = data
        getPrefrence().mapCurrentShape = mapCurrentShape

        if (recordingFlag) {
            recordingFlag = false
        }

        // Freehand drawing: existing markers must not be dragged
        if (allLineModel.markerPoints.size>0)
        {

            // Casting each entry to Marker throws if the list holds another type.
            for (i in 0 until allLineModel.markerPoints.size)
            {
                (allLineModel.markerPoints[i]as Marker).isDraggable=false
            }

        }


        binding!!.llLayoutCardView.visibility=View.GONE

    }
}
