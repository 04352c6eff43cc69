/*
 * Moves data from two older SQLite databases into the current Room database, and stores which
 * migrations have finished as bits in one integer preference so that each migration runs only
 * until it succeeds. checkToMigrateOldDB drives the work: it reads the stored bits with
 * hasMigrateSuccess, reports analytics events about history, file existence and readability, and
 * calls migrateDataFromOldMasterDb and then migrateDataFromOldMiscDb. Each migration attaches its
 * old file under an alias (OMA or OMI), does its SQL inside one transaction, and detaches in a
 * finally block. On success appendMigrateFlag ORs that migration's bit into the preference, while
 * a failure leaves the bit clear so the next call tries again.
 */
package co.melrenex.pinkbird.room

import android.arch.persistence.db.SupportSQLiteDatabase
import android.util.Log
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.local.model.RemindTime
import co.melrenex.pinkbird.local.model.formatTimes
import co.melrenex.pinkbird.util.AppUtils
import co.melrenex.pinkbird.util.Prefs
import co.melrenex.pinkbird.util.log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

class DBMigrateHelper {

    companion object {
        private const val MIGRATE_MASTER_DB_BIT = 0x00000002
        /**
         * Bit values ORed into the preference read by readPreviousMigrateResult. Only
         * MIGRATE_MASTER_DB_BIT2 and MIGRATE_MISC_DB_BIT are set or tested by the shown methods.
         */
        const val MIGRATE_MASTER_DB_BIT2 = 0x00000008
        private const val MIGRATE_MISC_DB_BIT = 0x00000004
        private const val OLD_MASTER_DB = ""
        private const val OLD_MISC_DB = "pinkbird"

        private fun debugLog(msgStr: String) {
            Log.d("mirgrate", msgStr)
        }

        /**
         * Runs the master migration first and the misc migration second, each gated by its own
         * bit. The master migration also runs when the old master file is missing or unreadable:
         * it then gets a null path and only normalizes the rows already in record and alert.
         */
        fun checkToMigrateOldDB(db: SupportSQLiteDatabase) {
            // The old master file is looked up in the cache directory, while the misc file is
            // looked up in the app's databases directory further down.
            val filePath = App.context.cacheDir.absolutePath + File.separator + OLD_MASTER_DB
            val masterDbFile = File(filePath)

            AppInitializer.trackEvent(711)

            debugLog("migrateDataFromOldMasterDb start ... $MIGRATE_MASTER_DB_BIT2")
            // The history, existence and readability events are reported here even when the master
            // bit is already set. For the misc database, existence and readability are checked
            // only when its bit is clear.
            var migrateSuccess = hasMigrateSuccess(MIGRATE_MASTER_DB_BIT2)
            recordMigrationHistoryCheckResult(MIGRATE_MASTER_DB_BIT2, migrateSuccess)

            // isFile is false for a missing path and also for a directory, so either case takes
            // the null-path branch.
            val dbExists = masterDbFile.isFile
            recordDbExistStatus(MIGRATE_MASTER_DB_BIT2, dbExists)

            val canRead = masterDbFile.canRead()
            recordDbReadState(MIGRATE_MASTER_DB_BIT2, canRead)

            if (!migrateSuccess) {
                AppInitializer.trackEvent(715)
                if (dbExists && canRead) {
                    if (migrateDataFromOldMasterDb(db, masterDbFile.absolutePath)) {
                        appendMigrateFlag(MIGRATE_MASTER_DB_BIT2)
                        AppInitializer.trackEvent(716)
                    } else {
                        AppInitializer.trackEvent(717)
                    }
                    // This is set whether the attached migration succeeded or failed, but only
                    // when the old file was present and readable.
                    App.oldDatabaseFound = true
                } else {
                    // A null path means shouldAttach is false, so nothing from OMA is read and
                    // only the current tables are rewritten.
                    if (migrateDataFromOldMasterDb(db, null)) {
                        appendMigrateFlag(MIGRATE_MASTER_DB_BIT2)
                        AppInitializer.trackEvent(716)
                    } else {
                        AppInitializer.trackEvent(717)
                    }
                }
            }

            val miscDbPath = App.context.getDatabasePath(OLD_MISC_DB + ".db").absolutePath
            val miscDbFile = File(miscDbPath)

            debugLog("migrateDataFromOldMiscDb start ... $MIGRATE_MISC_DB_BIT")
            AppInitializer.trackEvent(712)
            migrateSuccess = hasMigrateSuccess(MIGRATE_MISC_DB_BIT)
            recordMigrationHistoryCheckResult(MIGRATE_MISC_DB_BIT, migrateSuccess)

            if (!migrateSuccess) {
                // Unlike the master branch, a missing or unreadable misc file skips the migration
                // entirely and leaves its bit clear, so it is checked again on the next call.
                val dbExists2 = miscDbFile.exists()
                recordDbExistStatus(MIGRATE_MISC_DB_BIT, dbExists2)
                if (dbExists2) {
                    val canRead2 = miscDbFile.canRead()
                    recordDbReadState(MIGRATE_MISC_DB_BIT, canRead2)
                    if (canRead2) {
                        AppInitializer.trackEvent(718)
                        if (migrateDataFromOldMiscDb(db, miscDbFile.absolutePath)) {
                            appendMigrateFlag(MIGRATE_MISC_DB_BIT)
                            AppInitializer.trackEvent(719)
                        } else {
                            AppInitializer.trackEvent(720)
                        }

                    }
                }
            }

        }

        /**
         * The event reported depends on which database the bit names, and it fires only when that
         * migration is already recorded as done.
         */
        private fun recordMigrationHistoryCheckResult(index: Int, checkResult: Boolean) {
            debugLog("recordMigrationHistoryCheckResult: $index, $checkResult")
            if (index == MIGRATE_MASTER_DB_BIT2) {
                if (checkResult) {
                    AppInitializer.trackEvent(713)
                }
            } else if (index == MIGRATE_MISC_DB_BIT) {
                if (checkResult) {
                    AppInitializer.trackEvent(714)
                }
            }
        }

        /**
         * This reports the same per-database event as the history check, but for a missing file,
         * so the three conditions share one event number per database.
         */
        private fun recordDbExistStatus(index: Int, checkResult: Boolean) {
            if (index == MIGRATE_MASTER_DB_BIT2) {
                if (!checkResult) {
                    AppInitializer.trackEvent(713)
                }
            } else if (index == MIGRATE_MISC_DB_BIT) {
                if (!checkResult) {
                    AppInitializer.trackEvent(714)
                }
            }
        }

        private fun recordDbReadState(index: Int, canRead: Boolean) {
            if (index == MIGRATE_MASTER_DB_BIT2) {
                if (!canRead) {
                    AppInitializer.trackEvent(713)
                }
            } else if (index == MIGRATE_MISC_DB_BIT) {
                if (!canRead) {
                    AppInitializer.trackEvent(714)
                }
            }
        }

        /**
         * A value containing '[' is treated as a JSON array of RemindTime, parsed with Gson and
         * passed to formatTimes. Any other value is returned as is. Malformed JSON makes Gson
         * throw, which the caller catches.
         */
        fun getRemindValidTimeStr(origin: String) : String {
            if (origin.contains('[')) {
                val remindTimes: List<RemindTime> = Gson().fromJson(origin, object : TypeToken<ArrayList<RemindTime>>() {

                }.type)

                return formatTimes(remindTimes)
            }
            return origin
        }

        fun hasMigrateSuccess(flag: Int): Boolean {
            val prevMigrateResult = readPreviousMigrateResult()
            debugLog("hasMigrateSuccess prev migrateResult: ${prevMigrateResult}")
            // Kotlin's infix and binds tighter than !=, so this is (stored and flag) != 0. For
            // example, stored 0x2 with flag 0x8 gives 0, which means not yet migrated.
            return prevMigrateResult and flag != 0
        }

        /**
         * Merges menstrual records and reminders from the attached old database and from the
         * current record and alert tables through temporary tables, then writes them back. Any
         * exception rolls the whole transaction back and returns false.
         */
        private fun migrateDataFromOldMasterDb(database: SupportSQLiteDatabase, dbPath: String?): Boolean {
            var success = true
            val shouldAttach = !dbPath.isNullOrBlank()
            var attached = false
            try {
                if (shouldAttach) {
                    database.execSQL("ATTACH DATABASE '$dbPath" + "")
                    attached = true
                }
                // SQLite rejects ATTACH inside an open transaction, so the attach above has to
                // come before this call.
                database.beginTransaction()

                val tempMenstrualTable = "temp_raw_records"
                // No key on date: a day may come in twice (in milliseconds and in seconds, or from
                // both databases), and the GROUP BY below merges those rows.
                database.execSQL("CREATE TABLE IF NOT EXISTS " +
                        "`$tempMenstrualTable` (" +
                        "`date` INTEGER NOT NULL, " +
                        "`state` INTEGER, " +
                        "`mf` INTEGER, " +
                        "`mood` INTEGER, " +
                        "`symptom` INTEGER, " +
                        "`sex` INTEGER, " +
                        "`drug` INTEGER, " +
                        "`temp` REAL, " +
                        "`weight` REAL, " +
                        "`note` TEXT, " +
                        "`timestamp` INTEGER)")

                // copy data from source db to temporary table.
                if (shouldAttach) {
                    // Old rows have no temp, weight or note columns, so those stay NULL here until
                    // the default-filling updates below.
                    database.execSQL("INSERT INTO $tempMenstrualTable (date, state, mf, mood, symptom, sex," +
                            " drug, timestamp) SELECT " +
                            " date, state, menses_flow, mood, symptom, sex, drug, timestamp " +
                            "FROM OMA.MENSES;")
                }

                // The current table's rows are copied too, so that they go through the same
                // conversions and the GROUP BY merge as the old rows.
                database.execSQL("INSERT INTO $tempMenstrualTable (date, state, mf, mood, symptom, sex," +
                        " drug, temp, weight, note, timestamp) SELECT " +
                        " date, state, mf, mood, symptom, sex, drug, temp, weight, note, timestamp " +
                        "FROM record;")

                // clear the record table after copying it into the temporary table.
                database.execSQL("DELETE FROM record;")

                // convert from 13-digit timestamp (ms) to 10-digit timestamp (seconds)
                database.execSQL("UPDATE $tempMenstrualTable SET date = (date/1000) WHERE length(date) = 13;")
                // Millisecond values have 13 digits, and integer division turns them into seconds.
                // For example, 1234567890123 becomes 1234567890, while values that are already 10
                // digits are left alone.
                database.execSQL("UPDATE $tempMenstrualTable SET timestamp = " +
                        "(timestamp/1000) WHERE length(timestamp) = 13;")

                // replace `null` values with default values
                database.execSQL("UPDATE $tempMenstrualTable SET state = 0 WHERE state IS NULL;")
                // Filling NULLs with 0 or an empty string makes the merged rows carry concrete
                // values instead of NULL.
                database.execSQL("UPDATE $tempMenstrualTable SET mf = 0 WHERE mf IS NULL;")
                database.execSQL("UPDATE $tempMenstrualTable SET mood = 0 WHERE mood IS NULL;")
                database.execSQL("UPDATE $tempMenstrualTable SET symptom = 0 WHERE symptom IS NULL;")
                database.execSQL("UPDATE $tempMenstrualTable SET sex = 0 WHERE sex IS NULL;")
                database.execSQL("UPDATE $tempMenstrualTable SET drug = 0 WHERE drug IS NULL;")
                database.execSQL("UPDATE $tempMenstrualTable SET timestamp = 0 WHERE timestamp IS NULL;")
                // reset weight: from nullable -> 0
                database.execSQL("UPDATE $tempMenstrualTable SET weight = 0 WHERE weight IS NULL;")
                // reset temp: from nullable -> 0
                database.execSQL("UPDATE $tempMenstrualTable SET temp = 0 WHERE temp IS NULL;")
                // reset note: from nullable -> ""
                database.execSQL("UPDATE $tempMenstrualTable SET note = '' WHERE note IS NULL;")

                // mood: 16 -> 32, 8 -> 64, 4 -> 128, 2 -> 256, 1 -> 512
                database.execSQL("UPDATE $tempMenstrualTable SET mood = 32 WHERE mood = 16;")
                // None of the target values 32 to 512 is also a source value in this chain, so no
                // row is remapped twice whatever the order of these updates.
                database.execSQL("UPDATE $tempMenstrualTable SET mood = 64 WHERE mood = 8;")
                database.execSQL("UPDATE $tempMenstrualTable SET mood = 128 WHERE mood = 4;")
                database.execSQL("UPDATE $tempMenstrualTable SET mood = 256 WHERE mood = 2;")
                database.execSQL("UPDATE $tempMenstrualTable SET mood = 512 WHERE mood = 1;")

                // state: from 1,2,3 -> 11,12,13
                database.execSQL("UPDATE $tempMenstrualTable SET state = 11 WHERE state = 1;")
                // Targets 11 to 13 are not sources, so each state is converted at most once.
                database.execSQL("UPDATE $tempMenstrualTable SET state = 12 WHERE state = 2;")
                database.execSQL("UPDATE $tempMenstrualTable SET state = 13 WHERE state = 3;")

                database.execSQL("UPDATE $tempMenstrualTable" +
                        "")
                database.execSQL("UPDATE $tempMenstrualTable" +
                        "")
                database.execSQL("UPDATE $tempMenstrualTable" +
                        "")

                // mens_flow: 1 -> 128, 2 -> 64, 4 -> 32, 8 -> 16
                database.execSQL("UPDATE $tempMenstrualTable SET mf = 16 WHERE mf = 8;")
                // As with mood, the targets 16 to 128 are disjoint from the sources, so the update
                // order cannot chain conversions.
                database.execSQL("UPDATE $tempMenstrualTable SET mf = 32 WHERE mf = 4;")
                database.execSQL("UPDATE $tempMenstrualTable SET mf = 64 WHERE mf = 2;")
                database.execSQL("UPDATE $tempMenstrualTable SET mf = 128 WHERE mf = 1;")

                // insert data from temporary to record.
                database.execSQL("INSERT INTO record (date, state, mf, mood, symptom, sex, drug, " +
                        "timestamp, weight, temp, note) " +
                        "SELECT `date`, MAX(`state`) AS `state`, MAX(`mf`) AS `mf`, MAX(`mood`) AS `mood`, " +
                        "MAX(`symptom`) AS `symptom`, MAX(`sex`) AS `sex`, MAX(`drug`) AS `drug`, " +
                        "MAX(`timestamp`) AS `timestamp`, MAX(`weight`) AS `weight`, " +
                        "MAX(`temp`) AS `temp`, MAX(`note`) AS `note` " +
                        "FROM $tempMenstrualTable GROUP BY `date`;")

                // This runs after record has been emptied and refilled with one row per date, so
                // migrateSymptom's per-date update hits exactly the row it read.
                migrateSymptom(database)

                // delete temp table after insert records into record table.
                database.execSQL("DROP TABLE IF EXISTS `$tempMenstrualTable`")

                // Unlike the records table, uid is the primary key here, so duplicate reminder ids
                // cannot both survive.
                val tempRemindTable = "temp_raw_reminds"
                database.execSQL("CREATE TABLE IF NOT EXISTS " +
                        "`$tempRemindTable` (" +
                        "`enable` INTEGER, " +
                        "`title` TEXT, " +
                        "`content` TEXT, " +
                        "`time` TEXT, " +
                        "`timestamp` INTEGER, " +
                        "`uid` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`uid`))")

                // copy data from source db to temporary table.
                if (shouldAttach) {
                    // This is a plain INSERT, so a uid repeated within the old table raises an
                    // error, and the whole migration rolls back.
                    database.execSQL("INSERT INTO $tempRemindTable (uid, enable, title, content, time, timestamp) " +
                            "SELECT " +
                            " _id, enable, title, content, time, timestamp " +
                            "FROM OMA.REMINDER;")
                }

                // Because of INSERT OR REPLACE, a current alert row replaces an old reminder that
                // has the same uid.
                database.execSQL("INSERT OR REPLACE INTO $tempRemindTable (uid, enable, title, content, time, timestamp) " +
                        "SELECT " +
                        " uid, enable, title, content, time, timestamp " +
                        "FROM alert;")

                // clear the alert table after copying it into the temporary table.
                database.execSQL("DELETE FROM alert;")

                // Only the reminder timestamp is converted from milliseconds, and time is a text
                // column handled separately below.
                database.execSQL("UPDATE $tempRemindTable SET timestamp = (timestamp/1000) WHERE length(timestamp) = 13;")

                // This rewrites JSON-array time strings in the temp table before they are copied
                // back into alert.
                updateAlertTimeColumn(database, tempRemindTable)

                database.execSQL("INSERT INTO alert (uid, enable, title, content, time, timestamp) " +
                        "SELECT " +
                        " uid, enable, title, content, time, timestamp " +
                        "FROM $tempRemindTable" +
                        ";")
                database.execSQL("DROP TABLE IF EXISTS `$tempRemindTable`")

                // Without this flag, endTransaction rolls back every statement since
                // beginTransaction, including the DELETEs of record and alert.
                database.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
                debugLog("migrateDataFromOldMasterDb failed ...")
                success = false
            } finally {
                try {
                    // The transaction ends before the detach, because SQLite refuses to DETACH a
                    // database while a transaction is open.
                    database.endTransaction()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    if (attached) {
                        // The detach happens only if the ATTACH succeeded. An exception here is
                        // not caught and propagates to checkToMigrateOldDB.
                        database.execSQL("DETACH DATABASE OMA")
                    }
                }
            }
            return success
        }

        /**
         * Copies the first profile row from the attached old database, normalizes its timestamp
         * and uid, and updates the edit visibility bits in one transaction. It returns false if
         * any step throws.
         */
        private fun migrateDataFromOldMiscDb(database: SupportSQLiteDatabase, dbPath: String): Boolean {
            var success = true
            var attached = false
            try {
                database.execSQL("ATTACH DATABASE '$dbPath" + "")
                attached = true
                database.beginTransaction()

                // copy the profile from the source db.
                database.execSQL("INSERT INTO profile (lop, loc, auto_end, zone, step, icon, nickname, birth, height, " +
                        "email, phone, token, editVisibility) SELECT " +
                        "lop, loc, auto_end, zone, step, icon, nickname, birth, height, email, phone, token, editVisibility " +
                        "FROM OMI.profilebean LIMIT 1;")

                // strftime('%s','now') gives the current epoch seconds, so any timestamp that is
                // not 10 digits long (NULL, milliseconds, or other) is replaced.
                database.execSQL("UPDATE profile SET timestamp = strftime('%s','now') WHERE length(timestamp) != 10;")

                // Forcing uid to 1 matters because migrateEditItemVisibility reads and updates
                // only the row with uid 1.
                database.execSQL("UPDATE profile SET uid = 1 WHERE uid != 1;")

                // An exception from here, for example when no uid 1 row exists, reaches this
                // method's catch and fails the misc migration.
                migrateEditItemVisibility(database)

                database.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
                debugLog("migrateDataFromOldMiscDb failed ...")
                success = false
            } finally {
                try {
                    database.endTransaction()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    // This detaches only after endTransaction, for the same SQLite restriction as
                    // in the master migration.
                    if (attached) database.execSQL("DETACH DATABASE OMI")
                } }
            return success
        }

        /**
         * Only values containing '[' are rewritten, each through getRemindValidTimeStr. Exceptions
         * are swallowed, so a bad time value leaves the remaining rows unconverted without failing
         * the surrounding migration.
         */
        private fun updateAlertTimeColumn(db: SupportSQLiteDatabase, tableName: String) {
            try {
                val remindDataArray = ArrayList<Pair<String, Int>>()
                // All rows are collected first and the cursor is closed by use before any UPDATE
                // runs, so no write happens while the query is still being read.
                db.query("SELECT * FROM $tableName").use { cursor ->
                    val uidIndex = cursor.getColumnIndexOrThrow("uid")
                    val timeIndex = cursor.getColumnIndexOrThrow("time")
                    while (cursor.moveToNext()) {
                        val time = cursor.getString(timeIndex)
                        val uid = cursor.getInt(uidIndex)
                        remindDataArray.add(Pair(time, uid))
                    }
                }
                if (remindDataArray.isNotEmpty()) {
                    remindDataArray.forEach {
                        if (it.first.contains('[')) {
                            // Bound arguments are used here rather than string concatenation,
                            // because the converted time is arbitrary text.
                            db.execSQL("UPDATE $tableName SET time = ? WHERE uid = ?",
                                    arrayOf<Any>(getRemindValidTimeStr(it.first), it.second))
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The default of 0 means that on a first run no migration bit is set.
         */
        private fun readPreviousMigrateResult(): Int = Prefs.getIntWithDefault("key_migrate_old_db_result", 0)

        /**
         * This reads the current mask and ORs in the new bit, so earlier bits are kept. For
         * example, stored 0x8 with flag 0x4 becomes 0xC.
         */
        private fun appendMigrateFlag(flag: Int) {
            val prevResult = readPreviousMigrateResult() or flag
            Prefs.setInt("key_migrate_old_db_result", prevResult)
        }

        fun migrateEditItemVisibility(db: SupportSQLiteDatabase) {
            // moveToFirst is not checked. If no profile row has uid 1, getInt on the unpositioned
            // cursor throws, and this is not caught inside this method.
            var currVisibility = db.query("SELECT * FROM profile WHERE uid = 1").use { cursor ->
                val visibilityIndex = cursor.getColumnIndexOrThrow("editVisibility")
                cursor.moveToFirst()
                cursor.getInt(visibilityIndex)
            }

            // visibility flags enabled by default
            currVisibility = currVisibility or 0x20 or 0x40 or 0x80 or 2 or 4

            // Bits that are still clear are then set only if some record row has a positive value
            // in the matching column.
            currVisibility = appendVisibilityForHistoryRecords(currVisibility, db)

            log(this, " currVisibility: $currVisibility")
            try {
                // A failure of this UPDATE is printed and ignored, so the profile keeps its
                // previous editVisibility and the caller still reports success.
                db.execSQL("UPDATE profile SET editVisibility = $currVisibility WHERE uid = 1;")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * The bits are applied in sequence, and each call returns the mask passed to the next one.
         */
        private fun appendVisibilityForHistoryRecords(currVisibility: Int, database: SupportSQLiteDatabase): Int {
            var tmpVisibility = currVisibility
            tmpVisibility = checkVisibilityRecords(tmpVisibility, 2, "mood", database)
            tmpVisibility = checkVisibilityRecords(tmpVisibility, 8, "", database)
            tmpVisibility = checkVisibilityRecords(tmpVisibility, 1, "", database)
            tmpVisibility = checkVisibilityRecords(tmpVisibility, 4, "symptom", database)
            tmpVisibility = checkVisibilityRecords(tmpVisibility, 16, "drug", database)
            return tmpVisibility
        }

        // sets checkType when it is not yet set and some record has a positive value in fieldName
        private fun checkVisibilityRecords(currVisibility: Int, checkType: Int, fieldName: String, database: SupportSQLiteDatabase): Int {
            var tmpVisibility = currVisibility
            // As in hasMigrateSuccess, this parses as (mask and checkType) == 0. For example, with
            // 231 the bit 16 is clear, so the record table is queried for that column.
            if (tmpVisibility and checkType == 0) {
                database.query("SELECT * FROM record WHERE $fieldName > 0;")?.use {
                    if (it.count > 0) {
                        // For example, 231 with checkType 16 becomes 247 when at least one
                        // matching row exists.
                        tmpVisibility = tmpVisibility or checkType
                    }
                }
            }
            return tmpVisibility
        }

        /**
         * Reads every record with a non-zero symptom and rewrites the value as
         * AppUtils.computeFlags of the old value, matching rows by date.
         */
        fun migrateSymptom(db: SupportSQLiteDatabase) {
            val symptoms = ArrayList<Pair<Long, Int>>()
            // Rows are buffered in a list so that the cursor is closed before the updates run.
            db.query("SELECT * FROM record WHERE symptom != 0").use { cursor ->
                val dateIndex = cursor.getColumnIndexOrThrow("date")
                val symptomIndex = cursor.getColumnIndexOrThrow("symptom")
                while (cursor.moveToNext()) {
                    val date = cursor.getLong(dateIndex)
                    val symptom = cursor.getInt(symptomIndex)
                    symptoms.add(Pair(date, symptom))
                }
            }
            if (symptoms.isNotEmpty()) {
                symptoms.forEach {
                    // Date and flags are interpolated as numbers, a Long and an Int, and each
                    // update touches every record with that date.
                    db.execSQL("UPDATE record SET symptom = " +
                            "${AppUtils.computeFlags(it.second)} WHERE date = ${it.first};")
                }
            }
        }

    }
}
