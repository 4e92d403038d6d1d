package geo.gpsfence.mapster.fragement

import com.google.android.gms.maps.model.LatLng

/**
 * Formats as "lat,lng", for example "12.5,77.25", with no space.
 */
internal object SaveDialogFirstSavePointText : (LatLng) -> CharSequence {
    override fun invoke(lng: LatLng): CharSequence {
        return "${lng.latitude},${lng.longitude}"
    }
}
