/*
 * Robolectric tests that start KMLReadActivity with KML text in its intent, as MainActivity starts
 * it after the import picker, and then check the map view pixel by pixel. They check which colours
 * appear: blue and red shapes, and the carbon_location icon at the vertices. The share test first
 * runs without a subscription, then with one. The helpers idle, drawn, colours and iconColour are
 * the top-level functions in PreviewActivityTest.kt of the same package. Every test first resets
 * BillingService, so a purchase added in the share test is not seen by later tests.
 */
package geo.gpsfence.mapster.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import geo.gpsfence.mapster.InAppPurchase.BillingService
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.utils.Constant
import geo.gpsfence.mapster.utils.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h900dp")
class KMLReadActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val file = "content://geo.gpsfence.mapster.provider/files/walk.kml"
    /**
     * KML lists each tuple as longitude,latitude,altitude. Both shapes therefore sit on latitude
     * 10.0 to 10.001, side by side from longitude 20.000 to 20.003. The polygon's ring repeats its
     * first tuple to close itself.
     */
    private val kml = """<?xml version="1.0" encoding="UTF-8"?>
        <kml xmlns="http://www.opengis.net/kml/2.2"><Document>
        <Placemark><LineString><coordinates>
        20.0,10.0,0
        20.001,10.0,0
        </coordinates></LineString></Placemark>
        <Placemark><Polygon><outerBoundaryIs><LinearRing><coordinates>
        20.002,10.0,0
        20.003,10.0,0
        20.003,10.001,0
        20.002,10.0,0
        </coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>
        </Document></kml>"""

    /**
     * Runs before each test, so every activity starts with billing reset by
     * BillingService.cleanup.
     */
    @Before
    fun freshBillingClient() = BillingService.cleanup()

    /** Started as MainActivity starts it after the import picker. */
    private fun open(text: String): KMLReadActivity {
        val intent = Intent(app, KMLReadActivity::class.java).putExtra("PREVIEWPOINTS", text).putExtra("PREVIEWFILENAME", file)
        // setup drives the activity through create, start, resume and visible. The following idle
        // runs work posted to the main looper, such as map drawing, before the caller reads any
        // pixels.
        return Robolectric.buildActivity(KMLReadActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun importDrawsTheLineThePolygonAndTheirVerticesInView() {
        val map = open(kml).findViewById<View>(R.id.mapView)
        val picture = drawn(map)
        val colours = picture.colours()
        for (colour in listOf(Color.BLUE, Color.RED, iconColour(map, R.drawable.carbon_location))) {
            assertTrue(Integer.toHexString(colour), colour in colours)
        }
        // Each pixel index is split into a column and a row. On a 600-pixel-wide picture, index
        // 1205 is column 5 of row 2. Only the columns of pure blue or red pixels are kept.
        val shapeX = (0 until picture.width * picture.height)
            .filter { picture.getPixel(it % picture.width, it / picture.width) in setOf(Color.BLUE, Color.RED) }
            .map { it % picture.width }
        // the camera is fitted: the shapes spread over most of the map's width
        assertTrue(shapeX.max() - shapeX.min() > picture.width / 2)
    }

    @Test
    fun textThatIsNotKmlDrawsNothing() {
        // Comma-separated rows are not KML. The activity must open without drawing either shape
        // colour.
        val colours = drawn(open("name,lat,lng\nwalk,10.0,20.0").findViewById(R.id.mapView)).colours()
        assertFalse(Color.BLUE in colours || Color.RED in colours)
    }

    @Test
    fun oneLineTuplesABrokenIconAndEmptyCoordinatesDrawWhatTheyCan() {
        // Both tuples share one line, separated by a space, and the icon href carries data that is
        // not valid base64. The test still expects the line in blue and the default
        // carbon_location icon.
        val line = """<kml><Document><Placemark><Style><IconStyle><Icon><href>data:image/png;base64,@@@</href></Icon></IconStyle></Style>
            <LineString><coordinates>20.0,10.0,0 20.001,10.0,0</coordinates></LineString></Placemark></Document></kml>"""
        val map = open(line).findViewById<View>(R.id.mapView)
        val colours = drawn(map).colours()
        assertTrue(Color.BLUE in colours && iconColour(map, R.drawable.carbon_location) in colours)
        // A coordinates element holding only a space must produce no line at all.
        val empty = "<kml><Document><Placemark><LineString><coordinates> </coordinates></LineString></Placemark></Document></kml>"
        assertFalse(Color.BLUE in drawn(open(empty).findViewById(R.id.mapView)).colours())
    }

    @Test
    fun shareOffersThePurchaseUntilSubscribedThenSharesTheFile() {
        val activity = open(kml)
        activity.findViewById<View>(R.id.btn_kmlShare).performClick()
        idle()
        // Without a subscription, the share button starts no activity and shows the upgrade dialog
        // instead.
        assertNull(shadowOf(activity).nextStartedActivity)
        val offer = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.upgrade_to_premium_txt), offer.findViewById<TextView>(android.R.id.message).text)
        offer.dismiss()

        // Registers a yearly subscription purchase and restores it. The idle lets the restore's
        // posted callbacks run before the second click.
        BillingClient.addPurchaseForTest(app, Constant.SUBS_YEARLY)
        BillingService.restoreSubscriptions(activity, PrefManager(activity))
        idle()
        activity.findViewById<View>(R.id.btn_kmlShare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        // The started intent is a chooser. The real ACTION_SEND intent is wrapped in its
        // EXTRA_INTENT, and its stream must be the URI passed in as PREVIEWFILENAME.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        @Suppress("DEPRECATION")
        assertEquals(Uri.parse(file), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
