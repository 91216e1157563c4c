/*
 * Holds one profile entry in mutable String properties, even numeric and flag-like ones such as
 * age, matchKm and isAd, so any parsing is left to the callers.
 */
package com.alnedex.afinally.Model

data class DatingMatchDetails(
    var id: String,
    var name: String,
    var emailId: String,
    var age: String,
    var profileImage: String,
    var city: String,
    var sex: String,
    var sexualIdentity: String,
    var maritalStatus: String,
    var profession: String,
    var matchKm: String,
    var aboutMe: String,
    var Interest : String,
    var Distance : String,
    var adUrl: String,
    var isAd: String,
    var adDescription : String
)
