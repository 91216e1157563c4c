// Replacement for Realm: a query over the objects of one class in the store (see Realm.kt).
package io.realm

class RealmQuery<E : RealmObject> internal constructor(private val store: Realm.Store, private val clazz: Class<E>) {

    private val conditions = ArrayList<Pair<String, Any?>>()

    fun equalTo(fieldName: String, value: Any?): RealmQuery<E> {
        conditions.add(Pair(fieldName, value))
        return this
    }

    /**
     * The results are a copy taken at this call, unlike Realm, where findAll returns live results
     * that later commits to the store update.
     */
    fun findAll(): RealmResults<E> {
        val found = ArrayList<E>()
        synchronized(store) {
            for (obj in store.list(clazz)) {
                if (conditions.all { (field, value) -> valueOf(obj, field) == value }) {
                    found.add(clazz.cast(obj))
                }
            }
        }
        return RealmResults(store, clazz, found)
    }

    /** All matches in ascending order of the field; nulls come first. */
    fun findAllSorted(fieldName: String): RealmResults<E> {
        val results = findAll()
        @Suppress("UNCHECKED_CAST")
        results.items.sortWith(compareBy { valueOf(it, fieldName) as Comparable<Any>? })
        return results
    }

    private fun valueOf(obj: Any, fieldName: String): Any? {
        var c: Class<*>? = obj.javaClass
        while (c != null) {
            try {
                val field = c.getDeclaredField(fieldName)
                field.isAccessible = true
                return field.get(obj)
            } catch (e: NoSuchFieldException) {
                c = c.superclass
            }
        }
        throw IllegalArgumentException("No field '$fieldName' in ${clazz.name}")
    }
}
