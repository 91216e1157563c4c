/*
 * Holds UserProfile records and a success string, reachable by property or by get/set methods.
 */
package com.alnedex.afinally.Model

class UserProfileData {

    /**
     * As lateinit, reading it before any setter runs throws UninitializedPropertyAccessException.
     */
    internal lateinit var UserProfileData: ArrayList<UserProfile>

    var success: String = ""
    /**
     * An ordinary method, not a constructor; same effect as setUserProfileData.
     */
    fun UserProfileData(UserProfileData: ArrayList<UserProfile>) {
        this.UserProfileData = UserProfileData
    }

    fun getUserProfileData(): ArrayList<UserProfile> {
        return UserProfileData
    }

    fun setUserProfileData(UserProfileData: ArrayList<UserProfile>) {
        this.UserProfileData= UserProfileData
    }

    fun getsuccess(): String {
        return success
    }

    fun setsuccess(success: String) {
        this.success= success
    }

}
