/*
 * Upgrades the schema from version 1 to version 2. It adds three non-null columns to record, then
 * rewrites the coded values of mood, state, sex and mf to new codes. Symptom and edit-visibility
 * data are handed to DBMigrateHelper, and exceptions from those two calls are printed and
 * swallowed so the remaining statements still run.
 */
package co.melrenex.pinkbird.room

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

class MigrationV1ToV2 : Migration(RoomMeta.DATA_BASE_VERSION1, RoomMeta.DATA_BASE_VERSION2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // SQLite needs a default to add a NOT NULL column, and existing rows receive 0 or ''.
        db.execSQL("ALTER TABLE `record` ADD `temp` REAL NOT NULL DEFAULT 0;")
        db.execSQL("ALTER TABLE `record` ADD `weight` REAL NOT NULL DEFAULT 0;")
        db.execSQL("ALTER TABLE `record` ADD `note` TEXT NOT NULL DEFAULT '';")

        // migrate mood
        db.execSQL("UPDATE record SET mood = 32 WHERE mood = 16;")
        // Each statement matches an exact value, so 16 becomes 32 but a combined value such as 3
        // is left unchanged. No new value in a group equals an old value in that group, so the
        // statement order never remaps a row twice.
        db.execSQL("UPDATE record SET mood = 64 WHERE mood = 8;")
        db.execSQL("UPDATE record SET mood = 128 WHERE mood = 4;")
        db.execSQL("UPDATE record SET mood = 256 WHERE mood = 2;")
        db.execSQL("UPDATE record SET mood = 512 WHERE mood = 1;")

        // migrate state
        db.execSQL("UPDATE record SET state = 11 WHERE state = 1;")
        // State codes 1, 2 and 3 move to 11, 12 and 13.
        db.execSQL("UPDATE record SET state = 12 WHERE state = 2;")
        db.execSQL("UPDATE record SET state = 13 WHERE state = 3;")

        // A failure here does not stop the migration, and the sex and mf remaps below still run.
        try {
            DBMigrateHelper.migrateSymptom(db)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // migrate sex
        db.execSQL("UPDATE record SET sex = 8 WHERE sex = 4;")
        // Codes are not kept in order: 1 becomes 32 while 2 becomes 16.
        db.execSQL("UPDATE record SET sex = 32 WHERE sex = 1;")
        db.execSQL("UPDATE record SET sex = 16 WHERE sex = 2;")

        // migrate MengFeng
        db.execSQL("UPDATE record SET mf = 16 WHERE mf = 8;")
        // mf codes reverse their bit order: 8 becomes 16 and 1 becomes 128.
        db.execSQL("UPDATE record SET mf = 32 WHERE mf = 4;")
        db.execSQL("UPDATE record SET mf = 64 WHERE mf = 2;")
        db.execSQL("UPDATE record SET mf = 128 WHERE mf = 1;")

        // Errors here are printed and ignored as well.
        try {
            DBMigrateHelper.migrateEditItemVisibility(db)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
