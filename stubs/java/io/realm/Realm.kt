/*
 * Stand-in for the Realm database (io.realm), whose native library does not load outside an
 * Android device. It keeps the rows in memory, one store per database file, with only the members
 * that the app calls: transactions, inserts, queries by field, sorting and live results that tell
 * their change listeners on the main looper.
 */
package io.realm

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.Closeable
import java.io.File

class Realm private constructor(private val store: Store) : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(store, clazz)

    fun insert(model: RealmModel) {
        synchronized(store) { store.rows(model.javaClass).add(model) }
    }

    fun beginTransaction() {}

    fun commitTransaction() = store.changed()

    /** Runs the transaction at once; the results' listeners hear of it on the main looper. */
    fun executeTransactionAsync(transaction: Transaction) {
        synchronized(store) { transaction.execute(this) }
        store.changed()
    }

    override fun close() {}

    internal class Store {
        private val tables = HashMap<Class<*>, MutableList<RealmModel>>()
        val liveResults = mutableListOf<RealmResults<*>>()

        fun rows(clazz: Class<*>): MutableList<RealmModel> = tables.getOrPut(clazz) { mutableListOf() }

        fun remove(model: RealmModel): Boolean = synchronized(this) { rows(model.javaClass).removeAll { it === model } }

        fun changed() {
            val results = synchronized(this) { liveResults.toList() }
            Handler(Looper.getMainLooper()).post { results.forEach { it.notifyIfChanged() } }
        }
    }

    companion object {
        private var context: Context? = null
        private var defaultConfiguration: RealmConfiguration? = null
        internal val stores = HashMap<String, Store>()

        @JvmStatic
        fun init(context: Context) {
            this.context = context.applicationContext ?: context
            defaultConfiguration = RealmConfiguration.Builder().build()
        }

        internal fun defaultPath(): String =
            File(checkNotNull(context) { "Call Realm.init(Context) first" }.filesDir, "default.realm").path

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            val configuration = checkNotNull(defaultConfiguration) { "Call Realm.init(Context) first" }
            return Realm(synchronized(stores) { stores.getOrPut(configuration.path) { Store() } })
        }
    }
}
