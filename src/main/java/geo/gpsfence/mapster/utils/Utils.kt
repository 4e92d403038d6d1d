package geo.gpsfence.mapster.utils

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import geo.gpsfence.mapster.model.PointsRecords
import java.util.Locale

/**
 * Lengths and areas as "value#unit" text. The unit is an index in R.array.mesureTypeDistance:
 * 0 meters, 1 kilometers, 2 feet, 3 yards, 4 miles; an area is in the square of that unit.
 */
object Utils {
    /**
     * An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    private val unitNames = arrayOf("m", "km", "ft", "yd", "mi")
    /**
     * Meters in one unit, in the same order as unitNames; 1609.344 m divided by 1609.344 is 1.00
     * mi.
     */
    private val metersPerUnit = doubleArrayOf(1.0, 1000.0, 0.3048, 0.9144, 1609.344)

    /**
     * Two decimals, Locale.US so the separator is '.', and '#' before the unit: 1500 m as km gives
     * "1.50#km". Callers split or replace on '#'.
     */
    private fun format(value: Double, unit: Int) =
        String.format(Locale.US, "%.2f#%s", value, unitNames[unit])

    /**
     * computeLength sums geodesic segment lengths in meters; fewer than two points give 0.00.
     */
    fun getLineDistance(points: List<LatLng>, unit: Int): String =
        format(SphericalUtil.computeLength(points) / metersPerUnit[unit], unit)

    /** The length of an area's edges, in the unit the area setting chose. */
    fun getAreaLineDistance(points: List<LatLng>, unit: Int): String = getLineDistance(points, unit)

    fun measureArea(context: Context, points: List<LatLng>, unit: Int): String =
        format(SphericalUtil.computeArea(points) / (metersPerUnit[unit] * metersPerUnit[unit]), unit)

    /**
     * Hands a saved measure to the app with that package: its name and each line's points and
     * kind. Where no such app is installed it says so.
     */
    fun launchNewActivityForDistance(
        context: Context, packageName: String, fileName: String, points: ArrayList<PointsRecords>
    ) {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent == null) {
            Toast.makeText(context, "$packageName is not installed", Toast.LENGTH_SHORT).show()
            return
        }
        intent.putExtra("fileName", fileName)
        // The two lists are parallel: index i of each describes the same line.
        intent.putStringArrayListExtra("points", ArrayList(points.map { it.points }))
        intent.putStringArrayListExtra("isDistance", ArrayList(points.map { it.isDistance }))
        // Needed because context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
