/*
 * A success and message pair carrying a mutable selection flag that defaults to false.
 */
package com.alnedex.afinally.Model

data class UserDatingInterest(val success: String,val message: String,var isSelected: Boolean = false)
