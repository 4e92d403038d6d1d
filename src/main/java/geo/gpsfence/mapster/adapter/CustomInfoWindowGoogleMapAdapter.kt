/*
 * Supplies Google Maps with the body of a marker's info window. Because getInfoWindow returns
 * null, the map keeps its default frame and asks getInfoContents for the inner view. That method
 * inflates the custominfowindow layout and fills four text views from the InfoWindowData attached
 * to the marker as its tag.
 */
package geo.gpsfence.mapster.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.utils.InfoWindowData

class CustomInfoWindowGoogleMapAdapter(private val context: Context) : GoogleMap.InfoWindowAdapter {
    override fun getInfoWindow(marker: Marker): View? {
        return null
    }

    override fun getInfoContents(marker: Marker): View? {

        // The cast requires that the adapter was built with an Activity context.
        val v: View = (context as Activity).layoutInflater.inflate(R.layout.custominfowindow, null)
        val txtLatitude: TextView = v.findViewById(R.id.txtLatitude)
        val txtLongitude: TextView = v.findViewById(R.id.txtLongitude)

        val txtDegreeLatitude: TextView = v.findViewById<TextView>(R.id.txtDegreeLatitude)
        val txtDegreeLongitude: TextView = v.findViewById<TextView>(R.id.txtDegreeLongitude)

        // Markers shown with this adapter must carry an InfoWindowData tag, because the next line
        // dereferences it with !!.
        val infoWindowData = marker.tag as InfoWindowData?

        txtLatitude.text = infoWindowData!!.latitude
        txtLongitude.text = infoWindowData.longitude
        txtDegreeLatitude.text = infoWindowData.degreelatitude
        txtDegreeLongitude.text = infoWindowData.degreelongitude

        return v
    }
}
