/*
 * Stand-in for Realm's Kotlin extensions (io.realm.kotlin) over the in-memory Realm stand-in.
 */
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = this.where(T::class.java)

fun RealmModel.deleteFromRealm() {
    synchronized(Realm.stores) { Realm.stores.values.toList() }.forEach { it.remove(this) }
}
