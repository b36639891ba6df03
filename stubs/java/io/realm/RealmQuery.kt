/*
 * Stand-in for io.realm.RealmQuery and RealmResults: a query over the rows of one class in the
 * in-memory store, filtered by field values and sorted by a field. Results are live: they read the
 * store on every access and tell their listeners when a transaction changed what they hold.
 */
package io.realm

class RealmQuery<E : RealmModel> internal constructor(
    private val store: Realm.Store,
    private val clazz: Class<E>,
    private val filters: List<Pair<String, Any?>> = listOf(),
    private val order: Pair<String, Sort>? = null
) {
    fun equalTo(field: String, value: String?): RealmQuery<E> = filtered(field, value)

    fun equalTo(field: String, value: Int?): RealmQuery<E> = filtered(field, value)

    private fun filtered(field: String, value: Any?) = RealmQuery(store, clazz, filters + (field to value), order)

    fun sort(field: String, sortOrder: Sort = Sort.ASCENDING): RealmQuery<E> =
        RealmQuery(store, clazz, filters, field to sortOrder)

    fun findAll(): RealmResults<E> = RealmResults(this).also { synchronized(store) { store.liveResults.add(it) } }

    fun findFirst(): E? = evaluate().firstOrNull()

    internal fun evaluate(): List<E> {
        val rows = synchronized(store) {
            store.rows(clazz).map { clazz.cast(it) }.filter { row -> filters.all { (field, value) -> valueOf(row, field) == value } }
        }
        val (field, sortOrder) = order ?: return rows
        val sorted = rows.sortedWith(compareBy { valueOf(it, field) as Comparable<Any>? })
        return if (sortOrder == Sort.ASCENDING) sorted else sorted.asReversed()
    }

    private fun valueOf(row: Any, field: String): Any? {
        var type: Class<*>? = row.javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == field }?.let { it.isAccessible = true; return it.get(row) }
            type = type.superclass
        }
        // An unknown field fails only when the query runs, not at equalTo or sort as in Realm.
        throw IllegalArgumentException("Invalid field name: '$field'")
    }
}

class RealmResults<E : RealmModel> internal constructor(private val query: RealmQuery<E>) : AbstractList<E>() {

    private val listeners = mutableListOf<RealmChangeListener<RealmResults<E>>>()
    private var seen: List<E> = query.evaluate()

    override val size: Int get() = query.evaluate().size

    override fun get(index: Int): E = query.evaluate()[index]

    fun sort(field: String, sortOrder: Sort = Sort.ASCENDING): RealmResults<E> = query.sort(field, sortOrder).findAll()

    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        listeners.add(listener)
    }

    fun removeAllChangeListeners() = listeners.clear()

    internal fun notifyIfChanged() {
        val now = query.evaluate()
        // Listeners hear only of a change in which rows are held, by identity and order; Realm
        // also notifies when a held row's field changes.
        if (now.size == seen.size && now.indices.all { now[it] === seen[it] }) return
        seen = now
        listeners.toList().forEach { it.onChange(this) }
    }
}
