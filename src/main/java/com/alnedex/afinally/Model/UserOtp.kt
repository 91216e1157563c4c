/*
 * Immutable holder of success and message strings, both required and non-null at construction.
 */
package com.alnedex.afinally.Model

data class UserOtp(
    val success :String,
    val message :String
)
