/*
 * A singleton that implements RecordsDao and forwards each DAO call to the DAO from
 * AppDatabase.getInstance(App.context). Insert, bulk insert and lookup by date pass dates through
 * toSeconds, so stored and queried dates share one form; update and delete forward the record as
 * given.
 */
package co.melrenex.pinkbird.room

import android.arch.lifecycle.LiveData
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.copyFrom
import co.melrenex.pinkbird.util.toSeconds

object RecordsRepository : RecordsDao {

    /**
     * Looks up by date, then inserts t when nothing matches, or else updates the stored row after
     * copyFrom combines it with t.
     */
    fun insertOrUpdate(t: UserRecord) {
        val r = get(t.date)
        if (r == null) {
            insert(t)
        }
        if (r != null) {
            update(r.copyFrom(t))
        }
    }

    override fun insert(t: UserRecord) {
        val dao = AppDatabase.getInstance(App.context).recordsDao()
        // Rewrites the caller's object in place, so t.date reads differently after the call;
        // insertList does the same for each element of its list.
        t.date = t.date.toSeconds()
        dao.insert(t)
    }

    override fun update(t: UserRecord) {
        AppDatabase.getInstance(App.context).recordsDao().update(t)
    }

    override fun delete(t: UserRecord) {
        AppDatabase.getInstance(App.context).recordsDao().delete(t)
    }

    override fun get(): List<UserRecord> {
        return AppDatabase.getInstance(App.context).recordsDao().get()
    }

    override fun getLiveData(): LiveData<List<UserRecord>> {
        return AppDatabase.getInstance(App.context).recordsDao().getLiveData()
    }

    override fun get(recordDate: Long): UserRecord? {
        return AppDatabase.getInstance(App.context).recordsDao().get(recordDate.toSeconds())
    }

    override fun insertList(t: List<UserRecord>) {
        val dao = AppDatabase.getInstance(App.context).recordsDao()
        for (record in t) {
            record.date = record.date.toSeconds()
        }
        dao.insertList(t)
    }

    override fun deleteAll() {
        AppDatabase.getInstance(App.context).recordsDao().deleteAll()
    }

    override fun getRecordsCount(): Int {
        return AppDatabase.getInstance(App.context).recordsDao().getRecordsCount()
    }
}
