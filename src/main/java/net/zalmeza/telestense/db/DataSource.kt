/*
 * Stores recently played main-screen entries and songs in the default Realm. The insert methods
 * use asynchronous transactions, so they finish after returning. deleteSongOnair blocks on the
 * calling thread instead. Songs are matched by trackId.
 */
package net.zalmeza.telestense.db

import io.realm.Realm
import io.realm.kotlin.deleteFromRealm
import io.realm.kotlin.where

import net.zalmeza.telestense.model.MainScreen
import net.zalmeza.telestense.model.SongOnair

class DataSource {

    fun updateRecentlyPlayed(mainScreen: MainScreen) {
        // Removing any row with the same id first keeps one row per id, so replaying an entry
        // moves it to the newest position.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync { realm ->
                realm.where<MainScreen>().equalTo("id", mainScreen.id).findFirst()?.deleteFromRealm()
                // Once 10 entries are stored, drop the oldest before inserting
                val recentlyPlayed = realm.where<MainScreen>().findAll()
                // The count is taken after the duplicate is removed, so replaying a stored entry
                // when 10 are kept drops nothing else.
                if (recentlyPlayed.size == 10)
                    realm.where<MainScreen>().sort("date").findFirst()?.deleteFromRealm()
                realm.insert(mainScreen)
            }
        }
    }

    fun isSongOnairExists(songOnair: SongOnair) = Realm.getDefaultInstance().use { realm ->
        realm.where<SongOnair>().equalTo("trackId", songOnair.trackId).findFirst() != null
    }

    fun addSongOnair(songOnair: SongOnair) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync {
                // Deleting before inserting makes this an upsert by trackId, so adding the same
                // song twice leaves one row.
                it.where<SongOnair>().equalTo("trackId", songOnair.trackId).findFirst()
                    ?.deleteFromRealm()
                it.insert(songOnair)
            }
        }
    }

    fun deleteSongOnair(songOnair: SongOnair) {
        Realm.getDefaultInstance().apply {
            beginTransaction()
            where<SongOnair>().equalTo("trackId", songOnair.trackId).findFirst()?.deleteFromRealm()
            commitTransaction()
            close()
        }
    }
}
