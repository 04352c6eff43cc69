/*
 * Migration that adds the vd, exercise and other columns to record, then sets three bits in the
 * editVisibility value of the profile row with uid 1.
 */
package co.melrenex.pinkbird.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.database.Cursor;
import android.support.annotation.NonNull;

public class MigrationV2ToV3 extends Migration {

    /**
     * The version range comes from the caller and is not fixed here.
     */
    public MigrationV2ToV3(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // add three columns to record table
        String sql = "ALTER TABLE `record` ADD `vd` INTEGER DEFAULT " + 0 + ";";
        // The columns are nullable with DEFAULT 0, so existing rows read 0, and the shape matches
        // what validateMigration expects.
        database.execSQL(sql);

        sql = "ALTER TABLE `record` ADD `exercise` INTEGER DEFAULT " + 0 + ";";
        database.execSQL(sql);

        sql = "ALTER TABLE `record` ADD `other` INTEGER DEFAULT " + 0 + ";";
        database.execSQL(sql);

        // profile, set visibility
        try {
            // A failure here is only printed; the added columns stay and the migration still
            // completes.
            migrateEditItemVisibility(database);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void migrateEditItemVisibility(SupportSQLiteDatabase database) {
        String sql = "SELECT * FROM `profile` WHERE uid = 1";
        Cursor cr = database.query(sql);
        int initValue;
        try {
            int idx = cr.getColumnIndexOrThrow("editVisibility");
            // With no uid 1 row, moveToFirst returns false and getInt throws, which migrate
            // catches.
            cr.moveToFirst();
            initValue = cr.getInt(idx);
        } finally {
            cr.close();
        }
        // set the visibility bits 0x100, 0x200 and 0x400
        initValue |= 0x100;
        initValue |= 0x200;
        initValue |= 0x400;
        // Example: a stored value of 0x3 becomes 0x703, written back as 1795.
        sql = "UPDATE `profile` SET editVisibility = " + initValue + " WHERE uid = 1;";
        database.execSQL(sql);
    }
}
