/*
 * Checks that GpsService, started in Robolectric with no location permission granted, sends
 * exactly one local "GPS" broadcast whose int extra "action" is 4.
 */
package geo.gpsfence.mapster

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import geo.gpsfence.mapster.gps.GpsService
import org.junit.Assert.assertEquals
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

    @Test
    fun refusesToStartWithoutPermission() {
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
        }, IntentFilter("GPS"))
        Robolectric.buildService(GpsService::class.java).create().startCommand(0, 1)
        // LocalBroadcastManager posts delivery to the main looper, so the receiver runs only once
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test unless exactly one broadcast arrived. The fallback 0 for a
        // missing extra can never equal 4.
        assertEquals(4, received.single().getIntExtra("action", 0))
    }
}
