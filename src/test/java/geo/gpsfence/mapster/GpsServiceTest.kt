package geo.gpsfence.mapster

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.model.LatLng
import geo.gpsfence.mapster.gps.GpsService
import geo.gpsfence.mapster.gps.ServiceCallbacks
import geo.gpsfence.mapster.utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GpsServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val received = ArrayList<Intent>()

    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun recordsFixesAndStops() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
        }, IntentFilter("GPS"))

        val controller = Robolectric.buildService(GpsService::class.java).create().startCommand(0, 1)
        val service = (controller.get().onBind(Intent()) as GpsService.LocalBinder).getService()
        service.setCallbacks(object : ServiceCallbacks {
            override fun start() = true
            override fun stop() = false
            override fun distance() = GpsService.distance
        })
        service.GPSTracker(app, null)
        for ((lat, lng) in listOf(0.0 to 0.0, 0.01 to 0.0, 0.01 to 0.01)) {
            shadowOf(locationManager).simulateLocation(fix(lat, lng))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }

        val last = received.last()
        assertTrue(last.getBooleanExtra(Constant.IS_RUNNING, false))
        @Suppress("UNCHECKED_CAST")
        val route = last.getSerializableExtra(Constant.LAT_LONG_LIST) as ArrayList<LatLng>
        assertEquals(listOf(LatLng(0.0, 0.0), LatLng(0.01, 0.0), LatLng(0.01, 0.01)), route)
        assertEquals("2223.90#m", last.getStringExtra(Constant.distance))

        controller.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(received.last().getBooleanExtra(Constant.IS_RUNNING, true))
    }

    @Test
    fun refusesToStartWithoutPermission() {
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
        }, IntentFilter("GPS"))
        Robolectric.buildService(GpsService::class.java).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, received.single().getIntExtra("action", 0))
    }
}
