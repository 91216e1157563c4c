/*
 * Holds a success string and a message, compared by value as a data class.
 */
package com.alnedex.afinally.Model

data class OtpFbDetails(
    val success: String,
    val message: String
)
