/*
 * Immutable payment-hash result with an integer status and string error and response codes.
 */
package com.alnedex.afinally.Model

data class PayUMoneyHash(val payment_hash: String,
                         val status: Int,
                         val errorCode: String,
                         val responseCode: String,
                         val hashtest: String)
