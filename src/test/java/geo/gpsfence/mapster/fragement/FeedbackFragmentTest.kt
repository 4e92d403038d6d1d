package geo.gpsfence.mapster.fragement

import android.os.Build
import android.provider.Settings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import geo.gpsfence.mapster.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedbackFragmentTest {
    @Test
    fun loadsTheFeedbackPageWithThisDevice() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "d3v1c3")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, FeedbackFragment()).commitNow()

        val webView = activity.findViewById<WebView>(R.id.webviewFeedback)
        assertEquals(
            "https://feedback.example/submitfeedbackv1?platform=android&osversion=${Build.VERSION.SDK_INT}" +
                "&currentversion=${Build.VERSION.RELEASE}&devicename=${Build.MANUFACTURER}" +
                "&deviceuniqueid=d3v1c3&color=002C3F&sku=geo.gpsfence.mapster",
            shadowOf(webView).lastLoadedUrl
        )
    }
}
