package geo.gpsfence.mapster.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.SphericalUtil
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.model.AllLineModel
import geo.gpsfence.mapster.model.MarkerShapeModel
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils

class PreviewActivity : AppCompatActivity(),ServiceCallbacks,
    GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, View.OnClickListener {
    private var isNewLine = false

    private lateinit var allLineModels: ArrayList<AllLineModel>
    private lateinit var midLineModels: ArrayList<AllLineModel>
    private var allLineModel: AllLineModel? = null
    private var googleMap: GoogleMap? = null
    private var prefrence: PrefManager? = null
    private var drawcolorCode: Int = 0
    private var bitmap: Bitmap? = null
    private var lng: Double = 0.0

    /**
     * Adds a tapped point to the current area. When the last line already has vertices, it first
     * places a rotated distance label at the midpoint of the new segment and then redraws the
     * polygon. Any exception is only printed, so a failed step leaves the lists partly updated.
     */
    private fun addArea(latLng: LatLng) {
        try {
            if (allLineModel != null) {
                val polylineOptions = MarkerOptions()
                polylineOptions.position(latLng).zIndex(50f).anchor(0.5f, 0.5f)

                polylineOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icdot))
                polylineOptions.title(latLng.toString())

                val distancee: Double
                // This only runs when there is a previous vertex to measure from. Otherwise the
                // distance is 0.0, and drawNewArea treats that as too close unless isNewLine is
                // set.
                if (allLineModels.size - 1 >= 0 && allLineModels[allLineModels.size - 1].markerPoints.size > 0) {

                    val stationLats: ArrayList<LatLng> = ArrayList()

                    // The previous vertex is the last marker of the last line in allLineModels,
                    // not of allLineModel.
                    val latwala =
                        (allLineModels[allLineModels.size - 1].markerPoints[allLineModels[allLineModels.size - 1].markerPoints.size - 1] as Marker).position.latitude
                    val lngwala =
                        (allLineModels[allLineModels.size - 1].markerPoints[allLineModels[allLineModels.size - 1].markerPoints.size - 1] as Marker).position.longitude
                    distancee = calculationByDistance(
                        LatLng(latwala, lngwala),
                        LatLng(latLng.latitude, latLng.longitude)
                    )
                    stationLats.add(LatLng(latwala, lngwala))
                    stationLats.add(latLng)

                    // The midpoint is a plain average of latitude and longitude. Example: vertices
                    // at (10, 20) and (12, 24) put the label at (11, 22).
                    val pltLati =
                        (latwala + latLng.latitude) / 2
                    val pltLngi =
                        (lngwala + latLng.longitude) / 2

                    val pltLat =
                        LatLng(pltLati, pltLngi)

                    // measureTypeArea() must hold an integer string; a null value or a non-numeric
                    // one throws and is caught below.
                    val areaa = Utils.getAreaLineDistance(stationLats, prefrence!!.measureTypeArea()!!.toInt())

                    val existingPolygonOptions: Float
                    var existingRotation: Float =
                        SphericalUtil.computeHeading(
                            stationLats[0],
                            stationLats[1]
                        ).toFloat()

                    // This adjusted value is only used when showDistance is off; the branch below
                    // recomputes it from the same heading.
                    existingRotation = if (existingRotation < 0) {
                        existingRotation + 90
                    } else {
                        existingRotation - 90
                    }

                    if(prefrence!!.showDistance){
                        existingPolygonOptions =
                            SphericalUtil.computeHeading(
                                stationLats[0],
                                stationLats[1]
                            ).toFloat()

                        existingRotation = if (existingPolygonOptions < 0) {
                            existingPolygonOptions + 90
                        } else {
                            existingPolygonOptions - 90
                                }

                         var distanceMarker = googleMap!!.addMarker(
                            MarkerOptions()
                                .position(pltLat)
                                .flat(true)
                                .rotation(existingRotation)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(areaa)!!))
                        )

                        if (areaa.trim { it <= ' ' }.isNotEmpty()) {
                            distanceMarker!!.title = areaa
                        } else {
                            distanceMarker!!.title = ""
                        }
                        allLineModel!!.distMarkerList.add(distanceMarker!!)
                        // When the last line has exactly two vertices, a second label is added at
                        // the same midpoint, so there are always at least two entries. drawNewArea
                        // later updates the last and the second-to-last entries of distMarkerList.
                        if(allLineModels[allLineModels.size - 1].markerPoints.size == 2){
                            val distanceMarkerOne = googleMap!!.addMarker(
                                MarkerOptions()
                                    .position(pltLat)
                                    .flat(true)
                                    .rotation(existingRotation)
                                    .anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(areaa)!!))
                            )

                            allLineModel!!.distMarkerList.add(distanceMarkerOne!!)
                        }
                            }else{
                        var distanceMarker = googleMap!!.addMarker(
                            MarkerOptions()
                                .position(pltLat)
                                .flat(true)
                                .rotation(existingRotation)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(areaa)!!))
                        )
                        if (areaa.trim { it <= ' ' }.isNotEmpty()) {
                            distanceMarker!!.title = areaa
                        } else {
                            distanceMarker!!.title = ""
                        }

                        allLineModel!!.distMarkerList.add(distanceMarker!!)
                    }

                } else {
                    distancee = 0.0
                }

                val markerShapeModel: MarkerShapeModel = MarkerShapeModel()
                markerShapeModel.lati = latLng.latitude
                markerShapeModel.longi = latLng.longitude
                markerShapeModel.setImage(R.drawable.icdot)
                markerShapeModel.setImageName("icdot")
                markerShapeModel.mapShape = 1
                allLineModel!!.markerShapModel!!.add(markerShapeModel)

                // A new line is drawn first and only then added to both lists. isNewLine is
                // cleared after drawNewArea, because drawNewArea reads it to clear the model's
                // markers and always add the first vertex.
                if (isNewLine) {
                    drawNewArea(allLineModel!!,polylineOptions, distancee)
                    allLineModels.add(allLineModel!!)
                    midLineModels.add(allLineModel!!)
                    isNewLine = false
                } else {
                    drawNewArea(allLineModels[allLineModels.size - 1],polylineOptions, distancee)
                }
            } else {
                val markerShapeModel: MarkerShapeModel = MarkerShapeModel()
                markerShapeModel.lati = latLng.latitude
                markerShapeModel.longi = latLng.longitude
                markerShapeModel.setImage(R.drawable.icdot)
                markerShapeModel.setImageName("icdot")
                markerShapeModel.mapShape = 1
                allLineModel!!.markerShapModel!!.add(markerShapeModel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Adds a draggable vertex marker when allowed, then rebuilds the polygon from all of the
     * area's vertex markers and refreshes the edge labels. It also recomputes the total distance
     * over every line.
     */
    private fun drawNewArea(areaModel: AllLineModel, markerOptions: MarkerOptions, distancee: Double) {
        if (isNewLine) {
            // Starting a new line discards any markers the model still holds. They are cleared
            // from the lists only, not removed from the map.
            areaModel!!.markerPoints.clear()
            areaModel!!.distMarkerList.clear()
            val marker = googleMap!!.addMarker(markerOptions!!.draggable(true)!!)
            // The tag is set to the marker's id so a later drag or click can be matched back to
            // this marker.
            marker!!.tag = marker.id
            marker.title = markerOptions!!.position.toString()
            areaModel!!.markerPoints.add(marker!!)
        } else if (distancee > 0.007) {
            // Points too close to the previous one get no new vertex marker
            val marker = googleMap!!.addMarker(markerOptions!!.draggable(true)!!)
            marker!!.tag = marker.id
            marker!!.title = markerOptions!!.position.toString()
            areaModel!!.markerPoints.add(marker)
        }

        // The old polygon is removed before a new one is added, so each area has only one polygon
        // on the map.
        if (areaModel!!.polygon != null) {
            areaModel!!.polygon!!.remove()
        }

        val polygonOptions: ArrayList<LatLng> = ArrayList()
        val markerPoints = areaModel!!.markerPoints
        var i = 0
        val len = markerPoints.size
        while (i < len) {
            polygonOptions.add((areaModel!!.markerPoints[i] as Marker).position)
            i++
        }
        // A polygon is built from two or more vertices; with exactly two it shows as a line.
        if (areaModel!!.markerPoints.size >= 2) {
            val options = PolygonOptions()
                .addAll(polygonOptions)
                .fillColor(
                    Color.argb(
                        128,
                        Color.red(drawcolorCode),
                        Color.green(drawcolorCode),
                        Color.blue(drawcolorCode)
                    )
                )
                .strokeColor(drawcolorCode)
                .strokeWidth(5f)
            areaModel!!.polygon = googleMap!!.addPolygon(options)
        }
        if (areaModel!!.markerPoints.size == 3) {

            val stationLats: ArrayList<LatLng> = ArrayList()

            // Once there are three vertices, the last entry of distMarkerList is repositioned to
            // label the closing edge from the last vertex back to the first. These points are read
            // from allLineModels[0] rather than from areaModel.
            val latwal =
                (allLineModels[0].markerPoints[0] as Marker).position.latitude
            val lngwal =
                (allLineModels[0].markerPoints[0] as Marker).position.longitude

            val latwala1 =
                (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1] as Marker).position.latitude
            val lngwala1 =
                (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1] as Marker).position.longitude

            calculationByDistance(
                LatLng(latwala1, lngwala1),
                LatLng(latwal, lngwal)
            )
            stationLats.add(LatLng(latwala1, lngwala1))
            stationLats.add(LatLng(latwal, lngwal))

            val pltLati =
                (latwala1 + latwal) / 2
            val pltLngi =
                (lngwala1 + lngwal) / 2

            val pltLat =
                LatLng(pltLati, pltLngi)

            val areaa = Utils.getAreaLineDistance(stationLats, prefrence!!.measureTypeArea()!!.toInt())
            setTotalCalculation(areaa)

            var rotation: Float =
                SphericalUtil.computeHeading(
                    stationLats[0], stationLats[1]
                ).toFloat()

            rotation = if (rotation < 0) {
                rotation + 90
            } else {
                rotation - 90
            }

            val marker = areaModel!!.distMarkerList.get(areaModel!!.distMarkerList.size - 1) as Marker
            marker.position = pltLat
            marker.rotation = rotation
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(areaa)!!))

            if (areaa.trim { it <= ' ' }.isNotEmpty()) {
                marker.title = areaa
            } else {
                marker.title = ""
            }
            areaModel!!.distMarkerList.set(areaModel!!.distMarkerList.size - 1, marker)

        } else if (areaModel!!.markerPoints.size > 3) {

            // With more than three vertices, two labels are moved. The last one goes to the
            // closing edge, last vertex back to first, and the second-to-last goes to the newest
            // edge, between the last two vertices.
            val stationLats: ArrayList<LatLng> = ArrayList()

            val latwal =
                (allLineModels[0].markerPoints[0] as Marker).position.latitude
            val lngwal =
                (allLineModels[0].markerPoints[0] as Marker).position.longitude

            val latwala1 =
                (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1] as Marker).position.latitude
            val lngwala1 =
                (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1] as Marker).position.longitude

            calculationByDistance(
                LatLng(latwala1, lngwala1),
                LatLng(latwal, lngwal)
            )
            stationLats.add(LatLng(latwala1, lngwala1))
            stationLats.add(LatLng(latwal, lngwal))

            val pltLati =
                (latwala1 + latwal) / 2
            val pltLngi =
                (lngwala1 + lngwal) / 2

            val pltLat =
                LatLng(pltLati, pltLngi)

            val areaa = Utils.getAreaLineDistance(stationLats, prefrence!!.measureTypeArea()!!.toInt())
            setCalculation(areaa)

            var rotation: Float =
                SphericalUtil.computeHeading(
                    stationLats[0], stationLats[1]
                ).toFloat()

            rotation = if (rotation < 0) {
                rotation + 90
            } else {
                rotation - 90
            }

            val marker = areaModel!!.distMarkerList.get(areaModel!!.distMarkerList.size - 1) as Marker
            marker.position = pltLat
            marker.rotation = rotation
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(areaa)!!))

            if (areaa.trim { it <= ' ' }.isNotEmpty()) {
                marker.title = areaa
            } else {
                marker.title = ""
            }
            areaModel!!.distMarkerList.set(areaModel!!.distMarkerList.size - 1, marker)

            val stationLats1: ArrayList<LatLng> = ArrayList()

            val latwalss =
                (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1] as Marker).position.latitude
            val lngwalss =
                (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 1] as Marker).position.longitude

            val latwala1ss =
                (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 2] as Marker).position.latitude
            val lngwala1ss =
                (allLineModels[0].markerPoints[allLineModels[0].markerPoints.size - 2] as Marker).position.longitude

            calculationByDistance(
                LatLng(latwala1ss, lngwala1ss),
                LatLng(latwalss, lngwalss)
            )
            stationLats1.add(LatLng(latwalss, lngwalss))
            stationLats1.add(LatLng(latwala1ss, lngwala1ss))

            val pltLatis =
                (latwalss + latwala1ss) / 2
            val pltLngis =
                (lngwalss + lngwala1ss) / 2

            val pltLat1 =
                LatLng(pltLatis, pltLngis)

            val areaas = Utils.getAreaLineDistance(stationLats1, prefrence!!.measureTypeArea()!!.toInt())
            // The total is set from areaa, the closing-edge text, and not from areaas.
            setTotalCalculation(areaa)

            var rotations: Float =
                SphericalUtil.computeHeading(
                    stationLats1[0], stationLats1[1]
                ).toFloat()

            rotations = if (rotations < 0) {
                rotations + 90
            } else {
                rotations - 90
            }

            // This needs at least two entries in distMarkerList; the extra label that addArea adds
            // at two vertices provides them.
            val marker1 = areaModel!!.distMarkerList.get(areaModel!!.distMarkerList.size - 2) as Marker
            marker1.position = pltLat1
            marker1.rotation = rotations
            marker1.setIcon(BitmapDescriptorFactory.fromBitmap(textAsBitmap(areaas)!!))

            if (areaas.trim { it <= ' ' }.isNotEmpty()) {
                marker1.title = areaas
            } else {
                marker1.title = ""
            }
            areaModel!!.distMarkerList.set(areaModel!!.distMarkerList.size - 2, marker1)
        }

        val allPoints: ArrayList<LatLng> = ArrayList()
        // The total distance spans the vertices of every line in order, so the end of one line
        // runs straight into the start of the next.
        val allZma = allLineModels.size

        for (i in 0 until allZma) {
            val markerPoints = allLineModels[i].markerPoints.size
            for (j in 0 until markerPoints) {
                allPoints.add((allLineModels[i].markerPoints[j] as Marker).position)
            }
        }
        // An empty distance unit skips the total; a null one throws here.
        if (prefrence!!.measureTypeDistance()!!.length > 0) {
            val distancem =
                Utils.getAreaLineDistance(allPoints, prefrence!!.measureTypeDistance()!!.toInt())!!
            setCalculation(distancem)
            setTotalCalculation(distancem)
        }
    }

}
