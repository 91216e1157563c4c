// Replacement for Realm (the native object store): a small store of RealmObject subclasses kept as
// JSON in the app's files dir ("default.realm"). All instances over one file share one in-process
// store, so what one screen writes another reads; commitTransaction writes the file, and the
// store is read back from it after a restart.
package io.realm

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.util.concurrent.locks.ReentrantLock

class Realm private constructor(private val store: Store) {

    private var closed = false

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> {
        check(!closed) { "This Realm instance is closed" }
        return RealmQuery(store, clazz)
    }

    /** Ends this instance; the store stays for the other instances. */
    fun close() {
        closed = true
    }

    fun beginTransaction() {
        store.lock.lock()
    }

    fun commitTransaction() {
        try {
            store.save()
        } finally {
            store.lock.unlock()
        }
    }

    /** Adds a new object of the class to the store and returns it; its fields are set by the caller. */
    fun <E : RealmObject> createObject(clazz: Class<E>): E {
        val constructor = clazz.getDeclaredConstructor()
        constructor.isAccessible = true
        val obj = constructor.newInstance()
        synchronized(store) { store.list(clazz).add(obj) }
        return obj
    }

    internal class Store(private val file: File) {
        val lock = ReentrantLock()
        private val objects = LinkedHashMap<Class<*>, MutableList<RealmObject>>()

        init {
            if (file.exists()) {
                val json = gson.fromJson(file.readText(), JsonObject::class.java)
                for ((className, items) in json.entrySet()) {
                    val clazz = Class.forName(className, true, Realm::class.java.classLoader)
                    items.asJsonArray.mapTo(list(clazz)) { gson.fromJson(it, clazz) as RealmObject }
                }
            }
        }

        fun list(clazz: Class<*>): MutableList<RealmObject> = objects.getOrPut(clazz) { ArrayList() }

        @Synchronized
        fun save() {
            val json = JsonObject()
            for ((clazz, items) in objects) {
                val array = JsonArray()
                items.forEach { array.add(gson.toJsonTree(it)) }
                json.add(clazz.name, array)
            }
            val tmp = File(file.path + ".tmp")
            tmp.writeText(gson.toJson(json))
            tmp.renameTo(file)
        }
    }

    companion object {
        private val gson = Gson()
        private val stores = HashMap<String, Store>()
        private var filesDir: File? = null

        /** Remembers the app's files dir; a null context is refused. */
        @JvmStatic
        fun init(context: Context?) {
            requireNotNull(context) { "Realm.init needs a context" }
            filesDir = context.applicationContext.filesDir
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            val dir = filesDir ?: throw IllegalStateException("Call Realm.init(context) first")
            val file = File(dir, "default.realm")
            synchronized(stores) {
                return Realm(stores.getOrPut(file.absolutePath) { Store(file) })
            }
        }
    }
}
