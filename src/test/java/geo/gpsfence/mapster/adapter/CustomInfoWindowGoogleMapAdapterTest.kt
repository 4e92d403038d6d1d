package geo.gpsfence.mapster.adapter

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.utils.InfoWindowData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomInfoWindowGoogleMapAdapterTest {
    @Test
    fun showsTheMarkersCoordinates() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var map: GoogleMap? = null
        MapView(activity).getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        val marker = map!!.addMarker(MarkerOptions().position(LatLng(12.5, 77.25)))
        marker.tag = InfoWindowData().apply {
            latitude = "Latitude : 12.5"
            longitude = "Longitude : 77.25"
            degreelatitude = "12° 30' 0\" N"
            degreelongitude = "77° 15' 0\" E"
        }

        val window = CustomInfoWindowGoogleMapAdapter(activity).getInfoContents(marker)!!
        val shown = listOf(R.id.txtLatitude, R.id.txtLongitude, R.id.txtDegreeLatitude, R.id.txtDegreeLongitude)
            .map { window.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("Latitude : 12.5", "Longitude : 77.25", "12° 30' 0\" N", "77° 15' 0\" E"), shown)
    }
}
