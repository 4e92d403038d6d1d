package geo.gpsfence.mapster.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.databinding.ActivityPreviewBinding
import geo.gpsfence.mapster.fragement.SavedMeasureFragment
import geo.gpsfence.mapster.gps.GpsService
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager
import java.io.File
import java.io.FileOutputStream

class PreviewActivity() : AppCompatActivity(), ServiceCallbacks,
    GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, View.OnClickListener {

    var checkdrawarea: Boolean = false
    var googleMap: GoogleMap? = null
    var myService: GpsService? = null
    var isStop: Boolean = false
    var prefrence: PrefManager? = null
    private var allLineModels: java.util.ArrayList<AllLineModel> = ArrayList()
    private var lineListIndex: Int = 0
    private var midLineModels: java.util.ArrayList<AllLineModel> = ArrayList()
    private var lineName: java.util.ArrayList<String> = ArrayList()
    var markerlatitude: Marker? = null
    private var lineMarkerIndex: Int = 0
    var pos = 0
    private var pointID: String = ""
    private var groupID: String = ""
    private var databaseHelper: DatabaseHelper? = null
    var bitmap: Bitmap? = null

    private var areaListIndex: Int = 0
    private var mapShape: Int = 0
    private var areaMarkerIndex: Int = 0
    private var isPenAdded: Boolean = false
    private var savemaker: String? = null
    private var isEraseTools: Boolean = false
    private var isLineMarkerDrag: Boolean = false
    private var isEraseAdded: Boolean = false
    private var isStart: Boolean = false
    private var running: Boolean = false
    private val listLine = ArrayList<LatLng>()
    private var listRoute:java.util.ArrayList<LatLng>? = null
    private var binding: ActivityPreviewBinding? = null
    private var points: String = ""
    private var totalDistance: String? = null
    private var lng = 0.0
    private var mapSnapShot: String? = null
    private var isFabOpen: Boolean = false



    private fun updateOrSavePolylineOrPolygon(modelList: List<AllLineModel>, type: String) {
        Log.d("updateOrSave", "type  :  $type")

        // Shared across all models in the list, so a lineId named by two models is written only
        // once, by the first model that lists it.
        val processedLineIds = mutableSetOf<Int>() // Track processed lineIds to avoid duplicates

        modelList.forEach { model ->
            if ((type == "Distance" && model.polyline != null) || (type == "Area" && model.polygon != null)) {

                // Both branches repeat the outer check, so the else arm is unreachable and
                // polyPoints is never null here; points are written one "lat,lng" pair per line.
                val polyPoints = when {
                    type == "Distance" && model.polyline != null -> {
                        model.polyline!!.points.joinToString("\n") { point ->
                            "${point.latitude},${point.longitude}"
                        }
                    }

                    type == "Area" && model.polygon != null -> {
                        model.polygon!!.points.joinToString("\n") { point ->
                            "${point.latitude},${point.longitude}"
                        }
                    }

                    else -> null
                }

                Log.d("updateOrSave", "Prepared points: $polyPoints")

                // Create marker names
                val markerNames = model.markerShapModel.joinToString(" ,") { it.imageName.toString() }

                // Fetch existing lineIndexes from the database
                val lineIndexes = databaseHelper?.getExistingLineIndexes(pointID, type) ?: emptyList()
                // lineId holds comma-separated integers, e.g. "3, 7" becomes [3, 7]; an empty or
                // non-numeric entry makes toInt() throw and aborts the whole loop.
                val lineIds = model.lineId.split(",").map { it.trim().toInt() }

                // Try updating the record for each valid lineId
                lineIds.forEach { lineId ->
                    if (lineId in lineIndexes && lineId !in processedLineIds) {
                        val success = updatesavePointRecord(
                            pointID,
                            lineId,
                            polyPoints ?: "",
                            markerNames,
                            type,
                            model.mapShap,
                            model.color
                        )

                        if (success) {
                            Log.d("updateOrSave", "Update successful for lineId: $lineId")
                        } else {
                            Log.d("updateOrSave", "Update failed for lineId: $lineId")
                        }
                        processedLineIds.add(lineId) // Mark this lineId as processed
                    } else {
                        Log.d("updateOrSave", "Skipping lineId $lineId, already processed or not found in lineIndexes")
                    }
                }

                // Update snapshot and show success dialog
                snapShot()
                // mapSnapShot still holds the previous path at this point, because the snapshot
                // callback fires later and sets it itself.
                databaseHelper!!.updateMapSnapShotRecord(mapSnapShot, pointID, groupID)
                dialogUpdateSaveSuccess()
            } else {
                Log.d("updateOrSave", "Skipping model due to missing polyline/polygon for type: $type")
            }
        }
    }

    // Stores each model as a new record under a fresh line index
    private fun saveNewPolylineOrPolygon(modelList: List<AllLineModel>, type: String) {
        modelList.forEach { model ->
            // Generate next unique lineIndex for the pointID
            val nextLineIndex = databaseHelper?.getNextUniqueLineIndex(pointID) ?: 0
            // Written back to the model so a later update pass finds this shape under the index it
            // was saved with.
            model.lineId = nextLineIndex.toString()

            val points = StringBuilder()
            // Any type other than "Distance" reads the polygon, but only "Distance" and "Area" are
            // saved below; other types still take a snapshot and show the dialog.
            val pointsList = if (type == "Distance") model.polyline?.points else model.polygon?.points

            // Unlike the update path, each point ends with a newline and marker names end with "
            // ,", so saved and updated records differ in their trailing separators.
            pointsList?.forEach { point ->
                points.append("${point.latitude},${point.longitude}\n")
            }

            val pointsString = points.toString()
            val markerNames = StringBuilder()
            model.markerShapModel.forEach { marker -> markerNames.append("${marker.imageName} ,") }
            val markerNamesString = markerNames.toString()

            // Save the new record with the unique lineIndex
            when (type) {
                "Distance" -> savePointRecord(pointID, nextLineIndex, pointsString, markerNamesString, "Distance", model.mapShap, model.color)
                "Area" -> savePointRecord(pointID, nextLineIndex, pointsString, markerNamesString, "Area", model.mapShap, model.color)
            }

            snapShot()
            databaseHelper!!.updateMapSnapShotRecord(mapSnapShot, pointID, groupID)
            dialogUpdateSaveSuccess()
        }
    }


    fun dialogUpdateSaveSuccess() {
        val mBottomSheetDialog = Dialog(this, R.style.CustomBottomSheetDialogTheme)
        val window: Window = mBottomSheetDialog.getWindow()!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.run { setBackgroundDrawableResource(R.drawable.btn_rounded_transparent) }
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mBottomSheetDialog.setContentView(R.layout.dialog_updatemsg)
        // The activity is finished before the fragment transaction is committed; the
        // SavedMeasureFragment replaces android.R.id.content of this finishing activity.
        mBottomSheetDialog.findViewById<TextView>(R.id.txtDialog_ok).setOnClickListener {
            finish()
            val fragment = SavedMeasureFragment()
            val transaction: FragmentTransaction =
                this.getSupportFragmentManager().beginTransaction()
            transaction.replace(android.R.id.content, fragment)
            transaction.commit()
            fragment.onResume()
            mBottomSheetDialog.dismiss()
        }

        mBottomSheetDialog.show()
    }

    /**
     * The service is started first, but myService must already be bound: setCallbacks uses !! and
     * throws if it is null.
     */
    fun startRecording() {
        listRoute = ArrayList<LatLng>()
        isStart = true
        isStop = false
        prefrence!!.isRunning(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this, GpsService::class.java))
        } else {
            getContext().startService(Intent(this, GpsService::class.java))
        }
        myService!!.setCallbacks(this@PreviewActivity)
        // running guards against attaching the GPS tracker twice; it is never reset in the code
        // shown.
        if (!running) {
            running = true
            if (googleMap != null) {
                if (myService != null) myService!!.GPSTracker(this, googleMap)
            }
        }
    }


    /**
     * Asynchronous: the map calls back once rendering is ready, and the callback both sets
     * mapSnapShot and stores it against the current pointID and groupID.
     */
    fun snapShot() {
        val callback: GoogleMap.SnapshotReadyCallback = object : GoogleMap.SnapshotReadyCallback {
            var bitmap: Bitmap? = null

            override fun onSnapshotReady(snapshot: Bitmap?) {
                bitmap = snapshot

                try {
                    // The file name is the current time in milliseconds, so each snapshot gets a
                    // new file and earlier ones stay in the public Pictures folder.
                    val file = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        System.currentTimeMillis().toString() + ".png"
                    )

                    val out = FileOutputStream(file)
                    // The path is recorded before compress runs, so a failed write still leaves
                    // the path stored.
                    setMapSnapShot(file.toString())
                    // PNG is lossless, so the quality value 90 has no effect on the output.
                    bitmap!!.compress(Bitmap.CompressFormat.PNG, 90, out)
                    databaseHelper!!.updateMapSnapShotRecord(getMapSnapShot(), getPointID(), getGroupID())
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
        googleMap!!.snapshot(callback)

    }

    /**
     * Index fields go back to -1, meaning no line, area or marker is selected; lineName restarts
     * with the single default entry "Fence".
     */
    fun clearScreen() {
        try {
            markerlatitude = null

            listLine.clear()
            allLineModels.clear()
            midLineModels.clear()
            binding!!.txtDistanceType.text = "0.0"
            binding!!.fab.visibility = View.VISIBLE
            binding!!.fabStop.visibility = View.GONE
            binding!!.btnClearErase.visibility = View.GONE
            binding!!.imgColorPickerForLine.setColorFilter(null)
            isFabOpen = true
            checkdrawarea = false
            isEraseTools = false
            isLineMarkerDrag = false
            lineListIndex = -1
            lineMarkerIndex = -1
            areaListIndex = -1
            areaMarkerIndex = -1
            isPenAdded = false
            isEraseAdded = false
            mapShape = 0
            pos = 0
            lineName.clear()
            lineName.add("Fence")
            savemaker = ""
            totalLine()
            totalDistance()
            stopRecording()

        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Delegates to databaseHelper and throws if the helper has not been set.
     */
    override fun savePointRecord(pointId: String, lineIndex: Int, points: String?, iconName: String, isDistance: String, mapShape: Int, color: String): Boolean {
        return databaseHelper!!.savePointRecord(pointId, lineIndex, points, iconName, isDistance, mapShape, color)
    }

    override fun updatesavePointRecord(pointId: String, lineIndexes: Int, points: String?, iconName: String, isDistance: String?, mapShape: Int, color: String): Boolean {
        return databaseHelper!!.updatesavePointRecord(pointId, lineIndexes, points, iconName, isDistance, mapShape, color)
    }

    private fun deleteRecord() {
        // Removes every record stored under the current pointID.
        databaseHelper!!.deleteRecords(pointID)
    }



}
