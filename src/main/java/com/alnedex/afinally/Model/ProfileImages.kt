/*
 * Pairs an image string with its id, and both fields stay mutable.
 */
package com.alnedex.afinally.Model

data class ProfileImages(var id: String, var image: String)
