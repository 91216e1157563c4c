/*
 * One selectable quiz option: an id, a name, and a selection flag that starts false.
 */
package com.alnedex.afinally.Model

data class QuizInterestIn(val id: Int, val fname : String,var isSelected: Boolean = false)
