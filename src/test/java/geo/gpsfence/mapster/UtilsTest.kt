/*
 * Checks that the resource unit array lists units in Utils' index order, and checks Utils'
 * "value#unit" text for a square about 0.01 degrees on a side at the equator.
 */
package geo.gpsfence.mapster

import com.google.android.gms.maps.model.LatLng
import geo.gpsfence.mapster.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * The corners are in order, so the first two points form one edge along a meridian.
     */
    private val square = listOf(LatLng(0.0, 0.0), LatLng(0.01, 0.0), LatLng(0.01, 0.01), LatLng(0.0, 0.01))

    @Test
    fun lengthsAndAreasInTheChosenUnits() {
        val units = RuntimeEnvironment.getApplication().resources.getStringArray(R.array.mesureTypeDistance)
        assertEquals(listOf("Meters", "Kilometers", "Feet", "Yards", "Miles"), units.toList())
        assertEquals("1111.95#m", Utils.getLineDistance(square.subList(0, 2), 0))
        // The same 1111.95 m edge divided by 0.3048 gives 3648.13 ft.
        assertEquals("3648.13#ft", Utils.getLineDistance(square.subList(0, 2), 2))
        // The area is divided by the unit squared: about 1.24 square km, or 0.48 square miles. The
        // text shows only the plain unit name.
        assertEquals("1.24#km", Utils.measureArea(RuntimeEnvironment.getApplication(), square, 1))
        assertEquals("0.48#mi", Utils.measureArea(RuntimeEnvironment.getApplication(), square, 4))
    }
}
