/*
 * Tests DatabaseHelper on Robolectric's application context. It covers line indexes within each
 * point id, deleting one measure's rows, and filtering saved measures by measure type and by
 * group.
 */
package geo.gpsfence.mapster

import android.database.Cursor
import org.robolectric.RuntimeEnvironment
import geo.gpsfence.mapster.database.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    private val db = DatabaseHelper(RuntimeEnvironment.getApplication())

    /**
     * Fixes the coordinates, shape, type "Distance" and colour, so each test varies only the point
     * id and line index.
     */
    private fun save(pointId: String, lineIndex: Int?) =
        db.savePointRecord(pointId, lineIndex, "1.0,2.0", "dot", "Distance", 0, "#FF0000")

    @Test
    fun takenLineIndexGetsSmallestFreeOne() {
        save("p1", 0); save("p1", 1); save("p1", 3)
        // p1 already holds 0, 1 and 3, so saving 1 again must take 2, the smallest free index. The
        // same 1 for p2 stays 1, because indexes are counted per point id.
        save("p1", 1)
        save("p2", 1)
        assertEquals(listOf(0, 1, 2, 3), db.getPointsRecord("p1").map { it.lineIndex }.sorted())
        assertEquals(listOf(1), db.getPointsRecord("p2").map { it.lineIndex })
    }

    @Test
    fun deleteRecordsRemovesOnlyThatMeasure() {
        save("p1", 0); save("p2", 0)
        db.saveRecord("p1", "First", "1/1/2026", "a.png", "1")
        db.saveRecord("p2", "Second", "1/1/2026", "b.png", "1")
        // Must remove both p1's point rows and its group data row, and leave p2's rows in place.
        db.deleteRecords("p1")
        assertEquals(0, db.getPointsRecord("p1").size)
        assertEquals(listOf("p2"), db.getAllGroupData().map { it.pointId })
        assertEquals(1, db.getPointsRecord("p2").size)
    }

    @Test
    fun groupDataByMeasureTypeAndGroup() {
        save("walk", 0)
        db.savePointRecord("field", 0, "1.0,2.0", "dot", "Area", 0, "#FF0000")
        db.saveRecord("walk", "Walk", "1/1/2026", "a.png", "1")
        // saveRecord takes no measure type. For the type queries below to pass, the type must come
        // from the point records that share the point id.
        db.saveRecord("field", "Field", "1/1/2026", "b.png", "2")
        // Collects the FILENAME column of every row and closes the cursor afterwards.
        fun names(cursor: Cursor) = cursor.use { generateSequence { if (it.moveToNext()) it.getString(it.getColumnIndex(DatabaseHelper.FILENAME)) else null }.toList() }
        assertEquals(listOf("Field"), names(db.getAllAreaGroupData()))
        assertEquals(listOf("Walk"), names(db.getAllDistanceGroupData()))
        assertEquals(listOf("Field"), names(db.getSelectedGroupData(2, "Area")))
        // Field is in group "2", so filtering group 1 by "Area" finds nothing.
        assertEquals(listOf<String>(), names(db.getSelectedGroupData(1, "Area")))
    }
}
