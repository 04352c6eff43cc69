/*
 * Compile-time names and numbers for the Room database: the file name, schema versions, table
 * names and column names. They are const so they can be joined into @Query strings, which must be
 * constants.
 */
package co.melrenex.pinkbird.room

class RoomMeta {
    companion object {
        const val DATA_BASE_VERSION1 = 1
        const val DATA_BASE_VERSION2 = 2
        const val DATA_BASE_VERSION3 = 3

        const val UNIQUE_USER_ID = 1

        const val TABLE_RECORDS_STATE_COLUMN = "state"
        const val TABLE_RECORDS_STATE_NEW = "new"
        const val COLUMN_DATE = "date"
        const val COLUMN_TIMESTAMP = "timestamp"
        const val COLUMN_MENSES_FLOW = "menses_flow"
        const val COLUMN_SYMPTOM = "symptom"
        const val COLUMN_MOOD = "mood"
        const val COLUMN_DRUG = "drug"
        const val COLUMN_STATE = "state"
        const val COLUMN_SEX = "sex"

        const val TABLE_RECORDS = "record"
        const val TABLE_REMINDS = "alert"
        const val TABLE_PROFILE = "profile"
        const val TABLE_CHANGES = "changes"

        const val DATA_BASE_NAME = "pinkbird-room.db"
        /**
         * The current schema version; it points at the highest of the three version constants.
         */
        const val DATA_BASE_VERSION = DATA_BASE_VERSION3
    }
}
