/*
 * Room queries for the record table: all rows as LiveData or as a list, one row by date, a bulk
 * insert, a clear-all and a row count.
 */
package co.melrenex.pinkbird.room

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import co.melrenex.pinkbird.local.model.UserRecord

@Dao
interface RecordsDao : IBaseDao<UserRecord> {
    @Query("SELECT * FROM " + RoomMeta.TABLE_RECORDS)
    fun getLiveData(): LiveData<List<UserRecord>>

    @Query("SELECT * FROM " + RoomMeta.TABLE_RECORDS)
    fun get(): List<UserRecord>

    /**
     * Matches the stored date exactly and yields null when no row has it, so callers must pass the
     * same converted form that was used on insert.
     */
    @Query("SELECT * FROM " + RoomMeta.TABLE_RECORDS + " WHERE " + RoomMeta.COLUMN_DATE + " = :recordDate")
    operator fun get(recordDate: Long): UserRecord?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(entity: List<UserRecord>)

    @Query("DELETE FROM " + RoomMeta.TABLE_RECORDS)
    fun deleteAll()

    @Query("SELECT COUNT(*) FROM " + RoomMeta.TABLE_RECORDS)
    fun getRecordsCount(): Int
}
