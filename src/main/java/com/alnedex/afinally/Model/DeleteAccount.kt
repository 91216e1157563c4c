/*
 * Holds a success value and a message, both as non-null read-only text.
 */
package com.alnedex.afinally.Model

data class DeleteAccount(
    val success: String,
    val message: String,
)
