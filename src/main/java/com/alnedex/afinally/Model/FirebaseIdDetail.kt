/*
 * Holds a success value and a message, both non-null strings.
 */
package com.alnedex.afinally.Model

data class FirebaseIdDetail(val success: String,
                         val message: String)
