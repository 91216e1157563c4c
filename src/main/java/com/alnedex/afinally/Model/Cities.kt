/*
 * Immutable pair of a string id and the cname string.
 */
package com.alnedex.afinally.Model

data class Cities(

    val id: String,
    val cname: String

)
