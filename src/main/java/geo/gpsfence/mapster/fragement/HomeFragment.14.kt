package geo.gpsfence.mapster.fragement

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.model.MarkerShapeModel
import geo.gpsfence.mapster.utils.Utils

class HomeFragment: Fragment(), GoogleMap.OnMapClickListener, OnMapReadyCallback,
    ServiceCallbacks, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMarkerDragListener,
    GoogleMap.OnMarkerClickListener, View.OnClickListener  {
    private var drawcolorCode = 0
    private var bitmap: Bitmap? = null
    private var mMap: GoogleMap? = null
    private var isNewLine = false
    private var allLineModel: AllLineModel? = null
    private var allLineModels: ArrayList<AllLineModel> = ArrayList()
    private var midLineModels: ArrayList<AllLineModel> = ArrayList()
    private var isDistanceEnable: Boolean = false

    // Renders the text as red lettering on a white rounded label.
    fun textAsBitmap(textStr: String): Bitmap {
        var textStr = textStr
        var textStr1 = textStr
        // Every # is shown as a space, e.g. "12#m" becomes "12 m".
        if (textStr.contains("#")) {
            textStr1 = textStr.replace("#", " ")
        }
        textStr=textStr1
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = 34f
        textPaint.color = Color.RED
        textPaint.textAlign = Paint.Align.LEFT
        val baseline = -textPaint.ascent()
        // The small additions round the measured text size up so the last glyph is not clipped
        // after toInt.
        val width = (textPaint.measureText(textStr) + 2.5f).toInt()
        val height = (baseline + textPaint.descent() + 1.5f).toInt()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG.or(Paint.LINEAR_TEXT_FLAG))
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 2f
        paint.color = Color.WHITE
        paint.isAntiAlias = true
        paint.isSubpixelText = true
        // The extra 40 by 20 pixels leave room for the rounded corners; the text is drawn at x 25
        // and 15 pixels below the top.
        val image = Bitmap.createBitmap(width + 40, height + 20, Bitmap.Config.ARGB_8888)
        val rect = Rect(0, 0, image.width, image.height)
        val rectF = RectF(rect)
        val roundPx: Float = 60f
        val canvas = Canvas(image)
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
        canvas.drawBitmap(image, rect, rect, paint)
        canvas.drawText(textStr, 25f, baseline + 15, textPaint)
        return image
    }

    private fun addLine(latLng: LatLng): Any {
        var dst = 0.0
        return try {
            isDistanceEnable = prefrence.showDistance
            if (allLineModel != null) {
                var markerOptions = MarkerOptions()
                markerOptions.position(latLng).zIndex(50f)
                markerOptions.anchor(0.5f, 0.5f)
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icdot))
                markerOptions.title(latLng.toString())

                // The previous point is always taken from the last model in allLineModels, not
                // from allLineModel, so the first tap of a new line still measures from the end of
                // the previous line.
                var lastModelIndex = allLineModels.size - 1
                var listSize = 0
                var lati = 0.0
                var longi = 0.0

                if (lastModelIndex >= 0) {
                    listSize = allLineModels[lastModelIndex].markerPoints.size
                }
                // Both checks are needed: an empty allLineModels gives index -1, and a model with
                // no markers would fail on size - 1.
                if (lastModelIndex >= 0 && listSize > 0) {
                    var points = ArrayList<LatLng>()
                    lati = (allLineModels[lastModelIndex].markerPoints[allLineModels[lastModelIndex].markerPoints.size - 1] as Marker).position.latitude
                    longi = (allLineModels[lastModelIndex].markerPoints[allLineModels[lastModelIndex].markerPoints.size - 1] as Marker).position.longitude
                    dst = calculationByDistance(LatLng(lati, longi), LatLng(latLng.latitude, latLng.longitude))
                    points.add(LatLng(lati, longi))
                    points.add(latLng)
                    // Midpoint is the plain average of the two coordinates, e.g. (10,20) and
                    // (12,24) give (11,22); this is not a great-circle midpoint and does not
                    // handle crossing the 180 meridian.
                    var lati1 = latLng.latitude + lati
                    var longi1 = latLng.longitude + longi
                    var latLn = LatLng(lati1 / 2, longi1 / 2)
                    val distance = Utils.getLineDistance(points, prefrence.measureTypeDistance()!!.toInt())
                    // Turn the label so it lies along the segment.
                    var bearing: Float = SphericalUtil.computeHeading(points[0], points[1]).toFloat()
                    // computeHeading gives -180..180 degrees; shifting by 90 keeps the rotation
                    // between -90 and 90 so the text never reads upside down. A heading of 30
                    // becomes -60, a heading of -150 becomes -60 as well.
                    if (bearing < 0f) {
                        bearing = 90 + bearing

                    } else {
                        bearing -= 90
                    }
                    var marker: Marker?
                    if (isDistanceEnable) {
                        marker = mMap!!.addMarker(MarkerOptions().position(latLn).flat(true).visible(prefrence.showDistance).rotation(bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance))))
                    } else {
                        marker = mMap!!.addMarker(MarkerOptions().position(latLn).flat(true).visible(false).rotation(bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance))))
                    }
                    if (marker != null) {
                        marker?.title = distance?.trim { it <= ' ' }
                    }
                    // Every segment label goes into the current model's distMarkerList, even when
                    // it was measured against an earlier line.
                    this.allLineModel!!.distMarkerList.add(marker!!)
                }

                // lati and longi stay 0.0 when there was no previous point; otherwise they hold
                // the previous point, not the tapped one.
                var markerShapeModel = MarkerShapeModel()
                markerShapeModel.lati = lati
                markerShapeModel.longi = longi
                markerShapeModel.image = R.drawable.icdot
                markerShapeModel.imageName = "icdot"
                markerShapeModel.mapShape = 3

                allLineModel!!.markerShapModel.add(markerShapeModel)

                // The new model is drawn before it is appended, so drawLineNew sees isNewLine
                // still true and clears its lists; isNewLine must be reset only after this call.
                if (isNewLine) {
                    drawLineNew(allLineModel!!, markerOptions, dst)
                    allLineModels.add(allLineModel!!)
                    midLineModels.add(allLineModel!!)
                    isNewLine = false


                } else {
                    // When isNewLine is false the point goes to the last appended model;
                    // allLineModels must not be empty here.
                    var lastModelIndex = allLineModels.size - 1
                    var lastModel = allLineModels[lastModelIndex]
                    drawLineNew(lastModel, markerOptions, dst)
                }
                // Returns Unit on success; a caught exception makes the try expression evaluate to
                // the printStackTrace result instead.
                Unit

            } else {
                // This branch dereferences allLineModel after checking it is null, so it always
                // throws and is caught below.
                var markerShapeModel = MarkerShapeModel()
                markerShapeModel.lati = 0.0
                markerShapeModel.longi = 0.0
                markerShapeModel.image = R.drawable.icdot
                markerShapeModel.imageName = "icdot"
                markerShapeModel.mapShape = 3

                allLineModel!!.markerShapModel.add(markerShapeModel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun drawLineNew(lineModel: AllLineModel, markerOptions: MarkerOptions, dist: Double) {
        var points = ArrayList<LatLng>()
        var marker: Marker?

        marker = mMap!!.addMarker(markerOptions.draggable(true))
        // A new line starts from a single marker; any earlier markers or labels in the model are
        // dropped from the lists but not from the map.
        if (isNewLine) {
            lineModel.markerPoints.clear()
            lineModel.distMarkerList.clear()
            marker!!.tag = marker.id
            marker.title = markerOptions.position.toString()
            lineModel.markerPoints.add(marker)
        } else {
            // Points too close to the previous one are not kept.
            if (dist > 0.007) {
                marker!!.tag = marker.id
                marker.title = markerOptions.position.toString()
                lineModel.markerPoints.add(marker)
            }
        }

        // The whole polyline is removed and rebuilt from markerPoints on each tap, so dragged
        // markers are picked up too.
        if (lineModel.polyline != null) {
            lineModel.polyline!!.remove()
        }

        for (i in 0 until lineModel.markerPoints.size) {
            points.add((lineModel.markerPoints[i] as Marker).position)
        }

        // A polyline needs at least two points; with one marker only the dot is shown.
        if (lineModel.markerPoints.size >= 2) {
            val polylineOptions = PolylineOptions().addAll(points).color(drawcolorCode).zIndex(50f).width(lineModel.lineWidth.toFloat())
            lineModel.polyline = mMap!!.addPolyline(polylineOptions)
        }
        // The total joins the points of all models in order, so the end of one line and the start
        // of the next are also counted as a segment.
        var ponts = ArrayList<LatLng>()
        for (i in 0 until allLineModels.size) {
            for (j in 0 until allLineModels.get(i).markerPoints.size) {
                ponts.add((allLineModels[i].markerPoints[j] as Marker).position)
            }
        }
        val distance = Utils.getLineDistance(ponts, prefrence.measureTypeDistance()!!.toInt())
        setCalculation(distance)
        setTotalCalculation(distance)
        // Only builds a bitmap; the result is not used.
        textAsBitmap(distance)
    }

    private fun addArea(latLng: LatLng) {
        isDistanceEnable = prefrence.showDistance
        try {
            if (allLineModel != null) {
                var markerOptions = MarkerOptions()
                markerOptions.position(latLng).zIndex(50f)
                markerOptions.anchor(0.5f, 0.5f)
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icdot))
                markerOptions.title(latLng.toString())
                var dist = 0.0
                // As in addLine, the previous point comes from the last model in allLineModels.
                var lastModelIndex = allLineModels.size - 1
                var listSize = 0
                if (lastModelIndex >= 0) {
                    listSize = allLineModels[lastModelIndex].markerPoints.size
                }
                if (lastModelIndex >= 0 && listSize > 0) {
                    var points = ArrayList<LatLng>()

                    var lati = (allLineModels[lastModelIndex].markerPoints[allLineModels[lastModelIndex].markerPoints.size - 1] as Marker).position.latitude
                    var longi = (allLineModels[lastModelIndex].markerPoints[allLineModels[lastModelIndex].markerPoints.size - 1] as Marker).position.longitude
                    dist = calculationByDistance(LatLng(lati, longi), LatLng(latLng.latitude, latLng.longitude))
                    points.add(LatLng(lati, longi))
                    points.add(latLng)
                    var lati1 = lati + latLng.latitude
                    var longi1 = longi + latLng.longitude
                    var latLn = LatLng(lati1 / 2, longi1 / 2)

                    val distance = Utils.getAreaLineDistance(points, prefrence.measureTypeArea()!!.toInt())
                    // Turn the label so it lies along the segment.
                    var bearing: Float = SphericalUtil.computeHeading(points[0], points[1]).toFloat()
                    if (bearing < 0f) {
                        bearing = 90 + bearing

                    } else {
                        bearing -= 90
                    }
                    if (isDistanceEnable) {
                        var marker = mMap!!.addMarker(MarkerOptions().position(latLn).flat(true).rotation(bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance))))
                        // distance is trimmed only for this check; the title keeps the untrimmed
                        // text.
                        if (distance?.trim { it <= ' ' }!!.isNotEmpty()) {
                            marker!!.title = distance
                        } else {
                            marker!!.title = ""
                        }
                        allLineModel!!.distMarkerList.add(marker)
                        // With exactly two earlier points a second label is placed at the same
                        // midpoint and also kept in distMarkerList.
                        if (listSize == 2) {
                            marker = mMap!!.addMarker(MarkerOptions().position(latLn).flat(true).rotation(bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance))))
                            allLineModel!!.distMarkerList.add(marker!!)
                        }
                    } else {
                        var marker = mMap!!.addMarker(MarkerOptions().position(latLn).flat(true).visible(false).rotation(bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(distance))))
                        if (distance?.trim { it <= ' ' }!!.isNotEmpty()) {
                            marker!!.title = distance
                        } else {
                            marker!!.title = ""
                        }
                        allLineModel!!.distMarkerList.add(marker)
                    }
                }

                var markerShapeModel = MarkerShapeModel()
                // Unlike addLine, the area stores the tapped point itself.
                markerShapeModel.lati = latLng.latitude
                markerShapeModel.longi = latLng.longitude
                markerShapeModel.image = R.drawable.icdot
                markerShapeModel.imageName = "icdot"
                markerShapeModel.mapShape = 1

                allLineModel!!.markerShapModel.add(markerShapeModel)
                // Same ordering as in addLine: drawNewArea runs while isNewLine is still true.
                if (isNewLine) {
                    drawNewArea(allLineModel!!, markerOptions, dist)
                    allLineModels.add(allLineModel!!)
                    midLineModels.add(allLineModel!!)
                    isNewLine = false

                } else {
                    var lastModelIndex = allLineModels.size - 1
                    var lastModel = allLineModels[lastModelIndex]
                    drawNewArea(lastModel, markerOptions, dist)
                }
            } else {
                var markerShapeModel = MarkerShapeModel()
                markerShapeModel.lati = latLng.latitude
                markerShapeModel.longi = latLng.longitude
                markerShapeModel.image = R.drawable.icdot
                markerShapeModel.imageName = "icdot"
                markerShapeModel.mapShape = 1

                allLineModel!!.markerShapModel.add(markerShapeModel)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
