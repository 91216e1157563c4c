/*
 * Describes one matched person with mutable fields, keeping age and distance as text rather than
 * numbers.
 */
package com.alnedex.afinally.Model

data class MatchPerson(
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
    var Interest: String,
    var lat: String? = null,
    var lon: String? = null
)
