/*
 * Pairs an image id with its img string for a profile's Images list.
 */
package com.alnedex.afinally.Model

data class UserProfileImage(
        var id:String,
        var img:String
) {
}
