/*
 * Robolectric tests that save a distance and an area under point id 77, open PreviewActivity on
 * them and check the map view by its pixels. Shared top-level helpers idle the main looper, render
 * a view into a bitmap and collect its colours. They also sample a drawable's centre pixel, which
 * these tests and KMLReadActivityTest use to find or recognise vertex icons. Gestures are raw
 * MotionEvents built from pixel positions found in the rendered picture. The tests cover deleting,
 * the subscription check on saving, re-measuring after a drag, adding a line by hand, and the
 * colour, unit and map-type controls.
 */
package geo.gpsfence.mapster.activity

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.google.android.gms.maps.model.LatLng
import geo.gpsfence.mapster.InAppPurchase.BillingService
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.gps.GpsService
import geo.gpsfence.mapster.utils.Constant
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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

/**
 * Runs all tasks queued on the main looper, so posted UI work is finished before the next step.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The map view as drawn now. */
fun drawn(map: View): Bitmap =
    Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888).also { map.draw(Canvas(it)) }

/**
 * Copies every pixel into an array and keeps the distinct ARGB values. Position is lost, so tests
 * can only ask whether a colour appears at all.
 */
fun Bitmap.colours(): Set<Int> = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }.toSet()

/**
 * Decodes the drawable and returns its centre pixel, so a drawn icon can be recognised by that
 * colour on the map.
 */
fun iconColour(view: View, drawable: Int): Int =
    BitmapFactory.decodeResource(view.resources, drawable).let { it.getPixel(it.width / 2, it.height / 2) }

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h900dp") // wide enough that the lines show beside their distance labels
class PreviewActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = DatabaseHelper(app)
    /**
     * LatLng takes latitude first, so the line goes north, then east. lineText writes it as
     * 10.0,20.0, then 10.001,20.0, then 10.001,20.001 on separate lines.
     */
    private val line = listOf(LatLng(10.0, 20.0), LatLng(10.001, 20.0), LatLng(10.001, 20.001))
    private val area = listOf(LatLng(10.0002, 20.0004), LatLng(10.0002, 20.0009), LatLng(10.0008, 20.0009))
    private val lineText = line.joinToString("\n") { "${it.latitude},${it.longitude}" }
    /**
     * Opaque green and opaque blue. They match the #ff00ff00 and #ff0000ff colours saved with the
     * two records.
     */
    private val lineColour = 0xff00ff00.toInt()
    private val areaColour = 0xff0000ff.toInt()

    @Before
    fun freshBillingClient() = BillingService.cleanup()

    /** A distance and an area saved as the home screen saves them, opened from the saved list. */
    private fun open(): PreviewActivity {
        // Location permissions are granted and the created GpsService binder is registered, so the
        // activity's bindService call connects to it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val gps = Robolectric.buildService(GpsService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, GpsService::class.java), gps.onBind(Intent()))
        // The icon list has three comma-separated entries for the line's three points, and only
        // the first is teeny_location. dragFirstVertex relies on this to find the first vertex.
        db.savePointRecord("77", 0, lineText, "teeny_location ,icdot ,icdot", "Distance", 3, "#ff00ff00")
        db.savePointRecord("77", 1, area.joinToString("\n") { "${it.latitude},${it.longitude}" },
            "round ,round ,round", "Area", 1, "#ff0000ff")
        // The record links point id 77 to group 1 with an empty snapshot path. The intent below
        // passes the same ids and date.
        db.saveRecord("77", "Walk", "01 Jan 2025 10:00:00", "", "1")
        val intent = Intent(app, PreviewActivity::class.java)
            .putExtra("pointID", "77").putExtra("groupID", "1").putExtra("date", "01 Jan 2025 10:00:00")
        return Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun text(activity: PreviewActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun previewDrawsTheSavedDistanceAndAreaInTheStoredUnit() {
        PrefManager(app).setMeasureTypeDistance("1")
        PrefManager(app).setMeasureTypeArea("1")
        val activity = open()

        val spinner = activity.findViewById<Spinner>(R.id.spnLines)
        // Each saved point record becomes one spinner entry, so the two records give Fence 1 and
        // Fence 2.
        assertEquals(listOf("Fence 1", "Fence 2"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        // getLineDistance returns the value and unit joined by #. Splitting gives the number as
        // [0] and the unit as [1], and the area text must use the same unit.
        val km = Utils.getLineDistance(line, 1).split("#")
        assertEquals("Line: ${km[0]} ${km[1]}", text(activity, R.id.txtTotalLineDistance))
        assertTrue(text(activity, R.id.txtTotalAreaDistance).endsWith(" square ${km[1]}"))
        val map = activity.findViewById<View>(R.id.mapView)
        val colours = drawn(map).colours()
        // the line, the polygon's edge, the vertex icons and the white distance labels
        for (colour in listOf(lineColour, areaColour, iconColour(map, R.drawable.icdot), iconColour(map, R.drawable.round), -1)) {
            // -1 is the Int form of 0xFFFFFFFF, opaque white. Integer.toHexString puts the missing
            // colour, such as ff00ff00, into the failure message.
            assertTrue(Integer.toHexString(colour), colour in colours)
        }
    }

    @Test
    fun deleteRemovesTheRowsAndClearsTheMap() {
        val activity = open()
        // Confirming the delete removes both point rows and the record for 77. Afterwards neither
        // saved colour is drawn.
        activity.findViewById<View>(R.id.imgDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtDialog_Yes).performClick()
        idle()

        assertTrue(db.getPointsRecord("77").isEmpty())
        assertTrue(db.getAllGroupData().none { it.pointId == "77" })
        val colours = drawn(activity.findViewById(R.id.mapView)).colours()
        assertFalse(lineColour in colours || areaColour in colours)
    }

    @Test
    fun updateWithoutSubscriptionOffersThePurchaseAndChangesNothing() {
        val activity = open()
        activity.findViewById<View>(R.id.txtSave).performClick()
        idle()

        // Without a subscription, saving leaves the stored points exactly as saved and shows the
        // upgrade dialog.
        assertEquals(lineText, db.getPointsRecord("77")[0].points)
        val offer = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.upgrade_to_premium_txt), offer.findViewById<TextView>(android.R.id.message).text)
    }

    @Test
    fun subscribedUpdateWritesTheDraggedVertexAndANewSnapshot() {
        // The purchase is added before the activity opens. The restore and idle must complete
        // before the subscribed flag is checked and the drag begins.
        BillingClient.addPurchaseForTest(app, Constant.SUBS_YEARLY)
        val activity = open()
        BillingService.restoreSubscriptions(activity, PrefManager(activity))
        idle()
        assertTrue(PrefManager(activity).isUserSubscribed)

        dragFirstVertex(activity.findViewById(R.id.mapView))
        activity.findViewById<View>(R.id.txtSave).performClick()
        idle()

        val points = db.getPointsRecord("77")[0].points.split("\n")
        // Only the dragged first point may change, and the rest must equal the saved ones. The
        // record's snapshot file must be non-empty, and the OK dialog must be showing.
        assertNotEquals("10.0,20.0", points[0])
        assertEquals(lineText.split("\n").drop(1), points.drop(1))
        val snapshot = db.getAllGroupData().single { it.pointId == "77" }.map_snapshot
        assertTrue(File(snapshot).length() > 0)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtDialog_ok).isShown)
    }

    @Test
    fun draggingAVertexRemeasuresItAndALineAddedByHandJoinsTheSpinner() {
        val activity = open()
        // Reads the shown distance as a number before the drag, so the drag's effect can be
        // compared.
        val before = text(activity, R.id.txtDistanceType).toDouble()
        val map = activity.findViewById<View>(R.id.mapView)
        dragFirstVertex(map)
        assertTrue(text(activity, R.id.txtDistanceType).toDouble() > before)

        activity.findViewById<View>(R.id.fab).performClick()
        activity.findViewById<View>(R.id.fabManual).performClick()
        // In manual mode, two taps near the bottom edge, at 20% and 80% of the width, add two
        // points. Stopping turns them into a third fence.
        tap(map, map.width * 0.2f, map.height * 0.95f)
        tap(map, map.width * 0.8f, map.height * 0.95f)
        activity.findViewById<View>(R.id.fabStop).performClick()
        // as the spinner's drop-down lists them
        val lines = activity.findViewById<Spinner>(R.id.spnLines).adapter
        assertEquals(listOf("Fence 1", "Fence 2", "Fence 3"), (0 until lines.count).map { lines.getItem(it) })
    }

    @Test
    fun colourUnitsAndMapTypeControlsChangeTheMap() {
        val activity = open()
        val map = activity.findViewById<View>(R.id.mapView)
        // Samples a corner pixel before any change, to compare after the map type changes.
        val plain = drawn(map).getPixel(1, 1)
        activity.findViewById<View>(R.id.imgColorPickerForLine).performClick()
        // the second colour of random_colors, #FF6D00
        firstOf(GridLayout::class.java, ShadowDialog.getLatestDialog().window!!.decorView)!!.getChildAt(1).performClick()
        assertTrue(0xffff6d00.toInt() in drawn(map).colours())

        activity.findViewById<View>(R.id.llMeasureType).performClick()
        idle()
        // The second row of the measure-type list selects kilometres, and both the unit label and
        // the total then end in km.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recMeasureType).getChildAt(1).performClick()
        idle()
        assertEquals("Distance km", text(activity, R.id.txtDistanceName))
        assertTrue(text(activity, R.id.txtTotalLineDistance).endsWith(" km"))

        activity.findViewById<View>(R.id.imgMapOption).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cardMapSatelite).performClick()
        // Choosing satellite stores map type 2 and changes the drawn corner pixel.
        assertEquals(2, PrefManager(activity).mapType)
        assertNotEquals(plain, drawn(map).getPixel(1, 1))
    }

    /**
     * Depth-first search in child order. It returns the first view that is an instance of type, or
     * null when none is found.
     */
    private fun <T : View> firstOf(type: Class<T>, view: View): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { firstOf(type, group.getChildAt(it)) } }

    private fun tap(map: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // Down and up events share one time and position, so the map sees a tap rather than a
        // drag.
        map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Presses the first vertex's icon (the only teeny_location one) and drags it 60 px to the right. */
    private fun dragFirstVertex(map: View) {
        val icon = iconColour(map, R.drawable.teeny_location)
        val picture = drawn(map)
        // Collects the index of every pixel equal to the teeny_location centre colour.
        val at = (0 until picture.width * picture.height).filter { picture.getPixel(it % picture.width, it / picture.width) == icon }
        // Averages the matching columns and rows to get the icon's centre. Matches at columns 100
        // and 102 give 101.
        val x = at.map { it % picture.width }.average().toFloat()
        val y = at.map { it / picture.width }.average().toFloat()
        val time = SystemClock.uptimeMillis()
        // The press starts at the icon's centre, then moves 30 and 60 pixels right and lifts at
        // 60, keeping the row the same. The final idle lets the map handle the release.
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 30, MotionEvent.ACTION_MOVE to 60, MotionEvent.ACTION_UP to 60)) {
            map.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x + dx, y, 0))
        }
        idle()
    }
}
