/*
 * Carries one user's profile: text fields, an Images list of UserProfileImage entries, and a
 * premium flag with subscription dates kept as strings.
 */
package com.alnedex.afinally.Model

/**
 * Equality and hashing cover every field, the Images contents included.
 */
data class UserProfile(
        var id:String,
        var name:String,
        var age:String,
        var city:String,
        var sex:String,
        var sexualIdentity:String,
        var maritalStatus:String,
        var Interest:String,
        var profession:String,
        var aboutMe:String,
        var ProfileImage:String,
        var matchKm:String,
        var Images:  ArrayList<UserProfileImage>,
        var emailId:String,
        var mobileNumber:String,
        var isPremium:Boolean,
        var subsciptionStartDate:String,
        var subscriptionEndDate:String
) {
}
