/*
 * Shared single-row insert, update and delete that Room generates for each DAO extending this
 * interface with its entity type.
 */
package co.melrenex.pinkbird.room

import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Update

interface IBaseDao<T> {
    /**
     * With REPLACE, an existing row with the same primary key is removed and the new one written.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: T)

    /**
     * Rows are matched by primary key, and an entity with no matching row changes nothing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(entity: T)

    @Delete
    fun delete(entity: T)
}
