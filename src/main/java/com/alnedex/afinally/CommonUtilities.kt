package com.alnedex.afinally

/**
 * App-wide constants. BASE_URL and IMAGE_BASE_URL_NEW point at the API server on this machine;
 * they are vars so a test can point them at the port its own server listens on.
 */
object CommonUtilities {

    // Every presenter builds its Retrofit client on this URL, and the .php requests of JSONParser
    // are appended to it, so it has to end with "/".
    var BASE_URL = "http://localhost:8085/api/"
    // Image names from the API are appended to this URL.
    var IMAGE_BASE_URL_NEW = "http://localhost:8085/images/"

    // Pages opened in the browser from the settings screen.
    val PRIVACY_URL = "http://localhost:8085/privacy.html"
    val ABOUT_US_URL = "http://localhost:8085/about_us.html"

    // Topics: every install joins all_users, the intro joins new_user, and home moves a signed-in
    // user from new_user to registered_users.
    val FIREBASE_TOPIC_ALL_USERS = "all_users"
    val FIREBASE_TOPIC_NEW_USER = "new_user"
    val FIREBASE_TOPIC_REGISTERED_USERS = "registered_users"

    // Right swipes allowed before swiping locks until a video ad is watched.
    val VIDEO_AD_SWIPE_LIMIT = 10

    // Vungle app id and the placements it is initialised with.
    val app_id = "afinally_app_id"
    val AD_MATCH_SWIPE_REWARD_VIDEO = "MATCH_SWIPE_REWARD_VIDEO"
    val placementsList = arrayListOf(AD_MATCH_SWIPE_REWARD_VIDEO)
}
