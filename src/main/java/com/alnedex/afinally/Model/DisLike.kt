/*
 * Holds read-only success and message text, where success is a String rather than a Boolean.
 */
package com.alnedex.afinally.Model

data class DisLike(
    val success: String,
    val message : String,
)
