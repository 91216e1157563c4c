/*
 * One gallery image: success and message strings, an id and ImagePath.
 */
package com.alnedex.afinally.Model

data class UserGallery(val success: String,val message: String,val id: String,val ImagePath : String)
