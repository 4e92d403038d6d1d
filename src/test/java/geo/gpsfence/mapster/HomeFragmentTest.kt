/*
 * Robolectric tests that drive the home screen of MainActivity through its buttons, map touches,
 * dialogs and simulated GPS fixes, then check the drawn shapes, the shown totals, the stored
 * preferences and the database records. setUp grants location permissions, launches the activity,
 * finds the HomeFragment and captures its GoogleMap. Each test then builds on that shared state.
 * The helpers run the main looper until idle after every action, so posted and callback work has
 * finished before anything is asserted. tearDown calls BillingService.cleanup after each test.
 */
package geo.gpsfence.mapster

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.navigation.NavigationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import geo.gpsfence.mapster.InAppPurchase.BillingService
import geo.gpsfence.mapster.activity.MainActivity
import geo.gpsfence.mapster.activity.activity.CreateGroupActivity
import geo.gpsfence.mapster.activity.colours
import geo.gpsfence.mapster.database.DatabaseHelper
import geo.gpsfence.mapster.fragement.HomeFragment
import geo.gpsfence.mapster.utils.Constant
import geo.gpsfence.mapster.utils.PrefManager
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeFragmentTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var home: HomeFragment
    private lateinit var mapView: MapView
    /**
     * Assigned only inside the getMapAsync callback in setUp, so reading it before the looper has
     * run throws the lateinit error.
     */
    private lateinit var map: GoogleMap

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Permissions are granted before the activity is launched, so it starts with location
        // access already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_LOCATION)
        controller = launchMain()
        activity = controller.get()
        idle()
        // The cast fails the whole setup if no fragment is registered under this tag.
        home = activity.supportFragmentManager.findFragmentByTag("HomeFragment") as HomeFragment
        // This relies on the SupportMapFragment's root view being a MapView; touches are
        // dispatched to it directly.
        mapView = (home.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).view as MapView
        mapView.getMapAsync { map = it }
        // Runs the getMapAsync callback so that map is set before any test body starts.
        idle()
    }

    @After
    fun tearDown() = BillingService.cleanup()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun tap(vararg points: Pair<Int, Int>) {
        for ((x, y) in points) {
            val time = SystemClock.uptimeMillis()
            // A DOWN and an UP at the same point, 50 ms apart, form one tap; idling after each
            // pair lets the map handle it before the next point arrives.
            mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
            mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
            idle()
        }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** fab, the shape, Manual, then the taps. */
    private fun measureByHand(shape: Int, vararg points: Pair<Int, Int>) {
        click(R.id.fab)
        click(shape)
        click(R.id.fabManual)
        tap(*points)
    }

    @Test
    fun distanceByHand() {
        measureByHand(R.id.fabDistance, 60 to 100, 200 to 120, 220 to 300)

        // single() also asserts that exactly one line model exists.
        val line = home.allLineModels.single()
        assertEquals(3, line.polyline!!.points.size)
        // Three points make two segments, so one distance marker per segment is expected.
        assertEquals(2, line.distMarkerList.size)
        // The assertion message is the actual label, so a mismatch shows what was displayed.
        assertTrue(text(R.id.txtTotalLineDistance), text(R.id.txtTotalLineDistance).matches(Regex("Line: [0-9.]+ m ?")))

        click(R.id.fabStop)
        assertEquals("Fence 1", activity.findViewById<Spinner>(R.id.spnLines).adapter.getItem(0))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fab).visibility)
    }

    @Test
    fun areaByHand() {
        measureByHand(R.id.fabArea, 60 to 100, 220 to 100, 220 to 300, 60 to 300)

        val area = home.allLineModels.single().polygon!!
        assertEquals(4, area.points.size)
        // Shifting the ARGB colour right by 24 bits leaves the alpha byte, and 128 means the fill
        // is about half transparent.
        assertEquals(128, area.fillColor ushr 24)
        assertTrue(text(R.id.txtTotalAreaDistance), text(R.id.txtTotalAreaDistance).matches(Regex("Area: [0-9.]+ square m")))

        click(R.id.fabStop)
        // Stopping moves the drawn area into saveLineModels.
        assertEquals(1, home.saveLineModels.size)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fabStop).visibility)
    }

    private fun dialogClick(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    private fun mapPicture(): Bitmap {
        var picture: Bitmap? = null
        map.snapshot { picture = it }
        idle()
        // Throws if the snapshot callback did not run during idle.
        return picture!!
    }

    @Test
    fun clearRemovesTheDrawing() {
        measureByHand(R.id.fabDistance, 60 to 100, 200 to 120)
        assertTrue(mapPicture().colours().size > 1)

        click(R.id.imgDelete)
        dialogClick(R.id.txtDialog_Yes)
        // After the clear is confirmed, the snapshot has to yield exactly this one colour value.
        assertEquals(setOf(0xFF4A4A36.toInt()), mapPicture().colours())
        assertTrue(home.allLineModels.isEmpty() && home.saveLineModels.isEmpty())
    }

    @Test
    fun unitsDialogShowsTheTotalsInTheNewUnit() {
        measureByHand(R.id.fabDistance, 60 to 100, 200 to 120)
        click(R.id.fabStop)
        // For a label such as "Line: 150.5 m", split on spaces gives ["Line:", "150.5", "m"], so
        // index 1 is the number in meters.
        val meters = text(R.id.txtTotalLineDistance).split(" ")[1].toDouble()

        click(R.id.llMeasureType)
        val units = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recMeasureType)
        // The RecyclerView has to be measured and laid out first, or it has no child views and
        // getChildAt returns null.
        units.measure(0, 0)
        units.layout(0, 0, 1000, 1000)
        // The second row is picked, which the preference stores as "1" and shows as km.
        units.getChildAt(1).performClick()
        idle()
        assertEquals("1", PrefManager(activity).measureTypeDistance())
        val total = text(R.id.txtTotalLineDistance).split(" ")
        // For example, 150.5 m must show as 0.15 km, within 0.01.
        assertEquals(meters / 1000, total[1].toDouble(), 0.01)
        assertEquals("km", total[2])
        assertEquals("Distance km", text(R.id.txtDistanceName))
    }

    @Test
    fun mapTypeSheetSetsAndStoresTheType() {
        val cards = listOf(R.id.cardMapNormal to GoogleMap.MAP_TYPE_NORMAL, R.id.cardMapSatelite to GoogleMap.MAP_TYPE_SATELLITE,
            R.id.cardMapHybrid to GoogleMap.MAP_TYPE_HYBRID, R.id.cardMapTerrain to GoogleMap.MAP_TYPE_TERRAIN)
        cards.forEachIndexed { stored, (card, type) ->
            click(R.id.imgMapOption)
            dialogClick(card)
            assertEquals(type, map.mapType)
            // Each card is stored one above its list index: normal 1, satellite 2, hybrid 3,
            // terrain 4.
            assertEquals(stored + 1, PrefManager(activity).mapType)
        }
    }

    @Test
    fun saveAsksForLoginThenForThePurchaseThenSavesWithAGroup() {
        measureByHand(R.id.fabDistance, 60 to 100, 200 to 120)
        click(R.id.fabStop)
        click(R.id.txtSave)
        // Saving while logged out first shows the login dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnGoogleLogin))
        dialogClick(R.id.btnGoogleLogin)
        val signIn = shadowOf(activity).nextStartedActivityForResult.intent
        // The sign-in intent the dialog started gets a result with an email and a display name, as
        // a sign-in screen would return.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
            Intent().putExtra("email", "home@example.com").putExtra("displayName", "Ada Lovelace"))
        idle()
        var stored: List<String>? = null
        // Queries the Profiles node by user_id and expects exactly one key, equal to the
        // fragment's userId.
        FirebaseDatabase.getInstance().getReference("Android_GeoFence/Profiles").orderByChild("user_id").equalTo("home@example.com")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) { stored = snapshot.children.map { it.key!! } }
                override fun onCancelled(error: DatabaseError) {}
            })
        idle()
        assertEquals(listOf(home.userId), stored)
        assertTrue(PrefManager(activity).isUserLoggedin())
        // The stored first name is the first word of the display name.
        assertEquals("Ada", PrefManager(activity).getUserProfile(activity, Constant.USER_PROFILE).fname)
        assertFalse(home.loginDialog.isShowing)
        assertEquals("Logout", activity.findViewById<NavigationView>(R.id.navView).menu.findItem(R.id.navLogin).title)
        // Image permission is granted before saving, since the save writes a map snapshot file.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        click(R.id.txtSave)
        click(R.id.txtSave)
        // Without a subscription, the latest dialog is the premium upgrade message and no group
        // record is written.
        assertEquals(activity.getString(R.string.upgrade_to_premium_txt),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertTrue(DatabaseHelper(activity).getAllGroupData().isEmpty())

        // Registers a yearly subscription, so the following save gets past the premium check.
        BillingClient.addPurchaseForTest(activity, Constant.SUBS_YEARLY)
        click(R.id.txtSave)
        click(R.id.txtSave)
        val save = ShadowDialog.getLatestDialog()
        dialogClick(R.id.btnSave)
        // Pressing Save with an empty file name only shows this toast.
        assertEquals("Please Enter File Name", ShadowToast.getTextOfLatestToast())

        dialogClick(R.id.txtCreateGroup)
        val createGroup = shadowOf(activity).nextStartedActivityForResult.intent
        // The group screen is built from the intent the save dialog started, a group named "Farm"
        // is created there, and its result code is handed back so the save dialog's spinner
        // reloads.
        val groups = Robolectric.buildActivity(CreateGroupActivity::class.java, createGroup).setup().get()
        groups.findViewById<EditText>(R.id.etCreateGroup).setText("Farm")
        groups.findViewById<View>(R.id.imgCreateGroup).performClick()
        shadowOf(activity).receiveResult(createGroup, shadowOf(groups).resultCode, null)
        idle()
        assertEquals("Farm", save.findViewById<Spinner>(R.id.spnGroup).adapter.getItem(0))

        save.findViewById<EditText>(R.id.edtSaveMeasure).setText("Walk")
        // Record ids are in seconds, and a user takes more than one from the first tap to the save.
        while (System.currentTimeMillis() / 1000 <= home.pointId.toLong()) Thread.sleep(20)
        dialogClick(R.id.btnSave)
        val record = DatabaseHelper(activity).getAllGroupData().single()
        assertEquals("Walk", record.fileName)
        // The record keeps a path to a snapshot file that must exist on disk.
        assertTrue(File(record.map_snapshot).isFile)
        assertEquals("Distance", DatabaseHelper(activity).getPointsRecord(record.pointId).single().isDistance)
        // After a successful save the map is cleared of the drawing.
        assertEquals(setOf(0xFF4A4A36.toInt()), mapPicture().colours())

        // Clearing the emptied map afterwards keeps the saved measurement.
        click(R.id.imgDelete)
        dialogClick(R.id.txtDialog_Yes)
        // Exactly one saved measurement, named "Walk", remains.
        assertEquals(listOf("Walk"), DatabaseHelper(activity).getAllGroupData().map { it.fileName })
        assertEquals(1, DatabaseHelper(activity).getPointsRecord(record.pointId).size)
    }

    @Test
    fun tapWhenIdleShowsTheGeofenceDialog() {
        click(R.id.fab)
        // With the menu open but no measuring mode chosen, two taps on one point bring up the
        // geofence dialog.
        tap(160 to 200, 160 to 200)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtDialog_ok))
    }

    @Test
    fun distanceByGpsIsDrawnFromTheServiceAndStopped() {
        // Runs the activity through pause and resume before the GPS provider and the service
        // preference are set.
        controller.pause().resume()
        val locations = activity.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        PrefManager(activity).setGpsServiceEnable(true)
        click(R.id.fab)
        click(R.id.fabGps)
        // Each fix moves 0.01 degrees, about 1112 m near the equator, so the two legs add up to
        // the expected 2223.90 m.
        for ((lat, lng) in listOf(0.0 to 0.0, 0.01 to 0.0, 0.01 to 0.01)) {
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = lng; time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            // Advances the looper clock by two seconds, so delayed work runs before the next fix.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        assertEquals("Line: 2223.90 m", text(R.id.txtTotalLineDistance))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fabStop).visibility)

        click(R.id.fabStop)
        // Stopping keeps all three GPS points in one saved polyline, and the total stays
        // unchanged.
        assertEquals(3, home.saveLineModels.single().polyline!!.points.size)
        assertEquals("Line: 2223.90 m", text(R.id.txtTotalLineDistance))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fab).visibility)
    }
}
