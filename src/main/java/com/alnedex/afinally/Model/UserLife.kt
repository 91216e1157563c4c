/*
 * Immutable holder of success and message strings; as a data class it compares by value.
 */
package com.alnedex.afinally.Model

data class UserLife(
    val success :String,
    val message :String
)
