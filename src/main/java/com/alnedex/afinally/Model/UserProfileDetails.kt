package com.alnedex.afinally.Model

/**
 * Changing isSelected alters equals and hashCode; id and image cannot change.
 */
data class UserProfileDetails(
    val id: String,
    val image: String,
    var isSelected: Boolean) {}
