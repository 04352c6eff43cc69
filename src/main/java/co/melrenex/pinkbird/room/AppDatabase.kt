/*
 * Declares the Room database over the changes, record, reminder and profile tables and builds it
 * once through the SingletonHolder companion from a Context. The builder adds the open callback,
 * the V1-to-V2 and V2-to-V3 migrations, truncate journal mode and main-thread queries. The
 * database exposes one DAO per table. It also installs a custom ModificationTracker on the changes
 * table that watches the alert, profile and record tables.
 */
package co.melrenex.pinkbird.room

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.CustomRoomDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.ModificationTracker
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import co.melrenex.pinkbird.base.SingletonHolder
import co.melrenex.pinkbird.local.model.ChangeRecord
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.UserRemind

@Database(
    entities = [
        ChangeRecord::class,
        UserRecord::class,
        UserRemind::class,
        UserProfile::class
    ],
    version = RoomMeta.DATA_BASE_VERSION
)
abstract class AppDatabase : CustomRoomDatabase() {
    /**
     * The lambda runs on the first getInstance call. allowMainThreadQueries lets the synchronous
     * DAO calls made by ProfileRepository run on the UI thread. Room chains the two migrations by
     * their start and end versions.
     */
    companion object : SingletonHolder<AppDatabase, Context>({ appContext ->
        Room.databaseBuilder<AppDatabase>(
            appContext,
            AppDatabase::class.java,
            "pinkbird-room.db"
        ).addCallback(
            DatabaseCallback()
        ).addMigrations(
            MigrationV1ToV2(),
            MigrationV2ToV3(RoomMeta.DATA_BASE_VERSION2, RoomMeta.DATA_BASE_VERSION3)
        ).setJournalMode(
            // DBMigrateHelper ATTACHes an old install's database on open; with write-ahead logging
            // that reopens the connection and drops the temp table Room's change triggers write to.
            RoomDatabase.JournalMode.TRUNCATE
        ).allowMainThreadQueries().build()
    })

    abstract fun recordsDao(): RecordsDao
    abstract fun remindsDao(): RemindsDao
    abstract fun profileDao(): ProfileDao
    abstract fun changesDao(): ChangesDao

    /**
     * The watched table names here must match the list given to the observer in
     * internalInitInvalidationTracker, so edit both together.
     */
    override fun onCreateCustomInvalidationTracker(): ModificationTracker {
        return ModificationTracker(this, "changes", arrayOf("alert", "profile", "record"))
    }

    /**
     * super runs first so Room's own setup happens, then the custom observer for the same three
     * tables is added.
     */
    override fun internalInitInvalidationTracker(db: SupportSQLiteDatabase) {
        super.internalInitInvalidationTracker(db)
        customInvalidationTracker.addObserver(ModificationTracker.TableModificationObserver(arrayOf("alert", "profile", "record")))
    }
}
