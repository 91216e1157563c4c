/*
 * Mutable record of one partner's profile; every field, age included, is a String.
 */
package com.alnedex.afinally.Model

data class PartnerDetail(var id: String, var name: String, var age: String, var city: String, var sex: String, var sexualIdentity: String, var Interest: String, var profession: String, var aboutMe: String)
