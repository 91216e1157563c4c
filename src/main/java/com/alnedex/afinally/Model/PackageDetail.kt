/*
 * Immutable record of one package: name, description, price and discount kept as strings, and an
 * integer id.
 */
package com.alnedex.afinally.Model

data class PackageDetail(val success: String,
                         val packageName: String,
                         val packageDesciption: String,
                         val price: String,
                         val discount: String,
                         val packageId: Int)
