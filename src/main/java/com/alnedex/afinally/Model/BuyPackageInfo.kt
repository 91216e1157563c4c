/*
 * Plain data holder for an icon, title, description, background and tint integers.
 */
package com.alnedex.afinally.Model

data class BuyPackageInfo(
    var icon: Int,
    var title: String,
    var description: String,
    var background: Int,
    var tintColor: Int
)
