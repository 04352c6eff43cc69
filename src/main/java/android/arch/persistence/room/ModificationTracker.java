/*
 * Records row-level changes to a fixed set of tables through SQLite triggers and tells observers
 * which changes happened. Adding or removing an Observer updates per-table observer counts in
 * ObservedTableTracker. mSyncTriggers then runs on the disk IO executor and creates or drops each
 * table's insert, delete and per-column update triggers. Those triggers write a change key and a
 * JSON record into mChangeRecordsTable, whose own triggers log the key with a timestamp in
 * change_logs. mRefreshRunnable reads and empties change_logs in one transaction and hands the
 * keys to each ObserverWrapper, which passes matching ones to onInvalidated; both runnables stop
 * unless internalInit has run.
 */
package android.arch.persistence.room;

import android.annotation.SuppressLint;
import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.internal.SafeIterableMap;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.util.TableInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

public class ModificationTracker {
    /**
     * Order matters in stopTrackingTable: UPDATE comes first, so a table with no TableInfo returns
     * there before any DELETE or INSERT trigger is dropped.
     */
    private static final String[] TRIGGERS = new String[]{"UPDATE", "DELETE", "INSERT"};
    private static final String TIMESTAMP_COLUMN_NAME = "timestamp";
    private static final String CHANGE_ID_COLUMN_NAME = "change_id";
    private static final String CHANGE_LOG_TABLE = "change_logs";
    /**
     * Same name as TIMESTAMP_COLUMN_NAME; it orders change_logs and names the column kept current
     * by createModifiedTimeUpdateTrigger.
     */
    private static final String MODIFIED_TIME_COLUMN = "timestamp";
    @VisibleForTesting
    static final String CLEANUP_SQL = "DELETE FROM change_logs";
    @VisibleForTesting
    static final String SELECT_UPDATED_TABLES_SQL = "SELECT * FROM change_logs ORDER BY " + MODIFIED_TIME_COLUMN + " ASC;";
    /**
     * change_id is the primary key, so INSERT OR REPLACE keeps one row per change id with the
     * latest timestamp; two updates of the title of row 5 of notes leave a single
     * notes-5-title-update row. The column order, timestamp then change_id, is what
     * mRefreshRunnable reads as cursor columns 0 and 1.
     */
    private static final String CREATE_CHANGE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS `change_logs` (`timestamp` INTEGER, " +
            "`change_id` TEXT,  PRIMARY KEY(`change_id`))";
    public static final String UPDATE_ACTION = "UPDATE";
    public static final String DELETE_ACTION = "DELETE";
    public static final String INSERT_ACTION = "INSERT";
    /**
     * Keyed by Observer identity and guarded by synchronizing on the map itself in addObserver,
     * removeObserver and the dispatch loop of mRefreshRunnable.
     */
    @SuppressLint("RestrictedApi")
    @VisibleForTesting
    final SafeIterableMap<Observer, ModificationTracker.ObserverWrapper> mObserverMap = new SafeIterableMap();
    private final RoomDatabase mDatabase;
    /**
     * Table the per-table triggers write change keys and JSON records into; its own insert and
     * update triggers copy NEW.key into change_logs.
     */
    private final String mChangeRecordsTable;
    /**
     * Per-table observer counts that decide which tables need triggers; shared by the observer
     * methods and mSyncTriggers.
     */
    private ModificationTracker.ObservedTableTracker mObservedTableTracker;
    /**
     * Set at the end of internalInit, after mTableInfo and mCleanupStatement are filled; volatile
     * so executor threads see the change.
     */
    private volatile boolean mInitialized = false;
    private volatile SupportSQLiteStatement mCleanupStatement;
    /**
     * Maps each lowercased table name to its index in mTableNames, mTableInfo and the
     * ObservedTableTracker arrays.
     */
    @NonNull
    @VisibleForTesting
    ArrayMap<String, Integer> mTableIdLookup;
    private String[] mTableNames;
    /**
     * Filled by internalInit; entries are null before that, which is why trigger work runs only
     * after ensureInitialization succeeds.
     */
    private TableInfo[] mTableInfo;
    /**
     * Brings the database triggers in line with the current observer counts, one transaction per
     * pass.
     */
    private Runnable mSyncTriggers = new Runnable() {
        public void run() {
            // Returning before getTablesToSync leaves mNeedsSync set, so the next run picks up the
            // pending changes.
            if (ModificationTracker.this.mDatabase.inTransaction()) {
                return;
            }
            if (!ModificationTracker.this.ensureInitialization()) {
                return;
            }

            try {
                // Observers may change during a pass; a concurrent run gets null from
                // getTablesToSync while mPendingSync is set, so this run collects those changes on
                // its next pass and stops only when nothing is left.
                while (true) {
                    int[] tablesToSync = ModificationTracker.this.mObservedTableTracker.getTablesToSync();
                    if (tablesToSync == null) {
                        return;
                    }
                    int limit = tablesToSync.length;
                    SupportSQLiteDatabase db = ModificationTracker.this.mDatabase.getOpenHelper().getWritableDatabase();

                    try {
                        // All trigger creations and drops of one pass commit together. If any
                        // statement throws, endTransaction rolls the pass back and the exception
                        // is logged below; the pass still counts as completed, so later observer
                        // changes get a sync.
                        db.beginTransaction();
                        for(int tableId = 0; tableId < limit; ++tableId) {
                            switch (tablesToSync[tableId]) {
                                case ObservedTableTracker.ADD:
                                    ModificationTracker.this.startTrackingTable(db, tableId);
                                    break;
                                case ObservedTableTracker.REMOVE:
                                    ModificationTracker.this.stopTrackingTable(db, tableId);
                                    break;
                            }
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                        ModificationTracker.this.mObservedTableTracker.onSyncCompleted();
                    }
                }
            } catch (IllegalStateException | SQLiteException e) {
                Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
            }
        }
    };
    /**
     * Coalesces refresh requests: refreshVersionsAsync schedules mRefreshRunnable only when it
     * flips this from false to true, and the runnable flips it back before reading.
     */
    AtomicBoolean mPendingRefresh = new AtomicBoolean(false);
    /**
     * Reads the change log and notifies observers. The close lock is held only while the database
     * is read, so it cannot be closed mid-read; observers are called after the lock is released.
     */
    @SuppressLint("RestrictedApi")
    @VisibleForTesting
    Runnable mRefreshRunnable = new Runnable() {
        public void run() {

            Lock closeLock = ModificationTracker.this.mDatabase.getCloseLock();
            ArraySet<String> changedTableChangeIds = new ArraySet();
            boolean hasUpdate = false;

            try {
                closeLock.lock();
                // Returning here leaves mPendingRefresh set, so later refreshVersionsAsync calls
                // schedule nothing until this runnable runs again, for example through
                // refreshVersionsSync.
                if (!ModificationTracker.this.ensureInitialization()) {
                    return;
                }

                // Without a pending refresh nothing is read, so refreshVersionsSync reads the log
                // only after refreshVersionsAsync has requested it.
                if (!ModificationTracker.this.mPendingRefresh.compareAndSet(true, false)) {
                    return;
                }

                // The pending flag was already cleared above, so a refresh skipped because a
                // transaction is open is not retried by this run.
                if (ModificationTracker.this.mDatabase.inTransaction()) {
                    return;
                }


                String tableChangeId;
                long modifiedTimestamp;
                // The read and the clear run in one transaction, so no other thread can log a
                // change in between that the clear would delete unread.
                SupportSQLiteDatabase db = ModificationTracker.this.mDatabase.getOpenHelper().getWritableDatabase();
                db.beginTransaction();
                try {
                    Cursor cursor = ModificationTracker.this.mDatabase.query(ModificationTracker.SELECT_UPDATED_TABLES_SQL, (Object[])null);

                    try {
                        while (cursor.moveToNext()) {
                            modifiedTimestamp = cursor.getLong(0);
                            tableChangeId = cursor.getString(1);
                            log("find new tableChangeId: " + tableChangeId + " version: " + modifiedTimestamp);
                            // The ArraySet drops duplicate ids; hasUpdate records that at least
                            // one row was found.
                            changedTableChangeIds.add(tableChangeId);
                            hasUpdate = true;
                        }
                    } finally {
                        cursor.close();
                    }
                    // the change log is only cleared after it was read completely
                    ModificationTracker.this.mCleanupStatement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

            } catch (IllegalStateException | SQLiteException e) {
                Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
            } finally {
                closeLock.unlock();
            }

            // Ids read before an exception are still dispatched; the rollback keeps their rows, so
            // a later refresh delivers them again.
            if (hasUpdate) {
                // SafeIterableMap lets a WeakObserver remove itself during this loop, and the
                // monitor is reentrant, so its removeObserver call does not block here.
                synchronized (ModificationTracker.this.mObserverMap) {
                    for (Map.Entry<Observer, ModificationTracker.ObserverWrapper> observers : ModificationTracker.this.mObserverMap) {
                        observers.getValue().checkForInvalidation(changedTableChangeIds);
                    }
                }
            }
        }
    };

    /**
     * Builds the table index only; nothing touches the database until internalInit. Names are
     * lowercased with Locale.US, and with duplicate names the lookup keeps the last index.
     */
    @SuppressLint("RestrictedApi")
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public ModificationTracker(RoomDatabase database, String changeRecordsTable, String[] tables) {
        this.mDatabase = database;
        this.mChangeRecordsTable = changeRecordsTable;
        this.mObservedTableTracker = new ModificationTracker.ObservedTableTracker(tables.length);
        this.mTableIdLookup = new ArrayMap();
        int size = tables.length;
        this.mTableNames = new String[size];
        this.mTableInfo = new TableInfo[size];

        for(int id = 0; id < size; ++id) {
            String tableName = tables[id].toLowerCase(Locale.US);
            this.mTableIdLookup.put(tableName, id);
            this.mTableNames[id] = tableName;
        }

    }

    /**
     * Reads each table's schema into mTableInfo, turns on recursive triggers, creates change_logs
     * and compiles the cleanup statement, then marks the tracker initialized. Synchronized on
     * this; a second call logs and returns without changing anything.
     */
    @SuppressLint("RestrictedApi")
    void internalInit(SupportSQLiteDatabase database) {
        synchronized (this) {
            if (this.mInitialized) {
                Log.e("ROOM", "Invalidation tracker is initialized twice :/.");
                return;
            }
            int size = this.mTableNames.length;

            for (int id = 0; id < size; ++id) {
                this.mTableInfo[id] = TableInfo.read(database, this.mTableNames[id]);
            }

            database.beginTransaction();
            try {
                database.execSQL("PRAGMA recursive_triggers='ON';");
                database.execSQL(CREATE_CHANGE_TABLE_SQL);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // Compiled against the given database; mRefreshRunnable executes it inside its own
            // transaction.
            this.mCleanupStatement = database.compileStatement(CLEANUP_SQL);
            this.mInitialized = true;
        }
    }

    /**
     * Builds a quoted trigger name, e.g. `trigger_notes_title_UPDATE` for table notes, column
     * title and UPDATE; create and drop share this helper so the names match.
     */
    private static void appendTriggerName(StringBuilder builder, String tableName, String column, String action) {
        builder.append("`").append("trigger_").append(tableName).append("_").append(column).append("_").append(action).append("`");
    }

    /**
     * Drops one of the two shared triggers on mChangeRecordsTable, whose names use the column part
     * any.
     */
    private void deleteChangeRecordTableTrigger(SupportSQLiteDatabase writableDatabase, String action) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.setLength(0);
        stringBuilder.append("DROP TRIGGER IF EXISTS ");
        appendTriggerName(stringBuilder, this.mChangeRecordsTable, "any", action);
        writableDatabase.execSQL(stringBuilder.toString());
    }


    /**
     * Drops the insert, delete and per-column update triggers of one table, and the shared
     * triggers on mChangeRecordsTable once no table is tracked.
     */
    private void stopTrackingTable(SupportSQLiteDatabase writableDatabase, int tableId) {
        String tableName = this.mTableNames[tableId];
        StringBuilder stringBuilder = new StringBuilder();
        int size = TRIGGERS.length;
        // The triggers on mChangeRecordsTable serve every tracked table, so they are dropped only
        // when no table stays tracked; getTablesToSync has already set the new states.
        boolean sharedTriggersInUse = false;
        for (boolean tracked : this.mObservedTableTracker.mTriggerStates) {
            sharedTriggersInUse |= tracked;
        }

        for(int index = 0; index < size; ++index) {
            String trigger = TRIGGERS[index];
            stringBuilder.setLength(0);
            stringBuilder.append("DROP TRIGGER IF EXISTS ");
            switch (trigger) {
                case UPDATE_ACTION:
                    TableInfo info = this.mTableInfo[tableId];
                    // With no schema there are no column names to drop; returning here also skips
                    // the DELETE and INSERT drops.
                    if (info == null) {
                        return;
                    }

                    // Names match createUpdateTrigger's because both take the column names from
                    // the same TableInfo.
                    for (String column : info.columns.keySet()) {
                        stringBuilder.setLength(0);
                        stringBuilder.append("DROP TRIGGER IF EXISTS ");
                        appendTriggerName(stringBuilder, tableName, column, UPDATE_ACTION);
                        writableDatabase.execSQL(stringBuilder.toString());
                    }
                    if (!sharedTriggersInUse) {
                        deleteChangeRecordTableTrigger(writableDatabase, trigger);
                    }
                    break;
                case DELETE_ACTION:
                    appendTriggerName(stringBuilder, tableName, "old", DELETE_ACTION);
                    writableDatabase.execSQL(stringBuilder.toString());
                    break;
                case INSERT_ACTION:
                    appendTriggerName(stringBuilder, tableName, "new", INSERT_ACTION);
                    writableDatabase.execSQL(stringBuilder.toString());
                    if (!sharedTriggersInUse) {
                        deleteChangeRecordTableTrigger(writableDatabase, trigger);
                    }
                    break;
            }
        }
    }

    /**
     * Creates the table's three kinds of trigger, then the shared insert and update triggers on
     * mChangeRecordsTable; IF NOT EXISTS makes repeating the shared ones for each tracked table
     * harmless.
     */
    private void startTrackingTable(SupportSQLiteDatabase db, int tableId) {
        int limit = TRIGGERS.length;
        for(int i = 0; i < limit; ++i) {
            String action = TRIGGERS[i];

            switch (action) {
                case UPDATE_ACTION:
                    createUpdateTrigger(db, tableId);
                    break;
                case DELETE_ACTION:
                    createDeleteTrigger(db, tableId);
                    break;
                case INSERT_ACTION:
                    createInsertTrigger(db, tableId);
                    break;
            }
        }
        createChangeRecordTableTrigger(db, INSERT_ACTION);
        createChangeRecordTableTrigger(db, UPDATE_ACTION);

    }

    /**
     * The trigger copies the key of each new or updated change record into change_logs with the
     * current Unix time in seconds; a record keyed notes-5-new-insert gives the row (now,
     * 'notes-5-new-insert').
     */
    private void createChangeRecordTableTrigger(SupportSQLiteDatabase writeableDb, String action) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.setLength(0);
        stringBuilder.append("CREATE TRIGGER IF NOT EXISTS ");
        appendTriggerName(stringBuilder, this.mChangeRecordsTable, "any", action);
        String sql = stringBuilder
                .append(" AFTER ")
                .append(action).append(" ON `").append(this.mChangeRecordsTable).append("`")
                .append(" BEGIN")
                .append(" INSERT OR REPLACE INTO ")
                .append(CHANGE_LOG_TABLE).append(" VALUES(")
                .append("strftime('%s','now')").append(", ")
                .append("NEW.key").append(")")
                .append("; END")
                .toString();
        writeableDb.execSQL(sql);
    }

    /**
     * Logs each inserted row under the key table-pk-new-insert, e.g. notes-5-new-insert for id 5,
     * with an add record holding the row as JSON.
     */
    private void createInsertTrigger(SupportSQLiteDatabase writeableDb, int tableId) {
        StringBuilder stringBuilder = new StringBuilder();
        String tableName = this.mTableNames[tableId];
        TableInfo info = mTableInfo[tableId];
        if (info == null)  {
            return;
        }
        stringBuilder.setLength(0);
        stringBuilder.append("CREATE TRIGGER IF NOT EXISTS ");
        appendTriggerName(stringBuilder, tableName, "new", INSERT_ACTION);
        String sql = stringBuilder
                .append(" AFTER ")
                .append(INSERT_ACTION).append(" ON `").append(tableName).append("`")
                .append(" BEGIN")
                .append(" INSERT OR REPLACE INTO ")
                .append(this.mChangeRecordsTable).append(" VALUES(")
                .append(buildChangeKey(tableName, "NEW." + getPrimaryKey(info), "new", INSERT_ACTION.toLowerCase())).append(", ")
                .append(buildInsertChangeRecord(tableName, buildInsertContentToJson(info.columns)))
                .append("); END")
                .toString();
        writeableDb.execSQL(sql);
    }

    /**
     * Logs each deleted row under the key table-pk-old-delete with a remove record carrying the
     * old primary key.
     */
    private void createDeleteTrigger(SupportSQLiteDatabase writeableDb, int tableId) {
        StringBuilder stringBuilder = new StringBuilder();
        String tableName = this.mTableNames[tableId];
        TableInfo info = mTableInfo[tableId];
        if (info == null) {
            return;
        }
        stringBuilder.setLength(0);
        stringBuilder.append("CREATE TRIGGER IF NOT EXISTS ");
        appendTriggerName(stringBuilder, tableName, "old", DELETE_ACTION);
        String sql = stringBuilder
                .append(" AFTER ")
                .append(DELETE_ACTION).append(" ON `").append(tableName).append("`")
                .append(" BEGIN")
                .append(" INSERT OR REPLACE INTO ")
                .append(this.mChangeRecordsTable).append(" VALUES(")
                .append(buildChangeKey(tableName, "OLD." + getPrimaryKey(info), "old", DELETE_ACTION.toLowerCase())).append(", ")
                .append(buildDeleteChangeRecord(tableName, "OLD." + getPrimaryKey(info)))
                .append("); END")
                .toString();
        writeableDb.execSQL(sql);
    }


    /**
     * Each column trigger's key is table-pk-column-update, e.g. notes-5-title-update, and its
     * record holds the column's new value; IS NOT compares NULL as a value, so a change to or from
     * NULL also fires.
     */
    private void createUpdateTrigger(SupportSQLiteDatabase writeableDb, int tableId) {
        StringBuilder stringBuilder = new StringBuilder();
        String tableName = this.mTableNames[tableId];
        TableInfo info = mTableInfo[tableId];
        if (info == null) {
            return;
        }

        // one trigger per column, fired only when that column actually changes
        for (String column : info.columns.keySet()) {
            stringBuilder.setLength(0);
            stringBuilder.append("CREATE TRIGGER IF NOT EXISTS ");
            appendTriggerName(stringBuilder, tableName, column, UPDATE_ACTION);
            String sql = stringBuilder
                    .append(" AFTER ")
                    .append(UPDATE_ACTION).append(" ON ").append("`").append(tableName).append("`")
                    .append(" ")
                    .append("WHEN ").append("OLD.").append(column).append(" IS NOT ").append("NEW.").append(column)
                    .append(" BEGIN")
                    .append(" INSERT OR REPLACE INTO ")
                    .append(this.mChangeRecordsTable)
                    .append(" VALUES(")
                    .append(buildChangeKey(tableName, "OLD." + getPrimaryKey(info), column, UPDATE_ACTION.toLowerCase())).append(", ")
                    .append(buildUpdateChangeRecord(info, column))
                    .append("); END")
                    .toString();
            writeableDb.execSQL(sql);
        }

        // After the column triggers, adds the trigger that keeps the timestamp column current.
        createModifiedTimeUpdateTrigger(writeableDb, tableId);
    }

    /**
     * After an update of any column other than timestamp, the created trigger sets that row's
     * timestamp to the current Unix time in seconds, finding the row by getPrimaryKey. Leaving
     * timestamp out of the UPDATE OF list keeps the trigger's own update from firing it again.
     */
    private void createModifiedTimeUpdateTrigger(SupportSQLiteDatabase db, int tableId) {
        String tableName = this.mTableNames[tableId];
        TableInfo info = mTableInfo[tableId];
        if (info == null) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        boolean start = false;
        boolean hasTimestamp = false;
        for (String column : info.columns.keySet()) {
            if (!column.equalsIgnoreCase(MODIFIED_TIME_COLUMN)) {
                if (start) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(column);
                start = true;
            } else {
                hasTimestamp = true;
            }
        }
        // A table without a timestamp column has no modified time to keep.
        if (!hasTimestamp) {
            return;
        }
        String primaryKey = getPrimaryKey(info);
        // With columns iterated as id, title, timestamp and key id this reads AFTER UPDATE OF id,
        // title ON notes ... SET timestamp = strftime('%s','now') WHERE id = OLD.id.
        String sql = "CREATE TRIGGER IF NOT EXISTS " + tableName + "_update_modified_time_trigger " +
                " AFTER " + UPDATE_ACTION + " OF " + stringBuilder.toString() + " ON " + tableName +
                " FOR EACH ROW " +
                " BEGIN " +
                "UPDATE " + tableName + " " +
                " SET " + MODIFIED_TIME_COLUMN + " = " + "strftime('%s','now') " +
                " WHERE " + primaryKey + " = OLD." + primaryKey + ";" + " " +
                " END";
        db.execSQL(sql);
    }

    /**
     * Takes the first column flagged as primary key in the map's iteration order; with a composite
     * key only that one column goes into change keys and records.
     */
    private String getPrimaryKey(TableInfo info) {
        String pKey = "";
        for (TableInfo.Column column : info.columns.values()) {
            if (column.isPrimaryKey()) {
                pKey = column.name;
                break;
            }
        }
        return pKey;
    }

    /**
     * Produces the inside of an SQL string literal that the caller wraps in quotes; each '|| ...
     * ||' closes the literal, appends a value and reopens it. Columns id (INTEGER) and title
     * (TEXT) give {"id":'||ifnull(NEW.id, 'null')||', "title":'||ifnull('"'||NEW.title||'"',
     * 'null')||'}, with backslashes and double quotes in the title escaped. Only TEXT values get
     * JSON quotes, a NULL value gives null, and a timestamp column gets the current time in
     * seconds.
     */
    private String buildInsertContentToJson(Map<String, TableInfo.Column> columns) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        boolean start = false;
        for (TableInfo.Column column : columns.values()) {

            if (start) {
                stringBuilder.append(", ");
            }
            if (TIMESTAMP_COLUMN_NAME.equalsIgnoreCase(column.name)) {
                stringBuilder.append("\"").append(column.name).append("\"").append(":")
                        .append("\'||strftime('%s','now')||\'");
            } else {
                boolean textType = isTextType(column);
                stringBuilder.append("\"").append(column.name).append("\"").append(":")
                        .append(textType ? "\'||ifnull(\'\"\'||replace(replace(" : "\'||ifnull(")
                        .append("NEW.").append(column.name)
                        .append(textType ? ", \'\\\', \'\\\\\'), \'\"\', \'\\\"\')||\'\"\', \'null\')||\'" : ", \'null\')||\'");
            }
            start = true;

        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * Returns an SQL expression, not a value: buildChangeKey("notes", "NEW.id", "new", "insert")
     * gives 'notes-'||NEW.id||'-new-insert', which SQLite evaluates to notes-5-new-insert for id
     * 5.
     */
    private String buildChangeKey(String tableName, String key, String column, String action) {
        return "'" + tableName + "-'||" + key + "||'-" + column + "-" + action + "'";
    }

    /**
     * Builds an SQL expression that yields a record like {"target":"notes", "uid":5,
     * "method":"update", "property":"title", "value":"x", "timestamp":...}; uid and timestamp are
     * spliced in without JSON quotes.
     */
    private String buildUpdateChangeRecord(TableInfo info, String column) {
        String tableName = info.name;
        String oldKey = "OLD." + getPrimaryKey(info);
        // The column name comes from the same TableInfo whose keys createUpdateTrigger iterates,
        // so the lookup finds an entry for those calls.
        TableInfo.Column columnInfo = info.columns.get(column);
        String newkey = "NEW." + columnInfo.name;

        boolean textType = isTextType(columnInfo);

        // text values get backslashes and double quotes escaped so the record stays valid JSON,
        // and a NULL value gives null
        return                   "'{"
                                 + "\"target\":\"" + tableName + "\", "
                                 + "\"uid\":'" + "||" + oldKey + "||" + "', "
                                 + "\"method\":\"update\", "
                                 + "\"property\":\"" + columnInfo.name + "\", "
                                 + "\"value\":" + (textType ? "\'||ifnull(\'\"\'||replace(replace(" : "'||ifnull(") +  newkey + (textType ? ", \'\\\', \'\\\\\'), \'\"\', \'\\\"\')||\'\"\', \'null\')||'" : ", \'null\')||'")
                                 + ", \"timestamp\":'" + " ||" + "strftime('%s','now')|| " + "'}'";
    }

    /**
     * Record for a delete: target, method remove, the old key value unquoted as uid, and the
     * current Unix time.
     */
    private String buildDeleteChangeRecord(String tableName, String key) {
        return "'{"
                + "\"target\":\"" + tableName + "\", "
                + "\"method\":\"remove\", "
                + "\"uid\":" + "\'||" + key + "||\', "
                + "\"timestamp\":\'" + "||" + "strftime(\'%s\',\'now\')" + "||\'}'";
    }

    /**
     * jsonContent is spliced into the same SQL string literal, so it must use the same
     * close-append-reopen form that buildInsertContentToJson produces.
     */
    private String buildInsertChangeRecord(String tableName, String jsonContent) {
        return "'{"
                + "\"target\":\"" + tableName + "\", "
                + "\"method\":\"add\", "
                + "\"value\":" + jsonContent + ", "
                + "\"timestamp\":\'" + "||" + "strftime(\'%s\',\'now\')" + "|| " + "\'}'";
    }

    /**
     * Only the declared type TEXT, ignoring case, counts; VARCHAR and other types get no JSON
     * quotes.
     */
    private boolean isTextType(TableInfo.Column column) {
        return column.type.equalsIgnoreCase("TEXT");
    }

    /**
     * Builds a change id in the form the triggers produce: buildChangeId("notes", "5", "title",
     * "update") gives notes-5-title-update, and an action equal to INSERT ignoring case puts new
     * in the third segment, as in notes-5-new-insert. A "*" argument passes through unchanged and
     * becomes a wildcard segment.
     */
    public static String buildChangeId(String tableName, String name, String field, String action) {
        return tableName + "-" + name + "-" + (INSERT_ACTION.equalsIgnoreCase(action) ? "new" : field) + "-" + action;
    }

    /**
     * putIfAbsent makes adding the same observer again a no-op for the counts. A trigger sync is
     * scheduled only when some table goes from zero observers to one.
     */
    @SuppressLint({"RestrictedApi"})
    public void addObserver(@NonNull ModificationTracker.Observer observer) {
        String[] changeIds = observer.mTableChangeIds;
        ModificationTracker.ObserverWrapper wrapper = new ModificationTracker.ObserverWrapper(observer, changeIds);
        ModificationTracker.ObserverWrapper currentObserver;
        synchronized (this.mObserverMap) {
            currentObserver = this.mObserverMap.putIfAbsent(observer, wrapper);
        }

        if (currentObserver == null && this.mObservedTableTracker.onAdded(retrieveTableIdFromChangeIds(changeIds))) {
            ArchTaskExecutor.getInstance().executeOnDiskIO(this.mSyncTriggers);
        }

    }

    /**
     * Deduplicates so an observer with several patterns on one table counts once, which keeps
     * onAdded and onRemoved symmetric; patterns notes-*-title-update and notes-*-new-insert give
     * one entry, the index of notes.
     */
    private int[] retrieveTableIdFromChangeIds(String[] changeIds) {
        ArrayList<Integer> temp = new ArrayList();
        for (String changeId : changeIds) {
            int tableId = findTableId(changeId);
            if (!temp.contains(tableId)) {
                temp.add(tableId);
            }
        }
        int[] result = new int[temp.size()];
        for (int i = 0;i < result.length;i++) {
            result[i] = temp.get(i);
        }
        return result;
    }

    /**
     * Returns the table whose name, ignoring case, is the whole change id or its part before the
     * first "-". Throws IllegalArgumentException when there is none.
     */
    private int findTableId(String changeId) {
        for (String table : mTableNames) {
            // Appending "-" to both sides stops a shorter name matching as a bare prefix: with
            // tables note and notes, notes-5-new-insert starts with notes- but not with note-.
            if ((changeId + "-").toLowerCase().startsWith(table.toLowerCase() + "-")) {
                return this.mTableIdLookup.get(table);
            }
        }
        throw new IllegalArgumentException("the table change id does not match any table " + changeId);
    }

    /**
     * The WeakObserver, not the delegate, is the map key; it removes itself the first time it is
     * notified after the delegate was collected.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void addWeakObserver(ModificationTracker.Observer observer) {
        this.addObserver(new ModificationTracker.WeakObserver(this, observer));
    }

    /**
     * Decrements with the ids stored in the wrapper, the same array the add used, so the counts
     * return to where they were; a sync is scheduled when some table drops to zero observers. An
     * observer not in the map changes nothing.
     */
    @SuppressLint({"RestrictedApi"})
    public void removeObserver(@NonNull ModificationTracker.Observer observer) {
        ModificationTracker.ObserverWrapper wrapper;
        synchronized(this.mObserverMap) {
            wrapper = this.mObserverMap.remove(observer);
        }

        if (wrapper != null && this.mObservedTableTracker.onRemoved(retrieveTableIdFromChangeIds(wrapper.mTableChangeIdNames))) {
            ArchTaskExecutor.getInstance().executeOnDiskIO(this.mSyncTriggers);
        }

    }

    /**
     * Returns false when the database is closed. When it is open but not yet initialized,
     * getWritableDatabase is called for its side effect and mInitialized is checked again; a value
     * still false is logged.
     */
    private boolean ensureInitialization() {
        if (!this.mDatabase.isOpen()) {
            return false;
        } else {
            if (!this.mInitialized) {
                this.mDatabase.getOpenHelper().getWritableDatabase();
            }

            if (!this.mInitialized) {
                Log.e("ROOM", "database is not initialized even though it is open");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Calls made before the runnable starts schedule it only once.
     */
    @SuppressLint("RestrictedApi")
    public void refreshVersionsAsync() {
        if (this.mPendingRefresh.compareAndSet(false, true)) {
            ArchTaskExecutor.getInstance().executeOnDiskIO(this.mRefreshRunnable);
        }

    }

    /**
     * Runs the trigger sync and then the refresh on the calling thread, so triggers for newly
     * added observers exist before the log is read.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @WorkerThread
    public void refreshVersionsSync() {
        this.syncTriggers();
        this.mRefreshRunnable.run();
    }

    void syncTriggers() {
        this.mSyncTriggers.run();
    }

    /**
     * True when any pattern matches; an empty pattern array never matches.
     */
    private static boolean isMatchObserverCondition(String changeId, String[] changeIdPatterns) {
        for (String pattern : changeIdPatterns) {
            if (isMatch(pattern, changeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares segments split at "-": each pattern segment must be "*" or equal ignoring case, and
     * the counts must agree. Without "*" the lengths must also be equal, rejecting e.g.
     * notes-12-title-update against notes-5-title-update before splitting; notes-*-title-update
     * matches notes-5-title-update. A key value containing "-" adds segments, so it matches only
     * patterns with that many.
     */
    static boolean isMatch(String tableChangeIdPattern, String tableChangeId) {
        // A pattern without "-", such as a bare table name, never matches.
        if (!tableChangeIdPattern.contains("-")) {
            return false;
        }
        if (tableChangeIdPattern.contains("*") || tableChangeIdPattern.length() == tableChangeId.length()) {
            String[] segmentsOfTbChangeIdFromRequest = tableChangeIdPattern.split("-");
            String[] segmentsOfTbChangeId = tableChangeId.split("-");
            if (segmentsOfTbChangeIdFromRequest.length != segmentsOfTbChangeId.length) {
                return false;
            }
            int limit = segmentsOfTbChangeIdFromRequest.length;
            for (int i = 0; i < limit; ++i) {
                String value = segmentsOfTbChangeIdFromRequest[i];
                if (!TextUtils.equals(value, "*") && !TextUtils.equals(value.toLowerCase(), segmentsOfTbChangeId[i].toLowerCase())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static void log(String msg) {
        Log.d("dbTracker", msg);
    }


    /**
     * onInvalidated is empty, so an instance reacts to changes only through a subclass that
     * overrides it.
     */
    public static class ModificationObserver extends ModificationTracker.Observer {

        public ModificationObserver(@NonNull String[] changedId) {
            super(changedId);
        }

        public void onInvalidated(@NonNull Set<String> modifiedChangeId) {

        }
    }

    /**
     * Like ModificationObserver, its empty onInvalidated does nothing unless a subclass overrides
     * it.
     */
    public static class TableModificationObserver extends ModificationTracker.Observer {

        public TableModificationObserver(@NonNull String[] tables) {
            super(tables);
        }
        public void onInvalidated(@NonNull Set<String> changedTables) {

        }

    }

    /**
     * Holds the change id patterns used both to pick tables for the trigger counts and to filter
     * the ids passed to onInvalidated.
     */
    public abstract static class Observer {
        final String[] mTableChangeIds;

        public Observer(@NonNull String[] tableNames) {
            // The copy means later changes to the caller's array alter neither the counts nor the
            // matching.
            this.mTableChangeIds = Arrays.copyOf(tableNames, tableNames.length);
        }

        public abstract void onInvalidated(@NonNull Set<String> changeIds);
    }

    /**
     * Registered in place of a delegate so the tracker does not keep the delegate reachable.
     */
    static class WeakObserver extends ModificationTracker.Observer {
        final ModificationTracker mTracker;
        final WeakReference<ModificationTracker.Observer> mDelegateRef;

        WeakObserver(ModificationTracker tracker, ModificationTracker.Observer delegate) {
            super(delegate.mTableChangeIds);
            this.mTracker = tracker;
            this.mDelegateRef = new WeakReference(delegate);
        }

        public void onInvalidated(@NonNull Set<String> tables) {
            ModificationTracker.Observer observer = this.mDelegateRef.get();
            if (observer == null) {
                // Removing itself lowers the table counts, so triggers no longer needed are
                // dropped on the next sync.
                this.mTracker.removeObserver(this);
            } else {
                observer.onInvalidated(tables);
            }

        }
    }

    /**
     * Counts observers per table and turns count changes into per-table trigger actions; every
     * method synchronizes on the instance. mNeedsSync marks changes not yet handed out,
     * mPendingSync a pass in progress.
     */
    static class ObservedTableTracker {
        static final int NO_OP = 0;
        static final int ADD = 1;
        static final int REMOVE = 2;
        final long[] mTableObservers;
        final boolean[] mTriggerStates;
        final int[] mTriggerStateChanges;
        boolean mNeedsSync;
        boolean mPendingSync;

        ObservedTableTracker(int tableCount) {
            this.mTableObservers = new long[tableCount];
            this.mTriggerStates = new boolean[tableCount];
            this.mTriggerStateChanges = new int[tableCount];
            Arrays.fill(this.mTableObservers, 0L);
            Arrays.fill(this.mTriggerStates, false);
        }

        boolean onAdded(int... tableIds) {
            synchronized(this) {
                boolean needTriggerSync = false;
                int count = tableIds.length;

                for(int index = 0; index < count; ++index) {
                    int tableId = tableIds[index];
                    // Post-increment, so observerCount is the value before adding and 0 means the
                    // table just got its first observer.
                    long observerCount = this.mTableObservers[tableId]++;
                    if (observerCount == 0L) {
                        this.mNeedsSync = true;
                        needTriggerSync = true;
                    }
                }

                return needTriggerSync;
            }
        }

        boolean onRemoved(int... tableIds) {
            synchronized(this) {
                boolean needTriggerSync = false;
                int count = tableIds.length;

                for(int index = 0; index < count; ++index) {
                    int tableId = tableIds[index];
                    // Post-decrement; a previous count of 1 means the last observer has left.
                    long observerCount = this.mTableObservers[tableId]--;
                    if (observerCount == 1L) {
                        this.mNeedsSync = true;
                        needTriggerSync = true;
                    }
                }

                return needTriggerSync;
            }
        }

        /**
         * Returns null when nothing changed since the last sync or a sync is already running.
         * Otherwise it returns the shared mTriggerStateChanges array, holding NO_OP, ADD or REMOVE
         * per table, which the switch in mSyncTriggers reads. The next call
         * overwrites the array. mTriggerStates is updated here, before any trigger is actually
         * changed.
         */
        @Nullable
        int[] getTablesToSync() {
            synchronized(this) {
                if (this.mNeedsSync && !this.mPendingSync) {
                    int size = this.mTableObservers.length;

                    for(int i = 0; i < size; ++i) {
                        long count = this.mTableObservers[i];
                        // Counts [2, 0, 1] with states [true, true, false] give changes [ADD? no:
                        // NO_OP, REMOVE, ADD] and new states [true, false, true].
                        boolean newState = count > 0L;
                        if (newState != this.mTriggerStates[i]) {
                            this.mTriggerStateChanges[i] = newState ? ADD : REMOVE;
                        } else {
                            this.mTriggerStateChanges[i] = NO_OP;
                        }

                        this.mTriggerStates[i] = newState;
                    }

                    this.mPendingSync = true;
                    this.mNeedsSync = false;
                    return this.mTriggerStateChanges;
                } else {
                    return null;
                }
            }
        }

        /**
         * Clears mPendingSync so the next getTablesToSync can hand out changes again.
         */
        void onSyncCompleted() {
            synchronized(this) {
                this.mPendingSync = false;
            }
        }
    }


    /**
     * Pairs an observer with its patterns; mTableChangeIdNames is the same array as the observer's
     * and is also what removeObserver uses to undo the counts.
     */
    static class ObserverWrapper {
        final ModificationTracker.Observer mObserver;
        private final String[] mTableChangeIdNames;

        ObserverWrapper(ModificationTracker.Observer observer, String[] changeIdNames) {
            this.mObserver = observer;
            this.mTableChangeIdNames = changeIdNames;
        }

        /**
         * Calls onInvalidated once with every changed id that matches a pattern, or not at all
         * when none match; with pattern notes-*-title-update and changes notes-5-title-update and
         * notes-5-new-insert only the first is passed. The set is sized by the pattern count.
         */
        void checkForInvalidation(ArraySet<String> changedTableChangeIds) {
            Set<String> invalidateChanges = null;

            for(int tableChangeIds = this.mTableChangeIdNames.length,
                rowChangeIdSize = changedTableChangeIds.size(), t = 0;
                t < rowChangeIdSize; ++t) {
                String tableChangeId = changedTableChangeIds.valueAt(t);
                if (isMatchObserverCondition(tableChangeId, mTableChangeIdNames)) {
                    if (invalidateChanges == null) {
                        invalidateChanges = new ArraySet(tableChangeIds);
                    }
                    invalidateChanges.add(tableChangeId);
                }
            }
            if (invalidateChanges != null) {
                mObserver.onInvalidated(invalidateChanges);
            }
        }
    }
}
