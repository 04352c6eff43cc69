/*
 * Room queries for the reminder table, named alert: all rows as LiveData or as a list, one row by
 * uid, a bulk insert that replaces rows on key conflict, and a clear-all.
 */
package co.melrenex.pinkbird.room

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import co.melrenex.pinkbird.local.model.UserRemind

@Dao
interface RemindsDao : IBaseDao<UserRemind> {
    @Query("SELECT * FROM " + RoomMeta.TABLE_REMINDS)
    fun getLiveData(): LiveData<List<UserRemind>>

    @Query("SELECT * FROM " + RoomMeta.TABLE_REMINDS)
    fun get(): List<UserRemind>

    /**
     * Yields null when no row has this uid.
     */
    @Query("SELECT * FROM " + RoomMeta.TABLE_REMINDS + " WHERE uid = :remindId")
    operator fun get(remindId: Int): UserRemind?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(entity: List<UserRemind>)

    @Query("DELETE FROM " + RoomMeta.TABLE_REMINDS)
    fun deleteAll()
}
