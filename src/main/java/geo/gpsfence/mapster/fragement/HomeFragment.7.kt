package geo.gpsfence.mapster.fragement

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mrudultora.colorpicker.ColorPickerBottomSheetDialog
import com.mrudultora.colorpicker.listeners.OnSelectColorListener
import com.mrudultora.colorpicker.util.ColorItemShape
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.adapter.MeasureTypeDialogAdapter
import geo.gpsfence.mapster.gps.ServiceCallbacks

class HomeFragment : Fragment(), GoogleMap.OnMapClickListener, OnMapReadyCallback,
    ServiceCallbacks, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener,
    GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener,
    View.OnClickListener {

    /**
     * Both flags are set before the sheet opens, so onColorSelected always sees them true. Which
     * branch runs is then decided only by isFabStop.
     */
    fun chooseColorPicker() {
        isLineColorChanged = true
        isLineSelectedColorChange = true
        Log.d(
            "mapShape",
            "isLineColorChanged:$isLineColorChanged isLineSelectedColorChange: $isLineSelectedColorChange  $isFabStop"
        )
        val bottomSheetDialog = ColorPickerBottomSheetDialog(requireContext())
        bottomSheetDialog.setColumns(7)
            .setColors(R.array.random_colors)
            .setDefaultSelectedColor(prefrence.defaultLineColor)
            .setColorItemShape(ColorItemShape.CIRCLE)
            .setOnSelectColorListener(object : OnSelectColorListener {
                override fun onColorSelected(color: Int, position: Int) {
                    // Any failure, such as a null polyline, a null polygon, a null binding or a
                    // bad stored color, is only logged. The dialog and the fragment state stay as
                    // they were up to the failing line.
                    try {
                        // Drawing still in progress: recolor the shape being drawn
                        if (isLineColorChanged && !isFabStop) {
                            Log.d("mapShape", "enter in condition : ")
                            if (isDistanceSelected) {
                                drawcolor = String.format("#%06x", color)
                                drawcolorCode = color
                                allLineModel.polyline!!.color = drawcolorCode
                                allLineModel.color = drawcolor
                                allLineModel.colorCode = drawcolorCode
                                // The picked color becomes the saved default. It preselects the
                                // next picker and seeds the fallback branch below.
                                prefrence.defaultLineColor = drawcolor
                                binding!!.imgColorPickerForLine.setColorFilter(color)
                            }
                            if (isAreaSelected) {
                                drawcolor = String.format("#%06x", color)
                                drawcolorCode = color
                                allLineModel.color = drawcolor
                                allLineModel.colorCode = drawcolorCode
                                allLineModel.polygon!!.strokeColor = drawcolorCode
                                // The fill keeps the picked RGB at alpha 128 (about half opacity).
                                // The outline keeps the full color, so the shape stays readable
                                // over map tiles.
                                allLineModel.polygon!!.fillColor = Color.argb(
                                    128,
                                    Color.red(drawcolorCode),
                                    Color.green(drawcolorCode),
                                    Color.blue(drawcolorCode)
                                )
                                prefrence.defaultLineColor = drawcolor
                                binding!!.imgColorPickerForLine.setColorFilter(color)
                            }
                            // Shapes 5 and 6 are polyline based, so they need the polyline recolor
                            // even when neither distance nor area is flagged.
                            if (prefrence.mapShape == 5 || prefrence.mapShape == 6) {
                                drawcolor = String.format("#%06x", color)
                                drawcolorCode = color
                                allLineModel.polyline!!.color = drawcolorCode
                                allLineModel.color = drawcolor
                                allLineModel.colorCode = drawcolorCode
                                prefrence.defaultLineColor = drawcolor
                                binding!!.imgColorPickerForLine.setColorFilter(color)
                            }
                        }
                        // Drawing stopped: recolor the shape selected in the spinner
                        if (isLineSelectedColorChange && isFabStop) {
                            // Masking with 0xffffff drops the alpha byte, so an opaque red
                            // 0xFFFF0000 becomes "#ff0000". The other format calls pass the signed
                            // int straight through, which can give eight hex digits for opaque
                            // colors.
                            val colorHex = String.format("#%06x", 0xffffff and color)
                            // spinPos must index an existing entry in midLineModels. Otherwise
                            // this throws, the catch swallows it, and no recolor happens.
                            val model = midLineModels[spinPos]
                            // Safe calls let one model serve both kinds of shape. A line has only
                            // a polyline, an area only a polygon, and the missing one is skipped.
                            model.polyline?.color = color
                            val polygon = model.polygon
                            if (polygon != null) {
                                polygon.strokeColor = color
                                // This uses the same half-opacity fill rule as drawing mode, so a
                                // recolored saved area matches a freshly drawn one.
                                polygon.fillColor = Color.argb(128, Color.red(color), Color.green(color), Color.blue(color))
                            }
                            model.color = colorHex
                            model.colorCode = color
                            prefrence.defaultLineColor = colorHex
                            binding?.imgColorPickerForLine?.setColorFilter(color)
                            // Shapes 5 and 6 repeat the polyline recolor with a non-null
                            // assertion. If they have no polyline, this throws after the earlier
                            // updates were already applied.
                            if (prefrence.mapShape == 5 || prefrence.mapShape == 6) {
                                val shapeColorHex = String.format("#%06x", color)
                                midLineModels[spinPos].polyline!!.color = color
                                midLineModels[spinPos].color = shapeColorHex
                                midLineModels[spinPos].colorCode = color
                                prefrence.defaultLineColor = shapeColorHex
                                binding!!.imgColorPickerForLine.setColorFilter(color)
                            }
                        } else {
                            if (isDistanceSelected) {
                                // The stored default color is re-parsed here, and the picked color
                                // is used only to tint the icon. Color.parseColor throws on a
                                // string it cannot parse, and the catch below absorbs that.
                                val parseColor = Color.parseColor(prefrence.defaultLineColor)
                                drawcolor = String.format("#%06x", parseColor)
                                drawcolorCode = parseColor
                                allLineModel.color = drawcolor
                                allLineModel.colorCode = drawcolorCode
                                allLineModel.polyline!!.color = drawcolorCode
                                prefrence.defaultLineColor = drawcolor
                                binding!!.imgColorPickerForLine.setColorFilter(color)
                            }
                            if (isAreaSelected) {
                                val parseColor = Color.parseColor(prefrence.defaultLineColor)
                                drawcolor = String.format("#%06x", parseColor)
                                drawcolorCode = parseColor
                                allLineModel.polygon!!.strokeColor = drawcolorCode
                                allLineModel.polygon!!.fillColor = Color.argb(
                                    128,
                                    Color.red(drawcolorCode),
                                    Color.green(drawcolorCode),
                                    Color.blue(drawcolorCode)
                                )
                                prefrence.defaultLineColor = drawcolor
                                binding!!.imgColorPickerForLine.setColorFilter(color)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun cancel() {
                    bottomSheetDialog.dismissDialog()
                }
            })
            .setTickColor(Color.BLACK)
            .show()
    }

    private fun measureTypeDialog() {
        val bottomSheetDialog = BottomSheetDialog(
            requireContext(),
            R.style.CustomBottomSheetDialogTheme
        )
        bottomSheetDialog.setContentView(R.layout.measuretype_layout)
        // A transparent window background lets the themed sheet's own shape and corners show
        // instead of the default rectangle.
        bottomSheetDialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // With cancel disabled, the sheet can only be closed by picking a type or by the cancel
        // icon.
        bottomSheetDialog.setCancelable(false)
        val recyclerView: RecyclerView = bottomSheetDialog.findViewById(R.id.recMeasureType)!!
        val imgCancel: ImageView = bottomSheetDialog.findViewById(R.id.imgCancel)!!
        measureTypeAdapter = MeasureTypeDialogAdapter(
            requireContext(),
            resources.getStringArray(R.array.mesureTypeDistance),
            object : MeasureTypeDialogAdapter.onItemClickListeners {
                override fun onClick(position: Int, measureType: String) {
                    // The Distance and Area checks are independent. When both are present, the
                    // same position is saved for both types and setDistance runs twice.
                    if (shapeTypes.contains("Distance") || mapCurrentShape == "Distance") {
                        prefrence.setMeasureTypeDistance(position.toString())
                        setDistance(position)
                    }
                    if (shapeTypes.contains("Area") || mapCurrentShape == "Area") {
                        prefrence.setMeasureTypeArea(position.toString())
                        setDistance(position)
                    }
                    // Totals are recomputed after the unit is stored, so the shown values use the
                    // new measure type.
                    totalDistance()
                    bottomSheetDialog.dismiss()
                }
            })

        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = measureTypeAdapter

        imgCancel.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }
}
