/*
 * One interest entry; isSelected starts false unless passed explicitly.
 */
package com.alnedex.afinally.Model

data class DatingInterestDetail(
    var id: String,
    var name: String,
    var icon: String,
    var isSelected: Boolean = false
)
