/*
 * Holds read-only success and message text, and the data class compares instances by these two
 * values.
 */
package com.alnedex.afinally.Model

data class FeedBack(
     val success: String,
     val message: String,
)
