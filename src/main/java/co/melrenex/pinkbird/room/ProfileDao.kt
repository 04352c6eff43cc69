/*
 * DAO for the profile table, which reads only the first row returned, either as LiveData or
 * directly; writes come from IBaseDao.
 */
package co.melrenex.pinkbird.room

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query
import co.melrenex.pinkbird.local.model.UserProfile

@Dao
interface ProfileDao : IBaseDao<UserProfile> {

    /**
     * The LiveData value is null while the table has no rows.
     */
    @Query("SELECT * FROM profile LIMIT 1")
    fun getLiveData(): LiveData<UserProfile?>

    @Query("SELECT * FROM profile LIMIT 1")
    fun get(): UserProfile
}
