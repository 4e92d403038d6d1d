package geo.gpsfence.mapster.gps

import com.google.android.gms.maps.model.LatLng

/**
 * What GpsService asks of the screen that records: whether to record and when to stop. The
 * preview screen also draws and stores lines through it; the others keep the default bodies.
 */
interface ServiceCallbacks {
    fun start(): Boolean
    /**
     * GpsService checks this on each fix; true stops the recording.
     */
    fun stop(): Boolean
    fun distance(): String?

    fun drawLine(listLineTemp: ArrayList<LatLng>, selectedLine: Int, measureType: String, drawColor: String) {}

    fun drawAreaPreview(listLineTemp: ArrayList<LatLng>, selectedLine: Int, measureType: String, drawColor: String) {}

    /**
     * The defaults return false and store nothing; only a screen that saves lines overrides them.
     */
    fun savePointRecord(
        pointId: String, lineIndex: Int, points: String?, iconName: String,
        isDistance: String, mapShape: Int, color: String
    ): Boolean = false

    /**
     * The default also returns false. Here isDistance may be null, unlike in savePointRecord.
     */
    fun updatesavePointRecord(
        pointId: String, lineIndex: Int, points: String?, iconName: String,
        isDistance: String?, mapShape: Int, color: String
    ): Boolean = false

    fun doSomething() {}
}
