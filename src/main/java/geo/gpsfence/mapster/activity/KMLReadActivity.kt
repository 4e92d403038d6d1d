/*
 * Shows the shapes from a KML text on a Google map. onCreate reads the text from the launching
 * intent, and readKmlData parses each Placemark into point lists for lines and polygons and picks
 * one marker bitmap. The map-ready callback then draws those shapes, puts a marker on every vertex
 * and fits the camera to them. The two point lists, the bitmap and the raw text are state shared
 * between the parser and the drawing code. A compass image follows the camera bearing and resets
 * it on tap, and the share button sends the file named in the intent only for subscribed users.
 */
package geo.gpsfence.mapster.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import geo.gpsfence.mapster.InAppPurchase.BillingService
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.databinding.ActivityKmlreadBinding
import geo.gpsfence.mapster.utils.PrefManager
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

class KMLReadActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var googleMap: GoogleMap
    /**
     * One point list per LineString Placemark, in document order; readKmlData clears and refills
     * it, and the map callback and drawShapes read it.
     */
    private val listLines = ArrayList<List<LatLng>>()
    /**
     * One outer-ring point list per Polygon Placemark, filled and read the same way as listLines.
     */
    private val listPolygons = ArrayList<List<LatLng>>()
    /**
     * Icon for every vertex marker; each Placemark overwrites it, so the last Placemark's icon, or
     * the default pin, is used for all markers.
     */
    private var decodedBitmap: Bitmap? = null
    /**
     * Trimmed KML from the intent, or empty when the extra is absent; drawShapes also searches
     * this raw text for tag names.
     */
    private var kmlText = ""
    private lateinit var binding: ActivityKmlreadBinding
    private var prefrence: PrefManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityKmlreadBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        // MapView needs its lifecycle calls forwarded from the activity, starting here with the
        // saved state.
        binding.mapView.onCreate(savedInstanceState)
        // This only registers the callback; the callback reads the point lists when the map is
        // ready, so anything to be drawn must have been parsed by then.
        mapInitializer()
        binding.mapView.onResume()
        BillingService.initializeBillingClient(this)

        // A missing extra leaves an empty string, which fails to parse inside readKmlData, so
        // nothing is drawn.
        kmlText = intent.getStringExtra("PREVIEWPOINTS")?.trim() ?: ""

        prefrence = PrefManager(this)

        binding.btnKmlShare.setImageResource(R.drawable.icshare)
        binding.btnKmlShare.setColorFilter(ContextCompat.getColor(this, R.color.white))

        binding.imgCompass.setOnClickListener(this)
        binding.toolbarBackPreview.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.btnKmlShare.setOnClickListener { kmlShare() }


        try {
            readKmlData(kmlText)
            Log.d("listSize", "Lines: ${listLines.size}, Polygons: ${listPolygons.size}")
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Error loading KML data", Toast.LENGTH_SHORT).show()
        }
    }

    private fun mapInitializer() {
        binding.mapView.getMapAsync { mMap ->
            googleMap = mMap

            val uiSettings = mMap.uiSettings
            // The built-in compass is off because imgCompass takes its place.
            uiSettings.isCompassEnabled = false

            googleMap.setOnCameraMoveListener {

                // Turning the image opposite to the bearing keeps it pointing north: a bearing of
                // 30 degrees gives a rotation of -30.
                val currentBearing = googleMap.cameraPosition.bearing
                binding.imgCompass.rotation = -currentBearing
            }

            // When the parse gave no lines and no polygons, nothing is drawn and the camera stays
            // where it is.
            if (listLines.isNotEmpty() || listPolygons.isNotEmpty()) {
                drawShapes()

                for (i in listLines.indices) {
                    for (point in listLines[i]) {
                        // A marker sits on every vertex; zIndex 50 lifts it above the shapes,
                        // which keep the default z-index of 0.
                        googleMap.addMarker(
                            MarkerOptions()
                                .position(point)
                                .icon(BitmapDescriptorFactory.fromBitmap(decodedBitmap!!))
                                .zIndex(50f)
                        )
                    }
                }
                for (i in listPolygons.indices) {
                    for (point in listPolygons[i]) {
                        googleMap.addMarker(
                            MarkerOptions()
                                .position(point)
                                .icon(BitmapDescriptorFactory.fromBitmap(decodedBitmap!!))
                                .zIndex(50f)
                        )
                    }
                }
            }
        }
    }

    private fun readKmlData(kmlData: String) {
        // Clearing first means a failed parse leaves only the Placemarks read before the failure,
        // never data from an earlier call.
        listLines.clear()
        listPolygons.clear()

        try {
            val dbFactory = DocumentBuilderFactory.newInstance()
            // Refuse external entities; parsers without these features keep their defaults
            runCatching { dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
            runCatching { dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
            val dBuilder = dbFactory.newDocumentBuilder()
            val inputStream = kmlData.toByteArray(Charsets.UTF_8).inputStream()
            val doc = dBuilder.parse(inputStream)
            doc.documentElement.normalize()

            // Only the first Document element is searched; without one, the cast of null fails and
            // the catch below leaves both lists empty.
            val documentNode = doc.getElementsByTagName("Document").item(0) as Element
            val placeMarkList = documentNode.getElementsByTagName("Placemark")

            for (i in 0 until placeMarkList.length) {
                val placeMarkNode = placeMarkList.item(i) as Element

                // Parse LineString coordinates
                val lineStringNode = placeMarkNode.getElementsByTagName("LineString").item(0)
                // getElementsByTagName searches all descendants, so a LineString nested anywhere
                // in the Placemark is found, and only its first coordinates element is used.
                if (lineStringNode != null) {
                    val lineCoordinatesElement = lineStringNode as Element
                    val coordinatesNode =
                        lineCoordinatesElement.getElementsByTagName("coordinates").item(0) as Element
                    val coordinates = coordinatesNode.textContent.trim()
                    val points = parseCoordinates(coordinates)
                    listLines.add(points)
                }

                // Parse Polygon coordinates
                val polygonNode = placeMarkNode.getElementsByTagName("Polygon").item(0)
                // Only the outer ring is read. A missing outerBoundaryIs, LinearRing or
                // coordinates element makes a cast of null fail, which ends the loop for all later
                // Placemarks.
                if (polygonNode != null) {
                    val polygonCoordinatesElement = polygonNode as Element
                    val outerBoundaryIsNode =
                        polygonCoordinatesElement.getElementsByTagName("outerBoundaryIs")
                            .item(0) as Element
                    val linearRingNode =
                        outerBoundaryIsNode.getElementsByTagName("LinearRing").item(0) as Element
                    val coordinatesNode =
                        linearRingNode.getElementsByTagName("coordinates").item(0) as Element
                    val coordinates = coordinatesNode.textContent.trim()
                    val points = parseCoordinates(coordinates)
                    listPolygons.add(points)
                }

                val iconNode = placeMarkNode.getElementsByTagName("Icon").item(0)
                if (iconNode != null) {
                    val iconElement = iconNode as Element
                    val iconHrefNode = iconElement.getElementsByTagName("href").item(0)
                    val iconHref = iconHrefNode?.textContent?.trim()
                    // A data URI such as "data:image/png;base64,AAAA" splits at the comma, leaving
                    // "AAAA" for decoding, and a payload that is no image gets the default pin; a
                    // URI with no comma throws and ends the parse.
                    decodedBitmap = if (iconHref != null && iconHref.startsWith("data:image")) {
                        val base64Data =
                            iconHref.split(",")[1]
                        decodeBase64ToBitmap(base64Data)
                            ?: BitmapFactory.decodeResource(resources, R.drawable.carbon_location)
                    } else {
                        BitmapFactory.decodeResource(resources, R.drawable.carbon_location)
                    }
                } else {
                    // A Placemark without an Icon resets the bitmap to the default pin, even if an
                    // earlier Placemark had its own icon.
                    decodedBitmap = BitmapFactory.decodeResource(resources, R.drawable.carbon_location)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun decodeBase64ToBitmap(base64String: String): Bitmap? {
        return try {
            // Base64.DEFAULT accepts line breaks in the payload. Bad Base64 throws
            // IllegalArgumentException, which becomes null here, and bytes that are not an image
            // make decodeByteArray return null.
            val imageBytes = Base64.decode(base64String, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun kmlShare() {
        // Only subscribed users can share; for anyone else, the preference holder is handed to
        // BillingService to restore subscriptions.
        if (prefrence!!.isUserSubscribed) {
            // The extra must hold a URI string; the read grant lets the receiving app open that
            // content.
            val fileUri = Uri.parse(intent.getStringExtra("PREVIEWFILENAME")!!)
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/vnd.google-earth.kml+xml"
                putExtra(Intent.EXTRA_STREAM, fileUri)
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            startActivity(Intent.createChooser(shareIntent, "Share KML File"))
        } else {
            BillingService.restoreSubscriptions(this, prefrence!!)
        }
    }

    /**
     * Takes "lon,lat[,alt]" tuples separated by any whitespace, on one line or several. KML puts
     * longitude first, so the pair is swapped for LatLng.
     */
    private fun parseCoordinates(coordinates: String): List<LatLng> {
        val points = ArrayList<LatLng>()
        // Example: "10.5,45.2,0\n 11,46" splits into "10.5,45.2,0" and "11,46", giving
        // LatLng(45.2, 10.5) and LatLng(46.0, 11.0); an empty input yields one empty token, which
        // has fewer than two parts and is skipped.
        val coordinateList = coordinates.trim().split(Regex("\\s+"))

        for (coordinate in coordinateList) {
            val lonLat = coordinate.trim().split(",")
            // Tokens with fewer than two parts are dropped silently, and non-numeric parts are
            // logged and dropped, so one bad tuple does not lose the rest.
            if (lonLat.size >= 2) {
                try {
                    val longitude = lonLat[0].toDouble()
                    val latitude = lonLat[1].toDouble()
                    points.add(LatLng(latitude, longitude))
                } catch (e: NumberFormatException) {
                    Log.e("parseCoordinates", "Invalid coordinate pair: $coordinate")
                }
            }
        }

        return points
    }

    private fun drawShapes() {
        // The raw text is checked as well as the lists, so lines are drawn only when the tag name
        // appears in the KML.
        if (kmlText.contains("LineString")) {
            for (points in listLines) {
                val polylineOptions = PolylineOptions()
                polylineOptions.addAll(points)
                polylineOptions.color(Color.BLUE)
                polylineOptions.width(5f)
                googleMap.addPolyline(polylineOptions)
            }
        }

        if (kmlText.contains("Polygon")) {
            for (points in listPolygons) {
                // A polygon needs at least three points; shorter rings are not drawn, but their
                // points still count toward the camera bounds below.
                if (points.size > 2) {
                    val polygonOptions = PolygonOptions()
                    polygonOptions.addAll(points)
                    polygonOptions.strokeColor(Color.RED)
                    // The fill is red-brown at alpha 50 of 255, so the map stays visible beneath
                    // it.
                    polygonOptions.fillColor(Color.argb(50, 150, 50, 50))
                    polygonOptions.strokeWidth(5f)
                    googleMap.addPolygon(polygonOptions)
                }
            }
        }



        // Posting delays the camera move until the view has been laid out, because newLatLngBounds
        // with padding alone needs the map to have a size.
        binding.mapView.post {
            if (listLines.any { it.isNotEmpty() } || listPolygons.any { it.isNotEmpty() }) {
                val boundsBuilder = LatLngBounds.builder()

                for (line in listLines) {
                    for (point in line) {
                        boundsBuilder.include(point)
                    }
                }

                for (polygon in listPolygons) {
                    for (point in polygon) {
                        boundsBuilder.include(point)
                    }
                }

                // At least one point is needed to build bounds, so lists holding only empty point
                // lists leave the camera where it is.
                val bounds = boundsBuilder.build()
                // 100 pixels of padding keep the outermost points away from the edge of the map.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            }
        }
    }

    /**
     * Each lifecycle step is forwarded to the MapView, which does not follow the activity's
     * lifecycle by itself.
     */
    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.mapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.mapView.onLowMemory()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.imgCompass) {
            resetMapBearing()
        }
    }

    /**
     * Target and zoom are kept and only the bearing is animated back to 0; the camera move
     * listener then turns imgCompass upright again.
     */
    private fun resetMapBearing() {
        val newCameraPosition =
            CameraPosition.Builder().target(googleMap.cameraPosition.target)
                .zoom(googleMap.cameraPosition.zoom).bearing(0f).build()
        googleMap.animateCamera(
            CameraUpdateFactory.newCameraPosition(newCameraPosition)
        )

    }
}
