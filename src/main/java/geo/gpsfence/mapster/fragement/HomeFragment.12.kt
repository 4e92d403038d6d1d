package geo.gpsfence.mapster.fragement

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolylineOptions
import geo.gpsfence.mapster.databinding.FragmentHomeBinding
import geo.gpsfence.mapster.gps.GpsService
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils
import kotlin.math.abs

class HomeFragment : Fragment(), GoogleMap.OnMapClickListener, OnMapReadyCallback, ServiceCallbacks,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
    GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, View.OnClickListener {

    private var binding: FragmentHomeBinding? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    private var distance: String? = null
    private var isStart = false
    private var isStop = false
    private var selectedLineDistanceSave: String? = null
    private var isStartFailed = false
    private var mMap: GoogleMap?=null
    private var checkdrawLine =false
    private var checkdrawarea =false
    lateinit var prefrence: PrefManager
    private var drawcolorCode= 0
    private var mapCurrentShape: String=""
    private var isLineMarkerDrag = false
    private var lineListIndex = 0
    private var lineMarkerIndex = 0
    private var allLineModel: AllLineModel?=null
    private lateinit var saveLineModels:ArrayList<AllLineModel>
    private lateinit var midLineModels:ArrayList<AllLineModel>
    private val listLine = ArrayList<LatLng>()
    private var mapShape = 0
    private var isEraseAdded = false
    private var isEraseTools = false
    private var isDistanceEnable = false

    fun setCalculation(distance: String) {
        try {
            selectedLineDistanceSave = distance
            val ss = distance.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (ss.isNotEmpty()) {
                binding!!.txtDistanceType.text = ss[0]
                if (mapCurrentShape == "Area") {
                    binding!!.txtDistanceName.text = "Distance ${ss[1]}"
                } else if (mapCurrentShape == "Distance") {
                    binding!!.txtDistanceName.text = "Distance ${ss[1]}"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setTotalCalculation(distance: String) {
        Log.d("mapCurrentShape", "mapCurrentShape : $mapCurrentShape")
        try {
            val (value, unit) = if (distance.contains('#')) {
                distance.split(*charArrayOf()).map { it.trim() }.let { parts ->
                    if (parts.size == 2) parts else listOf(distance, "")
                }
            } else {
                listOf(distance.trim(), "")
            }
            if (mapCurrentShape == "Distance") {
                binding?.txtTotalLineDistance?.let { textView ->
                    requireActivity().runOnUiThread {
                        textView.text = "Line: $value $unit"
                    }
                }
            }
            if (mapCurrentShape == "Area") {
                binding?.txtTotalAreaDistance?.let { textView ->
                    requireActivity().runOnUiThread {
                        textView.text = "Area: $value square $unit"
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMarkerDrag(marker: Marker) {
        mapShape = prefrence.getMapShape()!!
        marker.isDraggable=true
        val markerLatLng = marker.position
        val latitudelatLng = markerLatLng.latitude
        val longttitudelatLng = markerLatLng.longitude
        if (isLineMarkerDrag) {
            dragLine(marker)
        } else {
            if (mapShape == 6) {
                val markerLatLng = marker.position
                val latitudelatLng = markerLatLng.latitude
                val longttitudelatLng = markerLatLng.longitude
                if (isEraseTools) {
                    if (listLine.size == 0) isEraseAdded = false
                    // Touch tolerance shrinks when zoomed in closely
                    val d = (if (mMap!!.cameraPosition.zoom > 16) 0.00005 else 0.005).toFloat()
                    for (size in listLine.indices) {
                        if (abs(listLine[size].latitude - latitudelatLng) < d && abs(listLine[size].longitude - longttitudelatLng) < d) {
                            if (listLine.size > 1) {
                                listLine.removeAt(size)
                            }
                            break
                        }
                    }
                    getTextImg(marker,latitudelatLng,longttitudelatLng,false)
                } else {
                    checkdrawLine = true
                    val drawallLine = PolylineOptions()
                    drawallLine.color(drawcolorCode)
                    drawallLine.width(8f)
                    drawallLine.geodesic(true)
                    listLine.add(markerLatLng)
                    drawallLine.addAll(listLine)
                    mMap!!.addPolyline(drawallLine)
                    getTextImg(marker,latitudelatLng,longttitudelatLng,false)
                }

            } else if (mapShape == 5) {
                if (isEraseTools) {
                    if (listLine.size == 0) isEraseAdded = false
                    val d = (if (mMap!!.cameraPosition.zoom > 16) 0.00005 else 0.005).toFloat()
                    for (size in listLine.indices) {
                        if (abs(listLine[size].latitude - latitudelatLng) < d && abs(
                                listLine[size].longitude - longttitudelatLng
                            ) < d
                        ) {
                            if (listLine.size > 1) {
                                listLine.removeAt(size)
                            }
                            break
                        }
                    }
                    getTextImg(marker,latitudelatLng,longttitudelatLng,false)
                } else {
                    checkdrawarea = true
                    val polyLine = PolylineOptions().apply {
                        color(drawcolorCode)
                        width(allLineModel!!.lineWidth)
                    }
                    listLine.add(marker.position)
                    polyLine.addAll(listLine)
                    mMap!!.addPolyline(polyLine)
                    getTextImg(marker,latitudelatLng,longttitudelatLng,false)
                }

            }
        }
    }

    override fun onMarkerDragStart(marker: Marker) {
        marker.isDraggable=true
        if (saveLineModels.size > 0){
            for(i in saveLineModels.indices){
                for(j in saveLineModels[i].markerPoints.indices){
                    mapShape = saveLineModels[i].mapShap
                    saveLineModels[i].markerPoints[j].isDraggable=true
                }
            }
        }
        if (mapShape == 3) {
            if (midLineModels.size > 0) {
                for(i in midLineModels.indices){
                    for(j in midLineModels[i].markerPoints.indices){
                        if (midLineModels[i].markerPoints[j].id == marker.id){
                            isLineMarkerDrag = true
                            lineListIndex = i
                            lineMarkerIndex = j
                        }
                    }
                }
            } else if (saveLineModels.size > 0) {
                for (i in saveLineModels.indices) {
                    for (j in saveLineModels[i].markerPoints.indices) {
                        if (saveLineModels[i].markerPoints[j].id == marker.id) {
                            isLineMarkerDrag = true
                            lineListIndex = i
                            lineMarkerIndex = j
                        }
                    }
                }
            }
        }
        if (midLineModels.size > 0) {
            for(i in midLineModels.indices){
                for(j in midLineModels[i].markerPoints.indices){
                    if (midLineModels[i].markerPoints[j].id == marker.id){
                        isLineMarkerDrag = true
                        lineListIndex = i
                        lineMarkerIndex = j
                    }
                }
            }
        }
        if (mapShape == 1) {
            if (midLineModels.size > 0) {
                for(i in midLineModels.indices){
                    for(j in midLineModels[i].markerPoints.indices){
                        if (midLineModels[i].markerPoints[j].id == marker.id){
                            isLineMarkerDrag = true
                            lineListIndex = i
                            lineMarkerIndex = j
                        }
                    }
                }
            }
        }
    }

    override fun onMarkerDragEnd(marker: Marker) {
        val moveLatLong = marker.position
        marker.isDraggable=true
        try {
            if (isLineMarkerDrag) {
                isLineMarkerDrag = false
                lineListIndex = -1
                lineMarkerIndex = -1
                return
            }
            if (mapShape == 6) {
                if (isEraseTools) {
                    drawLines1(listLine, "Add")
                }

                if (prefrence.measureTypeDistance()!!.isNotEmpty()) {
                    val translatedString: String =
                        Utils.getLineDistance(listLine, prefrence.measureTypeDistance()!!.toInt())

                    setCalculation(translatedString)
                    setTotalCalculation(translatedString)
                }

                return
            }
            if (mapShape == 5) {
                try {
                    var index = 0
                    while (index < listLine.size) {
                        if (listLine[index] == moveLatLong) {
                            listLine[index] = marker.position
                            marker.tag = marker.position
                        }
                        ++index
                    }
                    drawArea1(listLine, "Add")
                    if (prefrence.measureTypeArea()!!.isNotEmpty()) {
                        val strTranslated = Utils.getAreaLineDistance(listLine, prefrence.measureTypeArea()!!.toInt())

                        setCalculation(strTranslated)
                        setTotalCalculation(strTranslated)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (f: Exception) {
            f.printStackTrace()
        }
    }

    override fun start(): Boolean {
        return isStart
    }

    override fun stop(): Boolean {
        return isStop
    }

    override fun distance(): String {
        return GpsService.distance
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
        }

        override fun onServiceConnected(name: ComponentName, iBinder: IBinder) {
        }
    }

    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mMessageReceiver, IntentFilter("GPS"))
        requireContext().bindService(Intent(requireContext(), GpsService::class.java), serviceConnection, AppCompatActivity.BIND_AUTO_CREATE)
    }

    private val mMessageReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val bundle = intent.extras
                if (bundle?.getInt("action", 0) == 4) {
                    isStart = false
                    isStop = false
                    isStartFailed = true
                }
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        stopRecording()
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mMessageReceiver, IntentFilter("GPS"))
        requireContext().bindService(Intent(requireContext(), GpsService::class.java), serviceConnection, AppCompatActivity.BIND_AUTO_CREATE)
        isDistanceEnable = prefrence.getShowDistance()

        if (saveLineModels.isNotEmpty()) {
            updateMarkersVisibility()
        }
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient!!.isConnected) {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient!!,
                    this
                )
                mGoogleApiClient!!.disconnect()
            }
        }
    }
}
