package geo.gpsfence.mapster

import org.robolectric.RuntimeEnvironment
import geo.gpsfence.mapster.database.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    private val db = DatabaseHelper(RuntimeEnvironment.getApplication())

    private fun save(pointId: String, lineIndex: Int?) =
        db.savePointRecord(pointId, lineIndex, "1.0,2.0", "dot", "Distance", 0, "#FF0000")

    @Test
    fun takenLineIndexGetsSmallestFreeOne() {
        save("p1", 0); save("p1", 1); save("p1", 3)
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
        db.deleteRecords("p1")
        assertEquals(0, db.getPointsRecord("p1").size)
        assertEquals(listOf("p2"), db.getAllGroupData().map { it.pointId })
        assertEquals(1, db.getPointsRecord("p2").size)
    }
}
