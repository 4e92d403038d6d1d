package geo.gpsfence.mapster.activity

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.maps.android.SphericalUtil
import com.mrudultora.colorpicker.ColorPickerBottomSheetDialog
import com.mrudultora.colorpicker.listeners.OnSelectColorListener
import com.mrudultora.colorpicker.util.ColorItemShape
import geo.gpsfence.mapster.InAppPurchase.BillingService
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.adapter.MeasureTypeDialogAdapter
import geo.gpsfence.mapster.databinding.ActivityPreviewBinding
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils

class PreviewActivity : AppCompatActivity(), ServiceCallbacks, GoogleMap.OnMarkerDragListener,
    GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, View.OnClickListener {

    var binding: ActivityPreviewBinding? = null
    lateinit var context: Context
    private var googleMap: GoogleMap? = null
    private var isAreaSelected = false
    private var isDistanceSelected = false
    private var isFabStop = false
    private var isInsert = false
    var isLineColorChanged = false
    var isLineSelectedColorChange = false
    private var isNewLine = false
    var isTotalLineSelectedColorChange = false
    private var lng = 0.0
    private var mapShape: Int = -1
    private var poiManual = false
    private var prefrence: PrefManager? = null
    private var isLineSelectedSpin = false
    private lateinit var allLineModel: AllLineModel
    val midLineModels: ArrayList<AllLineModel> = ArrayList()
    private lateinit var savePoints: String

    private lateinit var totalDistance: String



    // ################================################################

    private fun updateDistanceMarkers(linePosition: Int) {

        val model = midLineModels.getOrNull(linePosition) ?: return
        val points = model.markerPoints
        val count = points.size

        // Old labels are removed from the map before the count check, so a line cut down to fewer
        // than two points is left with no distance labels at all.
        model.distMarkerList.forEach { it.remove() }
        model.distMarkerList.clear()
        if (count < 2) return

        fun addSegmentMarker(start: LatLng, end: LatLng) {
            // The midpoint is a plain average of latitude and longitude, not a point on the
            // great-circle path. A segment that crosses the 180th meridian gets its label placed
            // on the far side of the globe.
            val mid = LatLng(
                (start.latitude + end.latitude) / 2,
                (start.longitude + end.longitude) / 2
            )
            val dist = Utils.getLineDistance(
                listOf(start, end),
                prefrence?.measureTypeDistance()?.toInt() ?: 0
            )
            var rotation = SphericalUtil.computeHeading(start, end).toFloat()
            // The heading runs from -180 to 180 and is turned by a quarter turn so the label lies
            // along the segment. A heading of 30 gives -60, and a heading of -30 gives 60.
            rotation = if (rotation < 0) rotation + 90 else rotation - 90
            // The distance is always computed, but a marker is only created and tracked when
            // distance labels are turned on.
            if (prefrence!!.showDistance) {
                val marker = addDistanceMarker(mid, dist, rotation)
                model.distMarkerList.add(marker)
            }
        }

        // Each consecutive pair of points gets one label, so n points give n-1 segment markers; a
        // closing segment is added below only when there are at least three points.
        for (i in 0 until count - 1) {
            addSegmentMarker(
                points[i].position,
                points[i + 1].position
            )
        }

        // closing segment from the last point back to the first
        if (count > 2) {
            addSegmentMarker(
                points.last().position,
                points.first().position
            )
        }
    }



    /**
     * The marker is centred on the midpoint and its title holds the same text as its bitmap label.
     */
    private fun addDistanceMarker(position: LatLng, distance: String, rotation: Float): Marker {
        return googleMap!!.addMarker(
            MarkerOptions()
                .position(position)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance)!!))
                .rotation(rotation)
                .title(distance)
        )!!
    }


    fun chooseColorPicker() {


        // Both flags are set before the dialog opens, so the first branch, which needs
        // isLineSelectedColorChange to be false, cannot run for a pick made from this dialog.
        // Selections go to the spinner-selected shape branch.
        isLineColorChanged = true
        isLineSelectedColorChange = true
        Log.d("mapShape", "isLineColorChanged:" + isLineColorChanged + " isLineSelectedColorChange: " + isLineSelectedColorChange + "  " + isFabStop)
        val colorPickerDialog = ColorPickerBottomSheetDialog(this@PreviewActivity)
        colorPickerDialog
            .setColumns(7)
            .setColors(R.array.random_colors)
            .setDefaultSelectedColor(prefrence!!.defaultLineColor)
            .setColorItemShape(ColorItemShape.CIRCLE)
            .setOnSelectColorListener(object : OnSelectColorListener {
                override fun onColorSelected(color: Int, position: Int) {
                    try {

                        // The branches are checked in order and only the first match runs. The
                        // later branches are only reached when the flags have been changed
                        // elsewhere before the listener fires.
                        if (isLineColorChanged && !isLineSelectedColorChange && isLineSelectedSpin) {
                            // recolour the current line model

                            val hexColor = String.format("#%06x", color)

                            drawcolor = hexColor
                            drawcolorCode = color

                            allLineModel.polyline!!.color = drawcolorCode
                            allLineModel.color = drawcolor
                            allLineModel.colorCode = drawcolorCode
                            prefrence!!.defaultLineColor = drawcolor
                            Log.d("colorPicker", "if isLineColorChanged ${isLineColorChanged}, !isLineSelectedColorChange ${!isLineSelectedColorChange}, isLineSelectedSpin ${isLineSelectedSpin}")

                        } else if (isLineSelectedColorChange) {
                            // recolour the shape selected in the spinner
                            val hexColor = String.format("#%06x", color and 0xFFFFFF)    // for set in model

                            // spinPos must be a valid index into midLineModels; an out-of-range
                            // value throws and is swallowed by the catch below.
                            val model = midLineModels[spinPos]

                            model.polyline?.let { it.setColor(color) }
                            model.polygon?.let {
                                it.setStrokeColor(color)
                                // The fill uses alpha 128, about half-transparent, while the
                                // stroke keeps the full colour.
                                it.setFillColor(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)))
                            }

                            model.color = hexColor
                            model.colorCode = color

                            prefrence!!.defaultLineColor = hexColor
                            binding?.imgColorPickerForLine?.setColorFilter(color)
                            Log.d("colorPicker", "else if :  isLineSelectedColorChange ${isLineSelectedColorChange}")

                        } else if (isTotalLineSelectedColorChange) {
                            // recolour the shape selected in the spinner

                            val hexColor = String.format("#%06x", color and 0xFFFFFF)

                            val model = midLineModels[spinPos]

                            model.polyline?.let { it.setColor(color) }
                            model.polygon?.let {
                                it.setStrokeColor(color)
                                it.setFillColor(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)))
                            }

                            model.color = hexColor
                            model.colorCode = color

                            prefrence!!.defaultLineColor = hexColor
                            binding?.imgColorPickerForLine?.setColorFilter(color)

                            Log.d("colorPicker", "else if :  isTotalLineSelectedColorChange ${isTotalLineSelectedColorChange}  ${midLineModels.size}")


                        } else if (!isLineSelectedSpin) {

                            // recolour the currently selected line

                            val hexColor = String.format("#%06x", color)

                            drawcolor = hexColor
                            drawcolorCode = color

                            midLineModels[selectedLine].polyline!!.color = drawcolorCode
                            midLineModels[selectedLine].color = drawcolor
                            midLineModels[selectedLine].colorCode = drawcolorCode
                            prefrence!!.defaultLineColor = drawcolor

                            Log.d("colorPicker", "else if :  isLineSelectedSpin ${!isLineSelectedSpin}")

                        } else {

                            // fall back to the stored default colour
                            val hexDefaultColor = prefrence!!.defaultLineColor
                            // parseColor throws on a malformed stored string, and that is caught
                            // below, so the line keeps its old colour.
                            val colorCode = Color.parseColor(hexDefaultColor)
                            val hexColor = String.format("#%06x", colorCode)

                            drawcolor = hexColor
                            drawcolorCode = colorCode

                            allLineModel.color = drawcolor
                            allLineModel.colorCode = drawcolorCode
                            allLineModel.polyline!!.color = drawcolorCode

                            prefrence!!.defaultLineColor = drawcolor

                            Log.d("colorPicker", "condition goes to else")
                        }

                        // This runs after every branch, so the picker icon is tinted with the
                        // picked colour even in the fallback branch, where the line gets the
                        // stored default colour instead.
                        binding!!.imgColorPickerForLine.setColorFilter(color)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun cancel() {

                    colorPickerDialog.dismissDialog()
                }
            }).show()
    }

    // ##################  ClearScreen ####################################
    fun dialogClear() {

        // The shape and colour state is reset as soon as the dialog opens, even if the user then
        // taps No.
        mapShape = 0
        poiManual = false
        isLineColorChanged = false
        binding!!.imgColorPickerForLine.setColorFilter(null)
        val dialog = Dialog(this)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_clear)
        val txtDialog_Yes = dialog.findViewById<TextView>(R.id.txtDialog_Yes)
        val txtDialog_No = dialog.findViewById<TextView>(R.id.txtDialog_No)
        txtDialog_Yes.setOnClickListener {
            // clear the map, delete the record and close the dialog
            clearScreen()
            deleteRecord()
            dialog.dismiss()
        }
        txtDialog_No.setOnClickListener { // close the dialog
            dialog.dismiss()
        }
        // The dialog can only be closed with Yes or No, not with back or an outside tap.
        dialog.setCancelable(false)
        dialog.show()
    }
    // ################## End ClearScreen ####################################
    private fun measureTypeDialog() {

        val dialog = BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme)
        dialog.setContentView(R.layout.measuretype_layout)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val recMesureType = dialog.findViewById<RecyclerView>(R.id.recMeasureType)
        val imgCancel = dialog.findViewById<ImageView>(R.id.imgCancel)

        val items = resources.getStringArray(R.array.mesureTypeDistance)

        measureTypeAdapter = MeasureTypeDialogAdapter(this, items!!,
            object : MeasureTypeDialogAdapter.onItemClickListeners {
                override fun onClick(position: Int, measureType: String) {
                    // The Distance and Area checks are independent, so when both shapes are
                    // present the chosen index is stored as both the distance unit and the area
                    // unit.
                    if (shapeTypes.contains("Distance") || prefrence!!.mapCurrentShape == "Distance") {
                        prefrence!!.setMeasureTypeDistance(position.toString())
                        setDistance(position)
                    }
                    if (shapeTypes.contains("Area") || prefrence!!.mapCurrentShape == "Area") {
                        prefrence!!.setMeasureTypeArea(position.toString())
                        // setDistance is called again here, so when both shapes are present it
                        // runs twice for the same position.
                        setDistance(position)
                        totalDistance()
                    }else{
                        totalDistance()
                    }
                    dialog.dismiss()
                }

            })



        recMesureType?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recMesureType?.adapter = measureTypeAdapter

        imgCancel?.setOnClickListener { dialog.dismiss() }

        dialog.show()


    }

    fun saveDialog(){

        // Whatever the subscription state, the screen is cleared and the line models are dropped
        // after this block. For a user without a subscription, unsaved lines are lost.
        isInsert = false

        if (prefrence!!.isUserSubscribed) {

            // Without a stop, the existing records are updated for both shape types. After a stop,
            // only the selected types are saved as new records.
            if (!isFabStop){        /*it is run when we not click on stop btn*/

                // update or add polylines and polygons for the Distance and Area shape types
                updateOrSavePolylineOrPolygon(midLineModels,"Distance")
                updateOrSavePolylineOrPolygon(midLineModels,"Area")

            }else
            {  /*it is run when we click on stop btn*/

                // save the selected shape types as new polylines or polygons
                if (isDistanceSelected) saveNewPolylineOrPolygon(midLineModels,"Distance")
                if (isAreaSelected) saveNewPolylineOrPolygon(midLineModels,"Area")

            }

        } else {

            BillingService.restoreSubscriptions(this, prefrence!!)

        }

        savePoints = ""
        clearScreen()
        // The models are cleared only after the save calls have read them. isNewLine marks that
        // the next points start a fresh line.
        midLineModels.clear()
        poiManual = false
        isNewLine = true
    }


}
