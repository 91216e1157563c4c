// Replacement for Realm: the objects a query found, as a list (see Realm.kt).
package io.realm

class RealmResults<E : RealmObject> internal constructor(
        private val store: Realm.Store, private val clazz: Class<E>, internal val items: MutableList<E>) : AbstractList<E>() {

    override val size: Int
        get() = items.size

    override fun get(index: Int): E = items[index]

    /** The results are complete when returned, so there is nothing left to load. */
    fun load(): Boolean = true

    /** Removes these objects from the store; the file is written by the next commitTransaction. */
    fun deleteAllFromRealm(): Boolean {
        synchronized(store) { store.list(clazz).removeAll { obj -> items.any { it === obj } } }
        val deleted = items.isNotEmpty()
        items.clear()
        return deleted
    }
}
