/*
 * Holds read-only success and message fields, both as non-null Strings.
 */
package com.alnedex.afinally.Model

data class DeleteMuliple(
    val success: String,
    val message: String,
)
