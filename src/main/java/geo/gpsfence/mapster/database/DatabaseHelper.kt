/*
 * Stores groups, shape points and group-linked file records for the app in a local SQLite database
 * managed through SQLiteOpenHelper. GroupMaster holds named, typed groups; PointRecord holds shape
 * rows keyed by pointId plus lineIndex; GroupData links a pointId to a file name, date, map
 * snapshot and group id. Writers insert or update rows matched by pointId, and saving a point
 * record first settles its lineIndex against rows already stored for that pointId. Readers either
 * hand back an open Cursor, which the caller must close, or copy rows into model lists and then
 * close the database. The sqLiteDatabase field is reassigned by those list readers and by the two
 * GroupData updaters, and each of them closes it before returning.
 */
package geo.gpsfence.mapster.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import geo.gpsfence.mapster.model.GroupListModel
import geo.gpsfence.mapster.model.PointsRecords
import geo.gpsfence.mapster.model.RecordsModel

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

/**
 * Table and column names used to build every SQL string below, so renaming a value here changes
 * the schema that onCreate creates.
 */
companion object {

    val DATABASE_NAME = "GeoFence.db"

    // Group Table
    val GROUPTABLE = "GroupMaster"
    /**
     * PointRecord holds one row per drawn line or shape, told apart within a pointId by lineIndex.
     */
    val POINT_RECORD = "PointRecord"
    val ID = "id"
    val GROUPNAME = "groupname"
    val GROUPTYPE = "grouptype"

    // Group Data Table
    val TABLE_GROUP_DATA = "GroupData"

    /**
     * Holds the same column name as ID; both PointRecord and GroupData use it as their INTEGER
     * PRIMARY KEY.
     */
    val AUTOID = "id"
    val GROUPID = "groupid"
    val POINTID = "pointId"
    val LINEINDEX = "lineIndex"


    val FILENAME = "filename"
    val ICONNAME = "iconname"
    val POINTS = "points"
    val COLOR = "color"
    val ISDISTANCE = "isdistance"
    val MAPSHAPE = "mapshape"
    val DATE = "date"
    val MAP_SNAPSHOT = "map_snapshot"

    val  SERACH_CITY = "SearchCity"
    val CITY_NAME = "city_name"
    val LineName = "lineName"

    val IS_PURCHASED = "isPurchased"

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * database.
     */
    private val DATABASE_VERSION = 1

}

/**
 * Assigned and then closed by the list readers and the GroupData updaters; other methods use their
 * own local handle instead.
 */
private var sqLiteDatabase: SQLiteDatabase? = null

/**
 * Runs only when the database file does not exist yet, creating all three tables in one pass.
 */
override fun onCreate(db: SQLiteDatabase) {
    // groupid is INTEGER PRIMARY KEY, so SQLite assigns it when saveGroup inserts a row without an
    // id.
    db.execSQL(
        "CREATE TABLE " + GROUPTABLE + "(" + GROUPID + " INTEGER PRIMARY KEY, " +
                GROUPNAME + " TEXT, " + GROUPTYPE + " TEXT)"
    )


    // mapshape has TEXT affinity, so the Int written by savePointRecord is stored as text and read
    // back with getString.
    db.execSQL(
        "CREATE TABLE " + POINT_RECORD + "(" + AUTOID + " INTEGER PRIMARY KEY, " +
                POINTID + " TEXT, " + LINEINDEX + " INTEGER, "  +
                POINTS + " TEXT, " + ICONNAME + " TEXT," + ISDISTANCE + " TEXT, " + MAPSHAPE + " TEXT, " +
                COLOR + " TEXT )"
    )

    // groupid here has TEXT affinity, unlike the INTEGER key in GroupMaster, so lookups bind it as
    // a string.
    db.execSQL(
        "CREATE TABLE " + TABLE_GROUP_DATA + "(" + AUTOID + " INTEGER PRIMARY KEY, " +
                POINTID + " TEXT, " + FILENAME + " TEXT," + DATE + " TEXT," + MAP_SNAPSHOT + " TEXT," + GROUPID + " TEXT )"
    )



}

/**
 * Drops every table, including SearchCity if it exists, and rebuilds the schema, so all stored
 * data is lost on a version change.
 */
override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    db.execSQL("DROP TABLE IF EXISTS $GROUPTABLE")
    db.execSQL("DROP TABLE IF EXISTS $POINT_RECORD")
    db.execSQL("DROP TABLE IF EXISTS $TABLE_GROUP_DATA")
    db.execSQL("DROP TABLE IF EXISTS $SERACH_CITY")
    onCreate(db)
}

/**
 * Runs on each open, so every connection this helper hands out has write-ahead logging switched
 * off.
 */
override fun onOpen(db: SQLiteDatabase) {
    super.onOpen(db)
    db.disableWriteAheadLogging()
}

/**
 * Returns true whatever insert returns, including -1 on failure.
 */
fun saveGroup(groupName: String?, groupType: String?): Boolean {
    val sqLiteDatabase = this.writableDatabase
    val contentValues = ContentValues()
    contentValues.put(GROUPNAME, groupName)
    contentValues.put(GROUPTYPE, groupType)
    sqLiteDatabase.insert(GROUPTABLE, null, contentValues)
    return true
}

  /**
   * Inserts a new PointRecord row, first choosing a lineIndex that no other row with this pointId
   * already uses.
   */
  fun savePointRecord(
      pointId: String, lineIndex: Int?, points: String?, iconName: String,
      isDistance: String, mapShape: Int, color: String
  ): Boolean {
      val db = this.writableDatabase

      // Keeps the requested index when it is free, otherwise takes the lowest free one; e.g. with
      // indexes 0 and 1 stored and 1 requested, the row is saved with 2.
      val finalLineIndex = if (lineIndex != null) {
          // Check if the lineIndex is unique for this pointId
          if (isLineIndexUnique(pointId, lineIndex)) {
              lineIndex
          } else {
              // Generate a new unique lineIndex if it's not unique
              getNextUniqueLineIndex(pointId)
          }
      } else {
          // Generate a new unique lineIndex if not provided
          getNextUniqueLineIndex(pointId)
      }

      val contentValues = ContentValues().apply {
          put(POINTID, pointId)
          put(LINEINDEX, finalLineIndex)
          put(POINTS, points)
          put(ICONNAME, iconName)
          put(ISDISTANCE, isDistance)
          put(MAPSHAPE, mapShape)
          put(COLOR, color)
      }

      // insert returns -1 on error, so false means no row was written.
      val result = db.insert(POINT_RECORD, null, contentValues)
      return result != -1L
  }

    // Helper function to check if lineIndex is unique for the given pointId
    fun isLineIndexUnique(pointId: String, lineIndex: Int): Boolean {
        val db = readableDatabase
        val query = """
        SELECT COUNT(*) 
        FROM $POINT_RECORD 
        WHERE $POINTID = ? AND $LINEINDEX = ?
    """
        // The index is bound as a string, but because lineIndex has INTEGER affinity SQLite
        // converts the text to a number before comparing it.
        val cursor = db.rawQuery(query, arrayOf(pointId, lineIndex.toString()))
        var isUnique = false
        // A COUNT query always yields one row, so isUnique stays false only if the cursor cannot
        // be read.
        if (cursor.moveToFirst()) {
            isUnique = cursor.getInt(0) == 0 // If count is 0, it's unique
        }
        cursor.close()
        return isUnique
    }

    // Helper function to generate the next unique lineIndex for the given pointId
    fun getNextUniqueLineIndex(pointId: String): Int {
        // Returns the smallest non-negative lineIndex not yet used for this pointId.
        val db = readableDatabase
        val query = """
    SELECT $LINEINDEX 
    FROM $POINT_RECORD 
    WHERE $POINTID = ?
    ORDER BY $LINEINDEX
    """
        val cursor = db.rawQuery(query, arrayOf(pointId))
        val lineIndexes = ArrayList<Int>()

        // Collect all lineIndexes for this pointId
        while (cursor.moveToNext()) {
            val index = cursor.getInt(cursor.getColumnIndex(LINEINDEX))
            lineIndexes.add(index)
        }
        cursor.close()

        // Find the smallest unused lineIndex
        var newLineIndex = 0
        // Counts upward from 0 until a gap; stored indexes 0, 1 and 3 give 2, and no stored rows
        // give 0.
        while (lineIndexes.contains(newLineIndex)) {
            newLineIndex++
        }
        Log.d("getNextUniqueLineIndex", "Next LineIndex for $pointId: $newLineIndex")
        return newLineIndex
    }

    /**
     * Adds a GroupData row linking pointId to a file and group; returns true even if insert fails.
     */
    fun saveRecord(pointId: String, fileName: String?, date: String?, map_snapshot: String?, groupId: String): Boolean {
        val sqLiteDatabase = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(POINTID, pointId)
        contentValues.put(FILENAME, fileName)
        contentValues.put(DATE, date)
        contentValues.put(MAP_SNAPSHOT, map_snapshot)
        contentValues.put(GROUPID, groupId)
        sqLiteDatabase.insert(TABLE_GROUP_DATA, null, contentValues)
        return true
    }

    /**
     * Overwrites the PointRecord row identified by pointId and lineIndex; it never inserts, so a
     * missing row leaves the table unchanged.
     */
    fun updatesavePointRecord(
        pointId: String, lineIndex: Int, points: String?,
        iconName: String, isDistance: String?, mapShape: Int, color: String
    ): Boolean {
        val sqLiteDatabase = this.writableDatabase

        val contentValues = ContentValues().apply {
            put(POINTID, pointId)
            put(LINEINDEX, lineIndex)
            put(POINTS, points)
            put(ICONNAME, iconName)
            put(ISDISTANCE, isDistance)
            put(MAPSHAPE, mapShape)
            put(COLOR, color)
        }

        // lineIndex is unique per pointId after savePointRecord, so this normally matches at most
        // one row.
        val whereClause = "$POINTID = ? AND $LINEINDEX = ?"
        val whereArgs = arrayOf(pointId, lineIndex.toString())

        Log.d("DatabaseUpdate", "Updating record with ContentValues: $contentValues")
        Log.d("DatabaseUpdate", "WhereClause: $whereClause")
        Log.d("DatabaseUpdate", "WhereArgs: ${whereArgs.joinToString()}")

        val rowsUpdated = sqLiteDatabase.update(POINT_RECORD, contentValues, whereClause, whereArgs)
        Log.d("DatabaseUpdate", "Rows updated: $rowsUpdated")

        // True when at least one row matched and was changed.
        return rowsUpdated > 0
    }

    /**
     * True when a row matches the pointId, lineIndex and ISDISTANCE value together.
     */
    fun checkRecordExists(pointId: String, lineIndex: Int, type: String): Boolean {
        val db = this.readableDatabase
        val columns = arrayOf(POINTID, LINEINDEX, ISDISTANCE)
        val selection = "$POINTID = ? AND $LINEINDEX = ? AND $ISDISTANCE = ?"
        val selectionArgs = arrayOf(pointId, lineIndex.toString(), type)

        val cursor = db.query(
            POINT_RECORD,
            columns,
            selection,
            selectionArgs,
            null,
            null,
            null
        )

        return cursor.count > 0
    }



    /**
     * Lists the lineIndex values for this pointId limited to one ISDISTANCE value, in no
     * guaranteed order; an empty list means none are stored.
     */
    fun getExistingLineIndexes(pointId: String, isDistance: String): List<Int> {
        val db = this.readableDatabase
        val query = "SELECT $LINEINDEX FROM $POINT_RECORD WHERE $POINTID = ? AND $ISDISTANCE = ?"
        val selectionArgs = arrayOf(pointId, isDistance)

        val cursor = db.rawQuery(query, selectionArgs)
        val lineIndexes = mutableListOf<Int>()

        while (cursor.moveToNext()) {
            val lineIndex = cursor.getInt(cursor.getColumnIndex(LINEINDEX))
            lineIndexes.add(lineIndex)
        }

        cursor.close()
        return lineIndexes
    }



    /**
     * Returns a live Cursor over every GroupMaster row; the caller must close it.
     */
    fun getAllGroup(): Cursor {
        val db = this.readableDatabase
        return db.rawQuery("SELECT * FROM $GROUPTABLE", null)
    }

    // Get all Group Data records
fun getAllGroupData(): ArrayList<RecordsModel> {
    // Copies every GroupData row into a RecordsModel and closes the database once the cursor is
    // drained; an empty table gives an empty list.
    this.sqLiteDatabase = this.readableDatabase
    val recordsModels = ArrayList<RecordsModel>()
    val selectQuery = "SELECT * FROM $TABLE_GROUP_DATA"
    val cursor = sqLiteDatabase!!.rawQuery(selectQuery, null)
    if (cursor.moveToFirst()) {
        do {
            val recordsModel = RecordsModel()
            recordsModel.setPointId(cursor.getString(cursor.getColumnIndex(POINTID)))
            recordsModel.setFileName(cursor.getString(cursor.getColumnIndex(FILENAME)))
            recordsModel.setDate(cursor.getString(cursor.getColumnIndex(DATE)))
            recordsModel.setMap_snapshot(cursor.getString(cursor.getColumnIndex(MAP_SNAPSHOT)))
            recordsModel.setGroudId(cursor.getString(cursor.getColumnIndex(GROUPID)))


            recordsModels.add(recordsModel)
        } while (cursor.moveToNext())
    }
    cursor.close()
    sqLiteDatabase!!.close()
    return recordsModels
}

// Get Group Data records of one group
fun getAllGroupList(groupId: String): ArrayList<RecordsModel> {
    // Same copying as getAllGroupData, limited to one group.
    this.sqLiteDatabase = this.readableDatabase
    val recordsModels = ArrayList<RecordsModel>()
    // SQLite column names are case-insensitive, so GROUPID matches the groupid column.
    val selectQuery =
        "SELECT * FROM " + TABLE_GROUP_DATA + " WHERE GROUPID = ?"
    val cursor = sqLiteDatabase!!.rawQuery(selectQuery, arrayOf(groupId))
    if (cursor.moveToFirst()) {
        do {
            val recordsModel = RecordsModel()
            recordsModel.setPointId(cursor.getString(cursor.getColumnIndex(POINTID)))
            recordsModel.setFileName(cursor.getString(cursor.getColumnIndex(FILENAME)))
            recordsModel.setDate(cursor.getString(cursor.getColumnIndex(DATE)))
            recordsModel.setMap_snapshot(cursor.getString(cursor.getColumnIndex(MAP_SNAPSHOT)))
            recordsModel.setGroudId(cursor.getString(cursor.getColumnIndex(GROUPID)))

            recordsModels.add(recordsModel)
        } while (cursor.moveToNext())
    }
    cursor.close()
    sqLiteDatabase!!.close()
    return recordsModels
}

// Get Points Record
fun getPointsRecord(pointId: String): ArrayList<PointsRecords> {
    this.sqLiteDatabase = this.readableDatabase
    val recordsModels = ArrayList<PointsRecords>()
    // POINTID matches the pointId column because SQLite ignores case in identifiers; rows come
    // back in table order.
    val selectQuery =
        "SELECT * FROM $POINT_RECORD WHERE POINTID = ?"
    val cursor = sqLiteDatabase!!.rawQuery(selectQuery, arrayOf(pointId))
    if (cursor.moveToFirst()) {
        do {
            val recordsModel = PointsRecords()
            recordsModel.setPointId(cursor.getString(cursor.getColumnIndex(POINTID)))
            recordsModel.setPoints(cursor.getString(cursor.getColumnIndex(POINTS)))
            recordsModel.setLineIndex(cursor.getInt(cursor.getColumnIndex(LINEINDEX)))
            recordsModel.setIconname(cursor.getString(cursor.getColumnIndex(ICONNAME)))
            recordsModel.setDistance(cursor.getString(cursor.getColumnIndex(ISDISTANCE)))
            // mapshape is stored as text, so the shape number reaches the model as a string.
            recordsModel.setMeasureType(cursor.getString(cursor.getColumnIndex(MAPSHAPE)))
            recordsModel.setColor(cursor.getString(cursor.getColumnIndex(COLOR)))


            recordsModels.add(recordsModel)
        } while (cursor.moveToNext())
    }
    cursor.close()
    sqLiteDatabase!!.close()
    return recordsModels
}


// Get All Group List
fun getGroupList(): ArrayList<GroupListModel> {
    // Copies id, name and type of each group; an empty table gives an empty list.
    this.sqLiteDatabase = this.readableDatabase
    val groupModels = ArrayList<GroupListModel>()
    val selectQuery = "SELECT * FROM $GROUPTABLE"
    val cursor = sqLiteDatabase!!.rawQuery(selectQuery, null)
    if (cursor.moveToFirst()) {
        do {
            val groupModel = GroupListModel()
            groupModel.setGroupId(cursor.getString(cursor.getColumnIndex(GROUPID)))
            groupModel.setGroupName(cursor.getString(cursor.getColumnIndex(GROUPNAME)))
            groupModel.setGroupType(cursor.getString(cursor.getColumnIndex(GROUPTYPE)))
            groupModels.add(groupModel)
        } while (cursor.moveToNext())
    }
    cursor.close()
    sqLiteDatabase!!.close()
    return groupModels
}


// Get the group name of one group
fun getGroupData(groupId: String): ArrayList<GroupListModel> {
    this.sqLiteDatabase = this.readableDatabase
    val groupDataModels = ArrayList<GroupListModel>()
    // Only the group name is copied, so each model's id and type stay unset.
    val selectQuery =
        "SELECT * FROM " + GROUPTABLE + " WHERE GROUPID = ?"
    val cursor = sqLiteDatabase!!.rawQuery(selectQuery, arrayOf(groupId))
    if (cursor.moveToFirst()) {
        do {
            val groupDataModel = GroupListModel()
            groupDataModel.setGroupName(cursor.getString(cursor.getColumnIndex(GROUPNAME)))
            groupDataModels.add(groupDataModel)
        } while (cursor.moveToNext())
    }
    cursor.close()
    sqLiteDatabase!!.close()
    return groupDataModels
}

/**
 * Returns an open Cursor over groups whose type equals the literal 'Distance'; the caller closes
 * it.
 */
fun getAllDistanceGroup(): Cursor {
    val db = this.readableDatabase
    return db.rawQuery("SELECT * FROM $GROUPTABLE WHERE $GROUPTYPE = 'Distance'", null)
}

fun getAllAreaGroupData(): Cursor {
    val db = this.readableDatabase
    // Keeps GroupData rows whose pointId has at least one PointRecord row with ISDISTANCE equal to
    // 'Area'.
    return db.rawQuery("SELECT * FROM $TABLE_GROUP_DATA WHERE $POINTID IN (SELECT $POINTID FROM $POINT_RECORD WHERE $ISDISTANCE = 'Area')", null)
}

fun getAllDistanceGroupData(): Cursor {
    val db = this.readableDatabase
    // Same filter as getAllAreaGroupData but for ISDISTANCE equal to 'Distance'.
    return db.rawQuery("SELECT * FROM $TABLE_GROUP_DATA WHERE $POINTID IN (SELECT $POINTID FROM $POINT_RECORD WHERE $ISDISTANCE = 'Distance')", null)
}

/**
 * Looks up a group id by name and type; when several groups share both, the first row the query
 * returns wins.
 */
fun getGroupId(groupName: String, groupType: String): Int {
    val db = this.readableDatabase
    var cursor: Cursor? = null // Declare the cursor outside to manage closing it

    try {
        val query = "SELECT $GROUPID FROM $GROUPTABLE WHERE $GROUPNAME = ? AND $GROUPTYPE = ?"
        cursor = db.rawQuery(query, arrayOf(groupName, groupType))

        // If the cursor contains results, extract the group ID
        if (cursor.count > 0) {
            cursor.moveToFirst()
            return cursor.getInt(cursor.getColumnIndex(GROUPID))
        } else {
            // No matching group and any exception both give 1, so callers cannot tell those cases
            // from a real group with id 1.
            return 1 // Return 1 if no result is found
        }
    } catch (e: Exception) {
        e.printStackTrace()
        cursor?.close()
        return 1 // Return 1 in case of any failure
    }
}


/**
 * Returns the name of the group with this id, or an empty string when no row matches or the query
 * throws.
 */
fun getGroupName(groupId: Int): String {
        val db = this.readableDatabase
        var cursor: Cursor? = null
        return try {
            val query =
                "SELECT $GROUPNAME FROM $GROUPTABLE WHERE $GROUPID = $groupId"
            cursor = db.rawQuery(query, null)
            var groupName =""
            if (cursor.count > 0) {
                cursor.moveToFirst()
                groupName = cursor.getString(cursor.getColumnIndex(GROUPNAME))
            }
            groupName
        } catch (e: Exception) {
            if (cursor != null) {
                cursor.close()
            }
            ""
        }
    }
/**
 * Deletes one GroupData row by its own id column, not by pointId or group.
 */
fun deleteFile(fileId: Int) {
    val sqLiteDatabase = this.writableDatabase
    val strSQL = "delete from $TABLE_GROUP_DATA WHERE $AUTOID = $fileId"
    sqLiteDatabase.execSQL(strSQL)
}

// Delete files when group deleted
fun deleteRecords(pointId: String) {
    val sqLiteDatabase = this.writableDatabase
    // Clears the GroupData links first and then every PointRecord row for the same pointId; the
    // two deletes run as separate statements.
    sqLiteDatabase.execSQL("DELETE FROM $TABLE_GROUP_DATA WHERE $POINTID = ?", arrayOf<Any>(pointId))
    sqLiteDatabase.execSQL("DELETE FROM $POINT_RECORD WHERE $POINTID = ?", arrayOf<Any>(pointId))
}

// Get Selected Group Data from Group Data Table
fun getSelectedGroupData(groupId: Int, groupType: String): Cursor {
    val db = this.readableDatabase
    // Both values are bound as strings; groupid has TEXT affinity, so the group number is compared
    // as text.
    return db.rawQuery(
        "SELECT * FROM $TABLE_GROUP_DATA WHERE $GROUPID = ? AND $POINTID IN (SELECT $POINTID FROM $POINT_RECORD WHERE $ISDISTANCE = ?)",
        arrayOf(groupId.toString(), groupType)
    )
}


/**
 * Rewrites the file name and group of every GroupData row with this pointId and returns how many
 * rows changed; pointId is rewritten with its own value.
 */
fun updateRecord(filename: String?, pointId: String?, groupId: String?): Long {
    val cv = ContentValues()
    cv.put(FILENAME, filename)
    cv.put(POINTID, pointId)
    cv.put(GROUPID, groupId)
    this.sqLiteDatabase = this.writableDatabase
    // A null pointId binds as NULL, and NULL = NULL is never true, so nothing is updated in that
    // case.
    val rowsUpdated = sqLiteDatabase!!.update(TABLE_GROUP_DATA, cv, "$POINTID=?", arrayOf(pointId)).toLong()
    sqLiteDatabase!!.close()
    return rowsUpdated
}

/**
 * Same as updateRecord, but replaces the map snapshot instead of the file name and returns the
 * number of rows changed.
 */
fun updateMapSnapShotRecord(mapSnapShot: String?, pointId: String?, groupId: String?): Long {
    val cv = ContentValues()
    cv.put(MAP_SNAPSHOT, mapSnapShot)
    cv.put(POINTID, pointId)


    cv.put(GROUPID, groupId)
    this.sqLiteDatabase = this.writableDatabase
    val rowsUpdated = sqLiteDatabase!!.update(TABLE_GROUP_DATA, cv, "$POINTID=?", arrayOf(pointId)).toLong()
    sqLiteDatabase!!.close()
    return rowsUpdated
}
}
