/*
 * Immutable holder of success and message strings; success stays text, not a Boolean.
 */
package com.alnedex.afinally.Model

data class UserLocationDetail(
    val success :String,
    val message :String
)
