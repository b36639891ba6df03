/*
 * Exercises DataSource on a Realm set up on the Robolectric application before each test. One test
 * adds, checks and deletes saved songs. The other checks that the recently-played rows stay
 * bounded and keep one row per id.
 */
package net.zalmeza.telestense.db

import android.os.Looper

import io.realm.Realm
import io.realm.kotlin.where

import java.util.Date

import net.zalmeza.telestense.model.MainScreen
import net.zalmeza.telestense.model.SongOnair

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataSourceTest {
    private val dataSource = DataSource()

    @Before
    fun setupRealm() = Realm.init(RuntimeEnvironment.getApplication())

    @Test
    fun savingASongTwiceKeepsOneAndDeleteRemovesIt() {
        val saved = Realm.getDefaultInstance().where<SongOnair>().findAll()
        var heard = -1
        // The listener records the result size after each change it is given. Changes are only
        // delivered once the main looper is idled, so heard stays -1 until then.
        saved.addChangeListener { heard = it.size }
        dataSource.addSongOnair(SongOnair("7", "Artist", "Song"))
        // The same id is added a second time; the listener then reporting 1 shows this did not
        // create a second row.
        dataSource.addSongOnair(SongOnair("7", "Artist", "Song"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, heard)
        assertTrue(dataSource.isSongOnairExists(SongOnair("7")))

        // Deletion takes a SongOnair carrying only the id. The existence check right after sees
        // the delete at once, but the listener only hears it after the looper is idled.
        dataSource.deleteSongOnair(SongOnair("7"))
        assertFalse(dataSource.isSongOnairExists(SongOnair("7")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, heard)
    }

    @Test
    fun recentlyPlayedKeepsOneRowPerIdAtMostTenNewestFirst() {
        for (id in 1..10) {
            // Dates of 1000 to 10000 ms make id order match age, so id 1 is the oldest row.
            dataSource.updateRecentlyPlayed(MainScreen(id = id).apply { date = Date(id * 1000L) })
        }
        // Adding id 3 again with a newer date moves it to the front instead of adding a row. Id 11
        // then makes eleven ids, and the expected list shows id 1, the oldest, dropped.
        dataSource.updateRecentlyPlayed(MainScreen(id = 3).apply { date = Date(11000L) })
        dataSource.updateRecentlyPlayed(MainScreen(id = 11).apply { date = Date(12000L) })

        // Sorting by date ascending and then reversing gives newest first.
        val newestFirst = Realm.getDefaultInstance().where<MainScreen>().findAll().sort("date").reversed().map { it.id }
        assertEquals(listOf(11, 3, 10, 9, 8, 7, 6, 5, 4, 2), newestFirst)
    }
}
