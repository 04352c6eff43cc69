package co.melrenex.pinkbird.room

import android.arch.lifecycle.LiveData
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.util.log

/**
 * Each call goes through the shared AppDatabase singleton built from the application context.
 */
object ProfileRepository : ProfileDao {
    override fun update(entity: UserProfile) {
        AppDatabase.getInstance(App.context).profileDao().update(entity)
    }

    override fun get(): UserProfile {
        return AppDatabase.getInstance(App.context).profileDao().get()
    }

    override fun insert(entity: UserProfile) {
        AppDatabase.getInstance(App.context).profileDao().insert(entity)
        // The log text ends with "stack:" but appends no stack.
        this.log("insert profile: ${entity.loc}, ${entity.lop} stack: ")
    }

    override fun delete(entity: UserProfile) {
        AppDatabase.getInstance(App.context).profileDao().delete(entity)
    }

    override fun getLiveData(): LiveData<UserProfile?> {
        return AppDatabase.getInstance(App.context).profileDao().getLiveData()
    }
}
