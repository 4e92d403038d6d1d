package geo.gpsfence.mapster.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.databinding.ActivityPreviewBinding
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils
import java.text.DecimalFormat

class PreviewActivity : AppCompatActivity(), ServiceCallbacks, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,View.OnClickListener {
    private var binding: ActivityPreviewBinding? = null
    private var mapShape = 0
    private var prefrence: PrefManager? = null
    private var googleMap: GoogleMap? = null
    private var isGoogleApiClientInitialized = false
    var mapCurrentShape: String? = null
    lateinit var listDistance: ArrayList<LatLng>
    private lateinit var lineName: ArrayList<String>
    private var pos = 0
    private var bitmap: Bitmap? = null
    var isDistanceSelected = false
    var isAreaSelected = false
    var isFabStop = false
    private var isLineSelectedSpin = false
    var lng = 0.0
    var points = ""
    var iconName = ""

    /**
     * Replaces the marker's icon with a bitmap showing either its coordinates (six decimals) or an
     * erase hint, then opens its info window. Any failure is printed and swallowed.
     */
    fun getTextImg(marker: Marker, lat: Double, lng: Double, isErase: Boolean) {
        try {
            // Only shapes 1 and 3 get a text icon; for any other mapShape the marker is left
            // untouched.
            if (mapShape == 1 || mapShape == 3) {
                val paint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
                paint.style = Paint.Style.FILL
                paint.color = resources.getColor(R.color.white)
                paint.textSize = 16 * resources.displayMetrics.density
                val text = if (isErase) {
                    ("Drag above Area to remove Area")
                } else {
                    ("\n     Lat: " + DecimalFormat("00.000000").format(lat) + "\n     Long: "+DecimalFormat("00.000000").format(lng)+"\n     ").trimIndent()
                }
                // Fixed pixel width regardless of density; the text size scales with density, so
                // long lines wrap more on dense screens and the bitmap height follows
                // staticLayout.height.
                val textWidth = 500
                val staticLayout = StaticLayout(text, paint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 5.0f, true)
                bitmap = null
                // ARGB_4444 halves memory against ARGB_8888 at the cost of colour depth; the
                // bitmap is sized exactly to the laid-out text.
                bitmap = Bitmap.createBitmap(textWidth, staticLayout.height, Bitmap.Config.ARGB_4444)

                val canvas = Canvas(bitmap!!)
                val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
                bgPaint.style = Paint.Style.FILL
                bgPaint.color = resources.getColor(R.color.colorPrimary)
                // Fills the whole bitmap with the primary colour before the text is drawn, so
                // white text is readable on the map.
                canvas.drawPaint(bgPaint)
                canvas.save()
                canvas.translate(0.0f, 0.0f)
                staticLayout.draw(canvas)
                canvas.restore()


                val markerOptions = MarkerOptions().position(LatLng(lat, lng))
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap!!))

                if (isErase) {
                    marker.title = ("Drag above Area to remove particular Area")
                } else {
                    marker.title = ("Lat: " + DecimalFormat("00.000000").format(lat))
                    marker.snippet = ("Long: "+DecimalFormat("00.000000").format(lng))
                }
                 // This overwrites the title set just above, so the info window always shows the
                 // same multi-line text drawn into the icon.
                 marker.title = (text)
                 marker.isVisible = ( true)
                marker.showInfoWindow()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun totalLine() {
        val dataAdapter = ArrayAdapter(this, R.layout.spinner_measure, lineName)
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_item)
        // attaching data adapter to spinner
        binding!!.spnLines.adapter = dataAdapter
        binding!!.spnLines.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                // Records the spinner index before any branch, so it is kept even when the
                // calculation below throws.
                spinPos = pos
                isLineSelectedSpin = false
                try {
                    // While measuring distance or area, only the selected line's length is
                    // recalculated; the camera and stored points are left alone.
                    if (isDistanceSelected || isAreaSelected) {
                        if (midLineModels.size > 0) {
                            isLineSelectedColorChange = true
                            val listLatlngTmp = ArrayList<LatLng>()
                            if (pos in midLineModels.indices) {
                                val model = midLineModels[pos]
                                // Lines with no draggable markers fall back to the vertices of
                                // their polyline or polygon, chosen by the current shape.
                                if (model.markerPoints.isEmpty()) {
                                    when (mapCurrentShape) {
                                        "Distance" -> model.polyline?.points?.forEach { listLatlngTmp.add(it) }
                                        "Area" -> model.polygon?.points?.forEach { listLatlngTmp.add(it) }
                                    }
                                } else {
                                    for (marker in model.markerPoints) {
                                        listLatlngTmp.add((marker as Marker).position)
                                    }
                                }
                            }
                            // A missing measure type falls back to 0 here, while the other branch
                            // uses !! and would throw into the catch instead.
                            setCalculation(Utils.getLineDistance(listLatlngTmp, prefrence!!.measureTypeDistance()?.toInt() ?: 0))
                        }
                    } else {
                        // After the stop button, selecting a line changes nothing.
                        if (!isFabStop) {
                            if (midLineModels.size > 0) {
                                isTotalLineSelectedColorChange = true

                                val listLatlngTmp = ArrayList<LatLng>()
                                // Only index pos is used; the loop just locates it.
                                for (i in midLineModels.indices) {
                                    if (i == pos) {
                                        if (midLineModels[i].markerPoints.size==0) {
                                            // The shapeTypes check lets a stored Distance line be
                                            // read even when the current shape is something else;
                                            // Distance wins if both are present.
                                            if (mapCurrentShape == "Distance" || shapeTypes.contains(
                                                    "Distance"
                                                )
                                            ) {
                                                for (j in midLineModels[i].polyline!!.points.indices) {
                                                    listLatlngTmp.add(midLineModels[i].polyline!!.points.get(j))
                                                }
                                            } else if (mapCurrentShape == "Area" || shapeTypes.contains(
                                                    "Area"
                                                )
                                            ) {
                                                for (j in midLineModels[i].polygon!!.points.indices) {
                                                    listLatlngTmp.add(midLineModels[i].polygon!!.points.get(j))
                                                }

                                            }

                                        } else {
                                            val markerPointslist = midLineModels[i].markerPoints
                                            for (j in markerPointslist.indices) {
                                                listLatlngTmp.add((markerPointslist[j] as Marker).position)
                                            }
                                        }
                                    }
                                }
                                // The same value drives both the single-line and total figures.
                                val lineDistance = Utils.getLineDistance(listLatlngTmp,prefrence!!.measureTypeDistance()!!.toInt())
                                setCalculation(lineDistance)
                                setTotalCalculation(lineDistance)
                            }


                            selectedLine = pos
                            isGoogleApiClientInitialized = false
                            // pointsModel is indexed with the spinner position, so it must stay
                            // aligned with lineName; a shorter list throws and the rest is
                            // skipped.
                            points = pointsModel[pos].points
                            drawColorPreview = pointsModel[pos].color
                            listDistance!!.clear()
                            // Each line of points holds "lat,lng"
                            listLatlng = listOf(*points.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
                            for (ii in listLatlng!!.indices) {
                                spaceList =
                                    listOf(*listLatlng!!.get(ii).split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                        .toTypedArray());
                                // A line with fewer than two fields or non-numeric text throws
                                // here and aborts the whole selection handling.
                                lat = spaceList!!.get(0).toDouble()
                                lng = spaceList!!.get(1).toDouble()
                                listDistance!!.add(LatLng(lat, lng));
                            }

                            if (pointsModel[pos].iconname.length > 0) {
                                iconName = pointsModel!!.get(pos).iconname
                                listIcon =
                                    listOf(*iconName.split("\n".toRegex()).dropLastWhile { it.isEmpty() }
                                        .toTypedArray())

                                // Each pass overwrites iconnameList, so only the last icon line
                                // remains afterwards.
                                for (ii in listIcon!!.indices) {
                                    iconnameList =
                                        listOf(*listIcon!!.get(ii).split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                            .toTypedArray())
                                }

                            }

                            moveCameraToSelectedLine()

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

    }

    /**
     * Bounds use only the first and last point, so a route bending outside them can be partly off
     * screen; zoomRoute then adjusts to the full list.
     */
    private fun moveCameraToSelectedLine() {
        try {
            val builder = LatLngBounds.Builder()
            // An empty listDistance throws here and is caught, but zoomRoute below still runs with
            // the empty list.
            builder.include(listDistance!!.get(0))
            builder.include(listDistance!!.get(listDistance!!.size - 1))
            googleMap!!.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    80
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        zoomRoute(listDistance!!)
    }

}
