// Stand-in for the com.google.firebase messaging client: remembers the topics subscribed to (no
// messages are delivered).
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {

    private val subscribed = LinkedHashSet<String>()
    val topics: Set<String>
        get() = subscribed

    fun subscribeToTopic(topic: String) {
        subscribed.add(topic)
    }

    fun unsubscribeFromTopic(topic: String) {
        subscribed.remove(topic)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
