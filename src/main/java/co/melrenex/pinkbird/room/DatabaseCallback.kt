/*
 * Room callback, registered in AppDatabase's builder, that hands the raw database to
 * DBMigrateHelper.checkToMigrateOldDB on each open.
 */
package co.melrenex.pinkbird.room

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.RoomDatabase

class DatabaseCallback :  RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
    }
    override fun onOpen(db: SupportSQLiteDatabase) {
        super.onOpen(db)
        // onOpen fires on every open, including right after onCreate for a new file, so this check
        // runs each time the database is opened.
        DBMigrateHelper.checkToMigrateOldDB(db)
    }
}
