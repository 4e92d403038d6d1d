/*
 * Drives the home map in MainActivity through Robolectric with native graphics. The tests send
 * MotionEvents to the MapView and click views by id, then check HomeFragment's line lists, marker
 * positions, the total distance text and the stored colour. The main looper is idled after every
 * click and gesture, so posted work has finished before the next step. Expected totals are
 * recomputed with Utils.getLineDistance in meters rather than written as fixed numbers.
 */
package geo.gpsfence.mapster

import android.Manifest
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import geo.gpsfence.mapster.activity.MainActivity
import geo.gpsfence.mapster.fragement.HomeFragment
import geo.gpsfence.mapster.utils.PrefManager
import geo.gpsfence.mapster.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The home map's editing jobs (free hand, vertex edits, eraser, line colour), in MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeEditTest {
    private lateinit var activity: MainActivity
    private lateinit var home: HomeFragment
    private lateinit var mapView: MapView

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        activity = launchMain().get()
        idle()
        // Found by the tag "HomeFragment", so the activity must add the fragment under that tag.
        home = activity.supportFragmentManager.findFragmentByTag("HomeFragment") as HomeFragment
        // Touches are sent to the map fragment's root view, cast to MapView.
        mapView = (home.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).view as MapView
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Searches from the window's decor view by default, which finds views in the activity. Views
     * inside a dialog need dialog() as the root.
     */
    private fun click(id: Int, root: View = activity.window.decorView) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The decor view of the newest dialog, used as the root when looking up views inside it.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** One touch gesture on the map: down at the first point, moves through the others, up at the last. */
    private fun touch(vararg points: Pair<Int, Int>) {
        // Every event shares one down time, and each later event is one millisecond on, so the
        // sequence reads as a single gesture.
        val time = SystemClock.uptimeMillis()
        // Only the first point is a down event. With a single point the gesture is just down then
        // up, which is a tap.
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x.toFloat(), y.toFloat(), 0))
        }
        // The up event repeats the last point's position.
        val (x, y) = points.last()
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + points.size, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
        idle()
    }

    private fun start(mode: Int) {
        // fab opens the mode choice, and mode is the id of the chosen mode's button.
        click(R.id.fab)
        click(mode)
    }

    /** Free hand (Distance): a tap places the pen, then it is dragged round an L. */
    private fun drawFreeHand() {
        start(R.id.fabFreeHand)
        // btn_okay closes the dialog that opens on entering free hand mode.
        click(R.id.btn_okay, dialog())
        touch(100 to 100)
        // The drag runs from (100,100) down to (100,200), across to (200,200) and up to (200,100).
        touch(100 to 100, 100 to 150, 100 to 200, 200 to 200, 200 to 100)
    }

    private fun lineByHand() {
        start(R.id.fabManual)
        // Two taps in manual mode; the colour test expects them to form one line in allLineModels.
        touch(60 to 100)
        touch(200 to 120)
    }

    /**
     * The total as the screen shows it. For example, "1111.95#m" becomes "Line: 1111.95 m".
     */
    private fun lineTotal(points: List<LatLng>) = "Line: " + Utils.getLineDistance(points, 0).replace("#", " ")

    @Test
    fun freeHandDrawsWithThePenAndShowsTheDistance() {
        drawFreeHand()
        // Read before stopping, so this is the figure shown while drawing. It must match the total
        // recomputed from the saved line's points.
        val shown = text(R.id.txtTotalLineDistance)

        click(R.id.fabStop)
        // Stopping moves the line into saveLineModels, and single() requires exactly one line
        // there.
        val line = home.saveLineModels.single().polyline!!.points
        assertEquals(3, line.size)
        assertEquals(lineTotal(line), shown)
    }

    @Test
    fun theEraserRemovesThePointsItIsDraggedOver() {
        drawFreeHand()
        click(R.id.btnClearErase)
        touch(300 to 300)
        // The eraser is dragged from (300,300) to (200,200). The line must lose one of its three
        // points, and the total must follow the two that remain.
        touch(300 to 300, 250 to 250, 200 to 200)

        click(R.id.fabStop)
        val line = home.saveLineModels.single().polyline!!.points
        assertEquals(2, line.size)
        assertEquals(lineTotal(line), text(R.id.txtTotalLineDistance))
    }

    @Test
    fun dragShapeAndDeleteAVertex() {
        start(R.id.fabManual)
        touch(40 to 100)
        touch(280 to 100)
        // Three taps make one line of three vertices, with the middle vertex at (280,100).
        touch(280 to 400)
        val line = home.allLineModels.single()
        val before = text(R.id.txtTotalLineDistance)

        // A drag that starts on the middle vertex moves it. The polyline point, the first
        // segment's label and the total must all follow the vertex's new position.
        touch(280 to 100, 240 to 160, 200 to 200)
        val moved = line.markerPoints[1].position
        assertEquals(moved, line.polyline!!.points[1])
        // distMarkerList[0] labels the segment from vertex 0 to vertex 1, and its title is the raw
        // "value#m" text.
        assertEquals(Utils.getLineDistance(listOf(line.markerPoints[0].position, moved), 0), line.distMarkerList[0].title)
        assertEquals(lineTotal(line.markerPoints.map { it.position }), text(R.id.txtTotalLineDistance).trim())
        assertNotEquals(before, text(R.id.txtTotalLineDistance))

        // A tap on the last vertex at (280,400) opens its shape sheet.
        touch(280 to 400)
        val vertex = line.markerPoints[2]
        val shapes = dialog().findViewById<RecyclerView>(R.id.recShapeLayout).apply { measure(0, 0); layout(0, 0, 1000, 1000) }
        // The second entry in the sheet is "rectangle". Choosing it must replace the vertex icon
        // with one 90 pixels wide.
        shapes.getChildAt(1).performClick()
        idle()
        assertEquals("rectangle", line.markerShapModel[2].imageName)
        assertEquals(90, vertex.icon.toBitmap(activity).width)

        // imgDelete asks for confirmation first. The positive button must remove the vertex from
        // both the markers and the polyline.
        click(R.id.imgDelete, dialog())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(2, line.markerPoints.size)
        assertEquals(2, line.polyline!!.points.size)
        assertFalse(vertex in line.markerPoints)
    }

    @Test
    fun colourPickerRecoloursTheLineAndStoresTheColour() {
        lineByHand()

        click(R.id.imgColorPickerForLine)
        val swatches = dialog().findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet).getChildAt(0) as ViewGroup
        // The ninth swatch, at index 8, is expected to be R.color.color9.
        swatches.getChildAt(8).performClick()
        idle()
        val blue = activity.getColor(R.color.color9)
        assertEquals(blue, home.allLineModels.single().polyline!!.color)
        // The colour is also stored as text, so it is parsed back to an int before the comparison.
        assertEquals(blue, Color.parseColor(PrefManager(activity).defaultLineColor))
    }
}
