package geo.gpsfence.mapster.utils

/** Keys and ids shared across screens, the GPS service and billing. */
object Constant {
    /**
     * Intent extra keys for a page link and its title.
     */
    const val WEB_LINK = "web_link"
    const val WEB_TITLE = "web_title"
    /**
     * PrefManager key the profile JSON is stored under.
     */
    const val USER_PROFILE = "user_profile"

    /** The yearly subscription's product id. */
    const val SUBS_YEARLY = "mapster_yearly"

    // Extras of the GpsService "GPS" broadcast
    const val IS_RUNNING = "is_running"
    const val LAT_LONG_LIST = "lat_long_list"
    const val DISTANCE = "distance"
}
