/*
 * Stand-in for io.realm: the marker of the classes kept by the Realm stand-in, the listener of its
 * live results and the sort order of its queries.
 */
package io.realm

interface RealmModel

fun interface RealmChangeListener<T> {
    fun onChange(t: T)
}

enum class Sort { ASCENDING, DESCENDING }
