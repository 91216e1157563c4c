/*
 * Wraps success and message strings with a list of UserProfileDetails, each field reachable
 * through Java-style getters and setters.
 */
package com.alnedex.afinally.Model

class UserGalleryData {

    var success: String = ""
    var message: String = ""
    /**
     * Unassigned until set by setUserGalleryData or the same-named method, so reading it first
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var UserGalleryData: ArrayList<UserProfileDetails>

    /**
     * A regular method, not a constructor; it overwrites the list.
     */
    fun UserGalleryData(UserGalleryData: ArrayList<UserProfileDetails>) {
        this.UserGalleryData = UserGalleryData
    }

    fun getUserGalleryData(): ArrayList<UserProfileDetails> {
        return UserGalleryData
    }

    fun setUserGalleryData(UserGalleryData: ArrayList<UserProfileDetails>) {
        this.UserGalleryData = UserGalleryData
    }

    fun getsuccess(): String {
        return success
    }

    fun setsuccess(success: String) {
        this.success = success
    }


    fun getmessage(): String {
        return message
    }

    fun setmessage(message: String) {
        this.message = message
    }

    fun UserGalleryData() {}
}
