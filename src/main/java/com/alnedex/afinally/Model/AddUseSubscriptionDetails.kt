/*
 * Subscription response: success flag, payment id and message, all strings.
 */
package com.alnedex.afinally.Model

data class AddUseSubscriptionDetails(
        val success: String,
        val paymentId: String,
        val message: String
)
