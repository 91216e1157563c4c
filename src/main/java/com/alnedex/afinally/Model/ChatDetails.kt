/*
 * Plain string-only data holder for one chat entry: id, name, last message, its time and profile
 * image.
 */
package com.alnedex.afinally.Model

data class ChatDetails(
    var id: String,
    var name: String,
    var LastMessage: String,
    var LastMessageTime: String,
    var profileImage: String
)
