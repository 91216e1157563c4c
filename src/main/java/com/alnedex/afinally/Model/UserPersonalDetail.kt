/*
 * Immutable holder of success and message strings; copy() gives changed instances.
 */
package com.alnedex.afinally.Model

data class UserPersonalDetail(
    val success :String,
    val message :String
)
