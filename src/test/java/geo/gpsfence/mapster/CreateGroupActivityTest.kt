/*
 * A Robolectric test of group creation in CreateGroupActivity. A click on the add button with an
 * empty name must show a toast, store nothing and leave the no-data view visible. Two named clicks
 * must then appear in the list in the order they were entered, clear the name field, and set the
 * activity result to RESULT_OK.
 */
package geo.gpsfence.mapster

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import geo.gpsfence.mapster.activity.activity.CreateGroupActivity
import geo.gpsfence.mapster.database.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import android.widget.EditText
import android.widget.TextView

@RunWith(RobolectricTestRunner::class)
class CreateGroupActivityTest {

    @Test
    fun emptyNameIsRefusedAndTwoNamesAreListed() {
        val controller = Robolectric.buildActivity(CreateGroupActivity::class.java).setup()
        val activity = controller.get()
        val name = activity.findViewById<EditText>(R.id.etCreateGroup)
        val add = activity.findViewById<View>(R.id.imgCreateGroup)

        add.performClick()
        assertEquals("Please enter group name", ShadowToast.getTextOfLatestToast())
        // Reads through a new DatabaseHelper, so this checks what was stored and not only what the
        // screen shows.
        assertEquals(0, DatabaseHelper(activity).getGroupList().size)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llNoData).visibility)

        for (group in listOf("Farm", "Roads")) {
            name.setText(group)
            add.performClick()
        }
        val list = activity.findViewById<RecyclerView>(R.id.recGroupList)
        // Measuring and laying out at 1000 by 1000 pixels creates the row views, so childCount and
        // getChildAt can see the rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val shown = (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.txtGroupName).text.toString()
        }
        // Order matters here: "Farm" was added first and must be the first row.
        assertEquals(listOf("Farm", "Roads"), shown)
        assertEquals("", name.text.toString())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    private fun shadowOf(activity: Activity) = org.robolectric.Shadows.shadowOf(activity)
}
