package geo.gpsfence.mapster

import android.content.ComponentName
import android.content.Intent
import geo.gpsfence.mapster.activity.MainActivity
import geo.gpsfence.mapster.gps.GpsService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts MainActivity with the launcher's Intent, as Android's launcher does. Robolectric binds only
 * services a test registers, so GpsService is registered first, for HomeFragment's bindService.
 */
fun launchMain(): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    // The service is created first so that its binder can be handed to the shadow before
    // HomeFragment binds to it.
    val service = Robolectric.setupService(GpsService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, GpsService::class.java),
        ComponentName(app, GpsService::class.java), service.onBind(null))
    // This is the launcher Intent taken from the manifest's launcher entry, so the app starts as
    // it does from the home screen.
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
    return Robolectric.buildActivity(MainActivity::class.java, launch).setup()
}
