package geo.gpsfence.mapster.fragement

import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.databinding.FragmentHomeBinding
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.Utils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class HomeFragment : Fragment(), GoogleMap.OnMapClickListener, OnMapReadyCallback, ServiceCallbacks,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    LocationListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, View.OnClickListener {
    private var binding: FragmentHomeBinding? = null

    private var points = ArrayList<LatLng>()
    private var running = false
    private lateinit var spinner: Spinner

    private var savePoints: String = ""
    private var savelat: String = ""
    private var savelng: String = ""
    private var savemaker: String = ""
    private var pointId: String = ""
    private var totalDistance: String = ""


    private var pos = 0

    private var isMidLine = false

    private var isFabStop = false
    private var isLocationCalled = false


    private var allLineModel: AllLineModel = AllLineModel()
    private var allLineModels: ArrayList<AllLineModel> = ArrayList()
    private var saveLineModels: ArrayList<AllLineModel> = ArrayList()
    var midLineModels: ArrayList<AllLineModel> = ArrayList()


    private var isNewLine = false
    private var isLineColorChanged = false

    private var mMap: GoogleMap? = null
    private val listLine = ArrayList<LatLng>()

    var mapCurrentShape: String = ""
    private var lineName: ArrayList<String> = ArrayList()

    private var listRoute: ArrayList<LatLng> = ArrayList()

    private val polylineLists = ArrayList<LatLng>()
    private val gpsLists = ArrayList<LatLng>()


    private var drawcolor: String = ""
    private var drawcolorCode = 0

    private var bitmap: Bitmap? = null

    private var isPenAdded = false

    private var mapShape = 0
    private var isLineMarkerDrag = false
    private var date: String = ""

    /**
     * Finishes the current drawing. It commits any GPS route, hand-drawn line and marker line as
     * saved models, resets the drawing state, and then refreshes the totals.
     */
    private fun distanceStop() {
        isFabStop = true
        binding!!.btnClearErase.visibility = View.GONE
        if (isPenAdded) {
            markerName.remove()
            isPenAdded = false
        }
        if (running) {
            // The GPS route is committed only when it holds at least one point. Otherwise a toast
            // is shown and running stays true, so recording continues.
            if (listRoute.size > 0) {
                running = false
                // gpsLists keeps growing across stops. It is cleared only in the non-shape-3
                // branch below, so a later stop in shape 3 redraws earlier GPS points again.
                gpsLists.addAll(listRoute)
                val polyline: Polyline
                val rectOptions =
                    PolylineOptions().addAll(gpsLists).zIndex(50f).geodesic(true)
                        .color(drawcolorCode).width(allLineModel.getLineWidth().toFloat())
                if (isLineColorChanged) {
                    polyline = mMap!!.addPolyline(rectOptions)
                    val model = AllLineModel()
                    model.setMapShap(mapShape)
                    model.setColor(drawcolor)
                    model.setColorCode(drawcolorCode)
                    model.setPolyline(polyline)
                    saveLineModels.add(model)
                    midLineModels.add(model)
                } else if (!isLineColorChanged) {
                    polyline = mMap!!.addPolyline(rectOptions)
                    val model = AllLineModel()
                    model.setMapShap(mapShape)
                    model.setColor(drawcolor)
                    model.setColorCode(drawcolorCode)
                    model.setPolyline(polyline)
                    saveLineModels.add(model)
                    midLineModels.add(model)
                }
                stopRecording()
                // mapShape is reset here, before the hand-drawn model below reads it and before
                // the shape-3 check. After a GPS stop, that model therefore gets shape 0 and the
                // shape-3 branch is skipped.
                mapShape = 0

                binding!!.fabStop.visibility = View.GONE
                binding!!.fab.visibility = View.VISIBLE
            } else {
                Toast.makeText(requireContext(), "Minimum 1 point require", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // The pattern gives day, short month name, year and 24-hour time. It uses the default
        // locale.
        val currentDate = SimpleDateFormat("dd MMM yyyy HH:mm:ss")
        date = currentDate.format(Calendar.getInstance().time)
        if (listLine.size > 0) {
            polylineLists.addAll(listLine)
            val polyline: Polyline
            val rectOptions =
                PolylineOptions().addAll(polylineLists).zIndex(50f).geodesic(true)
                    .color(drawcolorCode).width(allLineModel.getLineWidth().toFloat())
            polyline = mMap!!.addPolyline(rectOptions)
            val model = AllLineModel()
            model.setMapShap(mapShape)
            model.setColor(drawcolor)
            model.setColorCode(drawcolorCode)
            model.setPolyline(polyline)
            saveLineModels.add(model)
            midLineModels.add(model)
        }
        if (allLineModels.size > 0) {
            // This builds one "lat,lng" entry per marker, joined by newlines with no trailing
            // newline. Two markers give "lat1,lng1\nlat2,lng2". The markers come from
            // allLineModel, although the guard checks allLineModels.
            for (i in allLineModel.getMarkerPoints().indices) {
                if (i == allLineModel.getMarkerPoints().size - 1) {
                    savelat = (allLineModel.getMarkerPoints()[i] as Marker).position.latitude.toString()
                    savelng = (allLineModel.getMarkerPoints()[i] as Marker).position.longitude.toString()

                    // savePoints is appended to, not replaced. Entries pile up until one of the
                    // resets below empties it.
                    savePoints = savePoints + savelat + "," + savelng
                } else {
                    savelat = (allLineModel.getMarkerPoints()[i] as Marker).position.latitude.toString()
                    savelng = (allLineModel.getMarkerPoints()[i] as Marker).position.longitude.toString()

                    savePoints = savePoints + savelat + "," + savelng + "\n"
                }
            }
        }
        if (allLineModel.getMarkerShapModel().size > 0) {
            for (i in allLineModel.getMarkerShapModel().indices) {
                if (i == allLineModel.getMarkerShapModel().size - 1) {
                    // Image names are joined with " ," and there is no separator after the last
                    // one.
                    savemaker += allLineModel.getMarkerShapModel()[i].getImageName()
                } else {
                    savemaker += allLineModel.getMarkerShapModel()[i].getImageName() + " ,"
                }
            }
            // Every pending marker-line model is tagged with the same line id and shape 3, and
            // with the current colour.
            for (i in 0 until allLineModels.size) {
                allLineModels[i].setLineId(pos.toString())
                allLineModels[i].setMapShap(3)
                allLineModels[i].setColor(drawcolor)
                allLineModels[i].setColorCode(drawcolorCode)
            }
            // Marker lines are saved only when at least two markers exist, since a single marker
            // forms no segment.
            if (allLineModels.size > 0 && allLineModel.getMarkerPoints().size >= 2) {
                saveLineModels.addAll(allLineModels)
            }
        }

        if (mapShape == 3) {
            if (allLineModels.size == 0) {
                Toast.makeText(
                    requireContext(),
                    "Require minimum 1 Line Require",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // The shape-3 path clears the drawn points but leaves gpsLists intact, unlike the
                // path below.
                isNewLine = true
                isLocationCalled = true
                isFabStop = true
                isMidLine = false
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
        // totalDistance must run before allLineModels is cleared. The saved models were already
        // added to saveLineModels above, so clearing this list does not remove them from the
        // totals.
        prefrence.setMapShape(0)
        totalDistance()
        allLineModels.clear()
    }

    /**
     * The map image is written to the public Pictures directory, named after the current time in
     * milliseconds with a .png suffix.
     */
    fun snapShot() {
        mMap!!.snapshot(object : GoogleMap.SnapshotReadyCallback {
            var bitmap: Bitmap? = null

            override fun onSnapshotReady(snapshot: Bitmap?) {
                bitmap = snapshot
                try {
                    val imageFile = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        System.currentTimeMillis().toString() + ".png"
                    )
                    val outputStream = FileOutputStream(imageFile)

                    // mapSnapShot is set before compression starts. If compress fails, the path
                    // still points at the file that was opened.
                    mapSnapShot = imageFile.toString()
                    // PNG is lossless, so the quality value 90 has no effect on the output.
                    bitmap!!.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Fills the line spinner from lineName. Selecting an item recomputes the distance for the
     * model at the same index in midLineModels.
     */
    private fun totalLine() {
        val adapter =
            ArrayAdapter(requireContext(), R.layout.spinner_measure, lineName)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        spinner.setAdapter(adapter)

        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                // Selections with a null parent or view are ignored, so calculation keeps its
                // previous value.
                if (parent != null && view != null) {
                    spinPos = position
                    if (midLineModels.isEmpty().not()) {
                        isLineSelectedColorChange = true
                        val latlng = ArrayList<LatLng>()
                        // If the position has no matching model, latlng stays empty and the
                        // distance is computed from no points.
                        val validPosition = position in 0 until midLineModels.size
                        if (validPosition) {
                            val markerPoints = midLineModels[position]
                            // A model without markers falls back to its polyline points for
                            // "Distance" or its polygon points for "Area". Any other shape leaves
                            // the list empty.
                            if (markerPoints.getMarkerPoints().isEmpty()) {
                                when (mapCurrentShape) {
                                    "Distance" -> {
                                        markerPoints.getPolyline()?.getPoints()?.forEach {
                                            latlng.add(it)
                                        }
                                    }

                                    "Area" -> {
                                        markerPoints.getPolygon()?.getPoints()?.forEach {
                                            latlng.add(it)
                                        }
                                    }
                                }
                            } else {
                                markerPoints.getMarkerPoints().forEach {
                                    latlng.add(it.position)
                                }
                            }
                        }

                        val totalTXT: String =
                            Utils.getLineDistance(latlng, prefrence.measureTypeDistance()?.toInt() ?: 0)
                        calculation = totalTXT
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
    }

    /**
     * Recomputes the line or area totals from every saved model. It also stores the result under
     * pointId.
     */
    private fun totalDistance() {
        try {
            val latlng = ArrayList<LatLng>()
            val latlng1 = ArrayList<LatLng>()
            if (saveLineModels.isNotEmpty()) {
                if (mapCurrentShape == "Distance") {
                    // Points of all saved models are appended into one list. With lines A–B and
                    // C–D, the list passed on is A, B, C, D.
                    for (i in saveLineModels.indices) {
                        // Models with no markers are taken from their polyline. A null polyline
                        // throws, and that is caught below, leaving the text unchanged.
                        if (saveLineModels[i].getMarkerPoints().size == 0) {
                            for (j in saveLineModels[i].getPolyline()!!.getPoints().indices) {
                                latlng.add(saveLineModels[i].getPolyline()!!.getPoints()[j])
                            }
                        } else {
                            for (j in saveLineModels[i].getMarkerPoints().indices) {
                                latlng.add(saveLineModels[i].getMarkerPoints()[j].position)
                            }
                        }

                    }

                    val totalTXT: String =
                        Utils.getLineDistance(latlng, prefrence.measureTypeDistance()!!.toInt())
                    // Value and unit are separated by '#'
                    val temp: Array<String> =
                        totalTXT.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // temp[1] exists only if the result contains '#'. Without it, the index error
                    // is caught and the label keeps its old text.
                    binding!!.txtTotalLineDistance.text =
                        "Line: " + temp[0] + " " + temp[1]
                    // The saved line text uses the same string that is shown on screen.
                    prefrence.saveDistance(pointId, "Line: " + temp[0] + " " + temp[1])
                }
                if (mapCurrentShape == "Area") {
                    for (i in saveLineModels.indices) {
                        if (saveLineModels[i].getMarkerPoints().size == 0) {
                            // Models with no markers are taken from their polygon points here,
                            // rather than from a polyline.
                            for (j in saveLineModels[i].getPolygon()!!.getPoints().indices) {
                                latlng1.add(saveLineModels[i].getPolygon()!!.getPoints()[j])
                            }
                        } else {
                            for (j in saveLineModels[i].getMarkerPoints().indices) {
                                latlng1.add(saveLineModels[i].getMarkerPoints()[j].position)
                            }
                        }
                    }
                    val totalTXT: String =
                        Utils.getAreaLineDistance(latlng1, prefrence.measureTypeArea()!!.toInt())
                    val temp: Array<String> =
                        totalTXT.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    binding!!.txtTotalAreaDistance.text =
                        "Area: " + temp[0] + " square " + temp[1]
                    // The stored area text leaves out the word "square" that the on-screen label
                    // includes.
                    prefrence.saveDistance(pointId, "Area: " + temp[0] + " " + temp[1])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
