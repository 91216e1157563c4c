/*
 * Registration response with success flag, user id, new-user flag, step, message.
 */
package com.alnedex.afinally.Model

data class AddUserDetails(
        val success: String,
        val userId: String,
        val is_user_new: String,
        val message: String,
        val registration_step: String
)
