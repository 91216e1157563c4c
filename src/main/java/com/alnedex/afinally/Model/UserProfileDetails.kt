package com.alnedex.afinally.Model

/**
 * Changing isSelected alters equals and hashCode; id and Image cannot change.
 */
data class UserProfileDetails(
    val id: String,
    val Image: String,
    var isSelected: Boolean) {}
