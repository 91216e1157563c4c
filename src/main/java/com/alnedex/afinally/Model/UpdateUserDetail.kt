/*
 * Result of a user update: a success string plus a message.
 */
package com.alnedex.afinally.Model

data class UpdateUserDetail(val success: String,val message: String)
