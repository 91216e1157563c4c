/*
 * A state entry with a string id and a name.
 */
package com.alnedex.afinally.Model

data class States(val id: String, val fname : String)
