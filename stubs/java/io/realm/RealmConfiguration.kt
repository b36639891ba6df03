/*
 * Stand-in for io.realm.RealmConfiguration: names the in-memory store of the Realm stand-in by
 * the path of the database file in the app's files folder.
 */
package io.realm

class RealmConfiguration private constructor(val path: String) {

    class Builder {
        fun deleteRealmIfMigrationNeeded(): Builder = this

        fun build(): RealmConfiguration = RealmConfiguration(Realm.defaultPath())
    }
}
