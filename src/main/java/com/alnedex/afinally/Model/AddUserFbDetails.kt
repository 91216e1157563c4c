/*
 * Holds the same five string fields as AddUserDetails, declared separately.
 */
package com.alnedex.afinally.Model

data class AddUserFbDetails(
        val success: String,
        val userId: String,
        val is_user_new: String,
        val message: String,
        val registration_step: String
)
