/*
 * A singleton implementing RemindsDao that forwards each DAO call to the instance from
 * AppDatabase.getInstance(App.context), converting no values, unlike the date handling in
 * RecordsRepository. insertOrUpdate adds a lookup by uid on top of these calls.
 */
package co.melrenex.pinkbird.room

import android.arch.lifecycle.LiveData
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.local.model.copyRemind

object RemindsRepository : RemindsDao {
    /**
     * Inserts t when no row has its uid, otherwise updates the stored row after copyRemind
     * combines it with t; r is a val, so exactly one branch runs.
     */
    fun insertOrUpdate(t: UserRemind) {
        val r = get(t.uid)
        if (r == null) {
            insert(t)
        }
        if (r != null) {
            update(r.copyRemind(t))
        }
    }

    override fun insert(t: UserRemind) {
        AppDatabase.getInstance(App.context).remindsDao().insert(t)
    }

    override fun update(t: UserRemind) {
        AppDatabase.getInstance(App.context).remindsDao().update(t)
    }

    override fun delete(t: UserRemind) {
        AppDatabase.getInstance(App.context).remindsDao().delete(t)
    }

    override fun get(): List<UserRemind> {
        return AppDatabase.getInstance(App.context).remindsDao().get()
    }

    override fun getLiveData(): LiveData<List<UserRemind>> {
        return AppDatabase.getInstance(App.context).remindsDao().getLiveData()
    }

    override fun get(remindId: Int): UserRemind? {
        return AppDatabase.getInstance(App.context).remindsDao().get(remindId)
    }

    override fun insertList(t: List<UserRemind>) {
        AppDatabase.getInstance(App.context).remindsDao().insertList(t)
    }

    override fun deleteAll() {
        AppDatabase.getInstance(App.context).remindsDao().deleteAll()
    }
}
