package geo.gpsfence.mapster.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import geo.gpsfence.mapster.R
import geo.gpsfence.mapster.utils.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MeasureTypeDialogAdapterTest {

    /** A row's position is the unit index the preferences and Utils use: 0 m, 1 km, 2 ft, 3 yd, 4 mi. */
    @Test
    fun unitsDialogListsTheUnitsInIndexOrderAndStoresThePickedIndex() {
        val context = RuntimeEnvironment.getApplication()
        var picked = ""
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        // read as the units dialog reads it
        list.adapter = MeasureTypeDialogAdapter(context, context.resources.getStringArray(R.array.mesureTypeDistance),
            object : MeasureTypeDialogAdapter.onItemClickListeners {
                override fun onClick(position: Int, measureType: String) { picked = "$position $measureType" }
            })
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)

        val rows = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtTitle).text.toString() }
        assertEquals(listOf("Meters", "Kilometers", "Feet", "Yards", "Miles"), rows)

        list.getChildAt(2).performClick()
        assertEquals("2 Feet", picked)
        assertEquals("2", PrefManager(context).measureTypeDistance())
    }
}
