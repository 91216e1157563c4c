/*
 * Response holding a success flag string and a message.
 */
package com.alnedex.afinally.Model

data class AboutDetail(
        val success: String,
        val message: String
)
