/*
 * Room DAO for the changes table. It offers an observable read and a one-shot read of all rows, a
 * clear-all and a bulk insert, and inherits single-row insert, update and delete from IBaseDao.
 */
package co.melrenex.pinkbird.room

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import co.melrenex.pinkbird.local.model.ChangeRecord

@Dao
interface ChangesDao : IBaseDao<ChangeRecord> {

    @Query("SELECT * FROM changes")
    fun getLiveData(): LiveData<List<ChangeRecord>>

    /**
     * Runs synchronously on the caller's thread, unlike getLiveData, which Room re-queries when
     * the table changes.
     */
    @Query("SELECT * FROM changes")
    fun get(): List<ChangeRecord>

    @Query("DELETE FROM changes")
    fun deleteAll()

    /**
     * A row whose primary key already exists is replaced rather than causing an error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(list: List<ChangeRecord>?)
}
