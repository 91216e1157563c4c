/*
 * Response with only a success flag and message, both strings.
 */
package com.alnedex.afinally.Model

data class AddUserName(
        val success: String,
        val message: String
)
