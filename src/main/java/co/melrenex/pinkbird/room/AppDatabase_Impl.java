/*
 * Room database for four tables (changes, record, alert, profile) at schema version 3.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops or validates the tables
 * and, on open, stores the database and starts the invalidation tracker that LiveData queries
 * depend on. The four DAO accessors each lazily build one implementation that shares this database
 * instance. clearAllTables empties every table in one transaction, then checkpoints and vacuums
 * the file.
 */
package co.melrenex.pinkbird.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is filled once by its accessor; volatile makes the
   * unsynchronized first read in the double-checked locking see a fully built object.
   */
  private volatile ProfileDao _profileDao;

  private volatile RecordsDao _recordsDao;

  private volatile RemindsDao _remindsDao;

  private volatile ChangesDao _changesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 is the schema version; RoomOpenHelper compares it with the version on disk and either
    // calls createAllTables on a fresh file or runs migrations followed by validateMigration. The
    // hash passed at the end must equal the one written into room_master_table below, or opening
    // throws IllegalStateException.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Primary keys: changes by its text key, record by date, alert and profile by uid; boxed
        // columns such as state stay nullable, while temp, weight and note are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `changes` (`key` TEXT NOT NULL, `change` TEXT NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `record` (`date` INTEGER NOT NULL, `state` INTEGER, `mf` INTEGER, `mood` INTEGER, `vd` INTEGER, `exercise` INTEGER, `other` INTEGER, `symptom` INTEGER, `sex` INTEGER, `drug` INTEGER, `temp` REAL NOT NULL, `weight` REAL NOT NULL, `note` TEXT NOT NULL, `timestamp` INTEGER, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alert` (`enable` INTEGER, `title` TEXT, `content` TEXT, `time` TEXT, `timestamp` INTEGER, `uid` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profile` (`uid` INTEGER NOT NULL, `lop` INTEGER, `loc` INTEGER, `auto_end` INTEGER, `zone` INTEGER, `step` INTEGER, `icon` TEXT, `nickname` TEXT, `birth` INTEGER, `height` INTEGER, `email` TEXT, `phone` TEXT, `token` TEXT, `timestamp` INTEGER, `editVisibility` INTEGER, PRIMARY KEY(`uid`))");
        // room_master_table keeps the identity hash that RoomOpenHelper reads back on every later
        // open to confirm the file matches this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"573c5ef0418dcdf73ff7a5697d21e0df\")");
      }

      // Called when Room rebuilds the file instead of migrating it; there are no foreign keys, so
      // the drop order does not matter.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `changes`");
        _db.execSQL("DROP TABLE IF EXISTS `record`");
        _db.execSQL("DROP TABLE IF EXISTS `alert`");
        _db.execSQL("DROP TABLE IF EXISTS `profile`");
      }

      // Runs after createAllTables on a fresh file and forwards to every callback registered on
      // the database builder, in registration order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before the registered callbacks run,
        // so a callback that queries or observes already works.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // After a migration, reads each table's real schema from the file and compares it with the
      // expected one; the first mismatch throws, naming the table, and opening stops.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes name, type, NOT NULL flag and primary-key position (0 for none); key,
        // TEXT, true, 1 means the NOT NULL first primary-key column.
        final HashMap<String, TableInfo.Column> _columnsChanges = new HashMap<String, TableInfo.Column>(2);
        _columnsChanges.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsChanges.put("change", new TableInfo.Column("change", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChanges = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChanges = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChanges = new TableInfo("changes", _columnsChanges, _foreignKeysChanges, _indicesChanges);
        final TableInfo _existingChanges = TableInfo.read(_db, "changes");
        if (! _infoChanges.equals(_existingChanges)) {
          throw new IllegalStateException("Migration didn't properly handle changes(co.melrenex.pinkbird.local.model.ChangeRecord).\n"
                  + " Expected:\n" + _infoChanges + "\n"
                  + " Found:\n" + _existingChanges);
        }
        // vd, exercise and other are expected as nullable INTEGER, which is how MigrationV2ToV3
        // adds them; adding them as NOT NULL would fail this check.
        final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(14);
        _columnsRecord.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsRecord.put("state", new TableInfo.Column("state", "INTEGER", false, 0));
        _columnsRecord.put("mf", new TableInfo.Column("mf", "INTEGER", false, 0));
        _columnsRecord.put("mood", new TableInfo.Column("mood", "INTEGER", false, 0));
        _columnsRecord.put("vd", new TableInfo.Column("vd", "INTEGER", false, 0));
        _columnsRecord.put("exercise", new TableInfo.Column("exercise", "INTEGER", false, 0));
        _columnsRecord.put("other", new TableInfo.Column("other", "INTEGER", false, 0));
        _columnsRecord.put("symptom", new TableInfo.Column("symptom", "INTEGER", false, 0));
        _columnsRecord.put("sex", new TableInfo.Column("sex", "INTEGER", false, 0));
        _columnsRecord.put("drug", new TableInfo.Column("drug", "INTEGER", false, 0));
        _columnsRecord.put("temp", new TableInfo.Column("temp", "REAL", true, 0));
        _columnsRecord.put("weight", new TableInfo.Column("weight", "REAL", true, 0));
        _columnsRecord.put("note", new TableInfo.Column("note", "TEXT", true, 0));
        _columnsRecord.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecord = new TableInfo("record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        final TableInfo _existingRecord = TableInfo.read(_db, "record");
        if (! _infoRecord.equals(_existingRecord)) {
          throw new IllegalStateException("Migration didn't properly handle record(co.melrenex.pinkbird.local.model.UserRecord).\n"
                  + " Expected:\n" + _infoRecord + "\n"
                  + " Found:\n" + _existingRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsAlert = new HashMap<String, TableInfo.Column>(6);
        _columnsAlert.put("enable", new TableInfo.Column("enable", "INTEGER", false, 0));
        _columnsAlert.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsAlert.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsAlert.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsAlert.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        _columnsAlert.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlert = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlert = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlert = new TableInfo("alert", _columnsAlert, _foreignKeysAlert, _indicesAlert);
        final TableInfo _existingAlert = TableInfo.read(_db, "alert");
        if (! _infoAlert.equals(_existingAlert)) {
          throw new IllegalStateException("Migration didn't properly handle alert(co.melrenex.pinkbird.local.model.UserRemind).\n"
                  + " Expected:\n" + _infoAlert + "\n"
                  + " Found:\n" + _existingAlert);
        }
        // Any migration must leave exactly these 15 profile columns with these types and
        // nullability; an extra or a missing column makes equals fail.
        final HashMap<String, TableInfo.Column> _columnsProfile = new HashMap<String, TableInfo.Column>(15);
        _columnsProfile.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsProfile.put("lop", new TableInfo.Column("lop", "INTEGER", false, 0));
        _columnsProfile.put("loc", new TableInfo.Column("loc", "INTEGER", false, 0));
        _columnsProfile.put("auto_end", new TableInfo.Column("auto_end", "INTEGER", false, 0));
        _columnsProfile.put("zone", new TableInfo.Column("zone", "INTEGER", false, 0));
        _columnsProfile.put("step", new TableInfo.Column("step", "INTEGER", false, 0));
        _columnsProfile.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsProfile.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsProfile.put("birth", new TableInfo.Column("birth", "INTEGER", false, 0));
        _columnsProfile.put("height", new TableInfo.Column("height", "INTEGER", false, 0));
        _columnsProfile.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsProfile.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsProfile.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsProfile.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        _columnsProfile.put("editVisibility", new TableInfo.Column("editVisibility", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfile = new TableInfo("profile", _columnsProfile, _foreignKeysProfile, _indicesProfile);
        final TableInfo _existingProfile = TableInfo.read(_db, "profile");
        if (! _infoProfile.equals(_existingProfile)) {
          throw new IllegalStateException("Migration didn't properly handle profile(co.melrenex.pinkbird.local.model.UserProfile).\n"
                  + " Expected:\n" + _infoProfile + "\n"
                  + " Found:\n" + _existingProfile);
        }
      }
    }, "573c5ef0418dcdf73ff7a5697d21e0df");
    // configuration.name names the database file; Room passes a null name for an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory from the builder picks the concrete SQLite helper; the callback above receives
    // its create, upgrade and open events.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Throws if called on the main thread. All four DELETEs share one transaction, so a failure part
   * way rolls every table back.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `changes`");
      _db.execSQL("DELETE FROM `record`");
      _db.execSQL("DELETE FROM `alert`");
      _db.execSQL("DELETE FROM `profile`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether or not it succeeded: a full WAL checkpoint writes
      // logged pages into the main file, then VACUUM shrinks it. VACUUM cannot run inside a
      // transaction, so it is skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Tables the tracker watches; the names must match the created tables for LiveData queries
    // such as ChangesDao.getLiveData to be notified.
    return new InvalidationTracker(this, "changes","record","alert","profile");
  }

  /**
   * Double-checked locking: the fast path skips the lock once the DAO exists, and the second check
   * inside synchronized stops two threads from each building one. The other three accessors follow
   * the same pattern.
   */
  @Override
  public ProfileDao profileDao() {
    if (_profileDao != null) {
      return _profileDao;
    } else {
      synchronized(this) {
        if(_profileDao == null) {
          _profileDao = new ProfileDao_Impl(this);
        }
        return _profileDao;
      }
    }
  }

  @Override
  public RecordsDao recordsDao() {
    if (_recordsDao != null) {
      return _recordsDao;
    } else {
      synchronized(this) {
        if(_recordsDao == null) {
          _recordsDao = new RecordsDao_Impl(this);
        }
        return _recordsDao;
      }
    }
  }

  @Override
  public RemindsDao remindsDao() {
    if (_remindsDao != null) {
      return _remindsDao;
    } else {
      synchronized(this) {
        if(_remindsDao == null) {
          _remindsDao = new RemindsDao_Impl(this);
        }
        return _remindsDao;
      }
    }
  }

  @Override
  public ChangesDao changesDao() {
    if (_changesDao != null) {
      return _changesDao;
    } else {
      synchronized(this) {
        if(_changesDao == null) {
          _changesDao = new ChangesDao_Impl(this);
        }
        return _changesDao;
      }
    }
  }
}
