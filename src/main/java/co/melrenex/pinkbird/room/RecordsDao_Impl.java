/*
 * Maps UserRecord objects to rows of the record table and back through Room's SQLite statements.
 * The constructor builds an insert adapter, a delete adapter, an update adapter and a shared
 * delete-all statement, all on one RoomDatabase. Each write runs inside a transaction that commits
 * only if the adapter or statement returns without throwing. Reads copy each row column by column
 * into a new UserRecord, turning NULL into null for boxed fields and the drug column's integers
 * into a Boolean. Delete and update find rows by date alone, and getLiveData wraps the full read
 * so it runs again whenever the invalidation tracker reports a change to record.
 */
package co.melrenex.pinkbird.room;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import co.melrenex.pinkbird.local.model.UserRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The adapter fields are declared without type arguments, so calling them with UserRecord raises
 * unchecked warnings; this annotation suppresses them for the whole class.
 */
@SuppressWarnings("unchecked")
public class RecordsDao_Impl implements RecordsDao {
  /**
   * Every statement, query and transaction in this class runs on this database, and getLiveData
   * registers with its invalidation tracker.
   */
  private final RoomDatabase __db;
  /**
   * Typed for UserRecord when built, and shared by both insert and insertList.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserRecord;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserRecord;
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserRecord;
  /**
   * Compiled once and handed out through acquire and release, so deleteAll must give it back after
   * each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  /**
   * Each adapter and the shared statement is tied to the given database, so all of them take part
   * in that database's transactions.
   */
  public RecordsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserRecord = new EntityInsertionAdapter<UserRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite delete any existing row that would clash on a unique or primary
        // key before inserting, so an insert of an existing record overwrites it instead of
        // failing.
        return "INSERT OR REPLACE INTO `record`(`date`,`state`,`mf`,`mood`,`vd`,`exercise`,`other`,`symptom`,`sex`,`drug`,`temp`,`weight`,`note`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecord value) {
        // Placeholders are 1-based and follow the column list in order; date is bound with no null
        // check, while each boxed field below binds NULL when its getter returns null.
        stmt.bindLong(1, value.getDate());
        if (value.getState() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getState());
        }
        if (value.getMf() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getMf());
        }
        if (value.getMood() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getMood());
        }
        if (value.getVd() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getVd());
        }
        if (value.getExercise() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getExercise());
        }
        if (value.getOther() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getOther());
        }
        if (value.getSymptom() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSymptom());
        }
        if (value.getSex() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getSex());
        }
        // drug is stored as an integer: true becomes 1, false becomes 0 and null stays NULL, so
        // the column keeps all three states.
        final Integer _tmp;
        if (value.getDrug() == null) {
          _tmp = null;
        } else {
          _tmp = value.getDrug() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        // temp and weight are bound with no null check; a float such as 36.6f widens to the double
        // 36.59999847412109375 and narrows back to 36.6f when read with getFloat.
        stmt.bindDouble(11, value.getTemp());
        stmt.bindDouble(12, value.getWeight());
        if (value.getNote() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getNote());
        }
        // timestamp is a nullable Long, so a record with no timestamp is stored as NULL rather
        // than 0.
        if (value.getTimestamp() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getTimestamp());
        }
      }
    };
    this.__deletionAdapterOfUserRecord = new EntityDeletionOrUpdateAdapter<UserRecord>(__db) {
      @Override
      public String createQuery() {
        // Only date is matched, so a row with the same date is removed whatever its other columns
        // hold.
        return "DELETE FROM `record` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecord value) {
        stmt.bindLong(1, value.getDate());
      }
    };
    this.__updateAdapterOfUserRecord = new EntityDeletionOrUpdateAdapter<UserRecord>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, date included, on the row whose date matches; OR REPLACE lets SQLite
        // delete another row that would clash on a unique key instead of aborting the update.
        return "UPDATE OR REPLACE `record` SET `date` = ?,`state` = ?,`mf` = ?,`mood` = ?,`vd` = ?,`exercise` = ?,`other` = ?,`symptom` = ?,`sex` = ?,`drug` = ?,`temp` = ?,`weight` = ?,`note` = ?,`timestamp` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecord value) {
        // Positions 1 to 14 are bound exactly as in the insert adapter, so a change to one
        // column's binding has to be made in both places.
        stmt.bindLong(1, value.getDate());
        if (value.getState() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getState());
        }
        if (value.getMf() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getMf());
        }
        if (value.getMood() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getMood());
        }
        if (value.getVd() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getVd());
        }
        if (value.getExercise() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getExercise());
        }
        if (value.getOther() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getOther());
        }
        if (value.getSymptom() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSymptom());
        }
        if (value.getSex() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getSex());
        }
        final Integer _tmp;
        if (value.getDrug() == null) {
          _tmp = null;
        } else {
          _tmp = value.getDrug() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        stmt.bindDouble(11, value.getTemp());
        stmt.bindDouble(12, value.getWeight());
        if (value.getNote() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getNote());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getTimestamp());
        }
        // Position 15 fills the WHERE clause; because it comes from the same getDate as position
        // 1, this update can't move a record to a different date.
        stmt.bindLong(15, value.getDate());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no placeholders, so it can be executed as soon as it is acquired with nothing to
        // bind.
        final String _query = "DELETE FROM record";
        return _query;
      }
    };
  }

  @Override
  public void insert(UserRecord records) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // rolls the write back; either way the transaction is closed.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<UserRecord> recordsList) {
    __db.beginTransaction();
    try {
      // All elements go in under one transaction, so a failure on any row rolls back the whole
      // list.
      __insertionAdapterOfUserRecord.insert(recordsList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(UserRecord records) {
    __db.beginTransaction();
    try {
      // handle runs the date-keyed DELETE; a record whose date matches no row changes nothing.
      __deletionAdapterOfUserRecord.handle(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(UserRecord records) {
    __db.beginTransaction();
    try {
      // Runs the date-keyed UPDATE; a record whose date matches no existing row changes nothing,
      // since this path never inserts.
      __updateAdapterOfUserRecord.handle(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction starts and released only after endTransaction, in the
    // finally, so the shared statement goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing lets later deleteAll calls reuse the same compiled statement.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<UserRecord> get() {
    final String _sql = "SELECT * FROM record";
    // The second argument is the number of bind arguments, zero here; the query is released in the
    // finally after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once per query, not per row, so the column order of
      // SELECT * does not matter; a missing column throws before any row is read.
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfMf = _cursor.getColumnIndexOrThrow("mf");
      final int _cursorIndexOfMood = _cursor.getColumnIndexOrThrow("mood");
      final int _cursorIndexOfVd = _cursor.getColumnIndexOrThrow("vd");
      final int _cursorIndexOfExercise = _cursor.getColumnIndexOrThrow("exercise");
      final int _cursorIndexOfOther = _cursor.getColumnIndexOrThrow("other");
      final int _cursorIndexOfSymptom = _cursor.getColumnIndexOrThrow("symptom");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfDrug = _cursor.getColumnIndexOrThrow("drug");
      final int _cursorIndexOfTemp = _cursor.getColumnIndexOrThrow("temp");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // Sized from the row count so the list need not grow; an empty table gives an empty list,
      // never null.
      final List<UserRecord> _result = new ArrayList<UserRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserRecord _item;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final Integer _tmpState;
        // isNull is checked first because getInt returns a primitive and can't express null; each
        // nullable Integer field below follows the same pattern.
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getInt(_cursorIndexOfState);
        }
        final Integer _tmpMf;
        if (_cursor.isNull(_cursorIndexOfMf)) {
          _tmpMf = null;
        } else {
          _tmpMf = _cursor.getInt(_cursorIndexOfMf);
        }
        final Integer _tmpMood;
        if (_cursor.isNull(_cursorIndexOfMood)) {
          _tmpMood = null;
        } else {
          _tmpMood = _cursor.getInt(_cursorIndexOfMood);
        }
        final Integer _tmpVd;
        if (_cursor.isNull(_cursorIndexOfVd)) {
          _tmpVd = null;
        } else {
          _tmpVd = _cursor.getInt(_cursorIndexOfVd);
        }
        final Integer _tmpExercise;
        if (_cursor.isNull(_cursorIndexOfExercise)) {
          _tmpExercise = null;
        } else {
          _tmpExercise = _cursor.getInt(_cursorIndexOfExercise);
        }
        final Integer _tmpOther;
        if (_cursor.isNull(_cursorIndexOfOther)) {
          _tmpOther = null;
        } else {
          _tmpOther = _cursor.getInt(_cursorIndexOfOther);
        }
        final Integer _tmpSymptom;
        if (_cursor.isNull(_cursorIndexOfSymptom)) {
          _tmpSymptom = null;
        } else {
          _tmpSymptom = _cursor.getInt(_cursorIndexOfSymptom);
        }
        final Integer _tmpSex;
        if (_cursor.isNull(_cursorIndexOfSex)) {
          _tmpSex = null;
        } else {
          _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        }
        final Boolean _tmpDrug;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDrug)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDrug);
        }
        if (_tmp == null) {
          _tmpDrug = null;
        } else {
          // Any non-zero value reads as true, so a stored 2 gives true and 0 gives false, matching
          // the 1 and 0 the adapters write.
          _tmpDrug = _tmp != 0;
        }
        final float _tmpTemp;
        // temp and weight have no isNull check and are read straight into primitive floats.
        _tmpTemp = _cursor.getFloat(_cursorIndexOfTemp);
        final float _tmpWeight;
        _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
        final String _tmpNote;
        // note is read with no isNull check, unlike the boxed numeric fields above.
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        // Arguments follow the constructor's parameter order, which matches the column order of
        // the insert statement.
        _item = new UserRecord(_tmpDate,_tmpState,_tmpMf,_tmpMood,_tmpVd,_tmpExercise,_tmpOther,_tmpSymptom,_tmpSex,_tmpDrug,_tmpTemp,_tmpWeight,_tmpNote,_tmpTimestamp);
        _result.add(_item);
      }
      // Rows come back in whatever order SQLite returns them, since the query has no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserRecord get(long date) {
    final String _sql = "SELECT * FROM record WHERE date = ?";
    // One bind argument; date fills the single placeholder at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, date);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfMf = _cursor.getColumnIndexOrThrow("mf");
      final int _cursorIndexOfMood = _cursor.getColumnIndexOrThrow("mood");
      final int _cursorIndexOfVd = _cursor.getColumnIndexOrThrow("vd");
      final int _cursorIndexOfExercise = _cursor.getColumnIndexOrThrow("exercise");
      final int _cursorIndexOfOther = _cursor.getColumnIndexOrThrow("other");
      final int _cursorIndexOfSymptom = _cursor.getColumnIndexOrThrow("symptom");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfDrug = _cursor.getColumnIndexOrThrow("drug");
      final int _cursorIndexOfTemp = _cursor.getColumnIndexOrThrow("temp");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final UserRecord _result;
      // Only the first row is mapped: if several rows share the date, the rest are ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final Integer _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getInt(_cursorIndexOfState);
        }
        final Integer _tmpMf;
        if (_cursor.isNull(_cursorIndexOfMf)) {
          _tmpMf = null;
        } else {
          _tmpMf = _cursor.getInt(_cursorIndexOfMf);
        }
        final Integer _tmpMood;
        if (_cursor.isNull(_cursorIndexOfMood)) {
          _tmpMood = null;
        } else {
          _tmpMood = _cursor.getInt(_cursorIndexOfMood);
        }
        final Integer _tmpVd;
        if (_cursor.isNull(_cursorIndexOfVd)) {
          _tmpVd = null;
        } else {
          _tmpVd = _cursor.getInt(_cursorIndexOfVd);
        }
        final Integer _tmpExercise;
        if (_cursor.isNull(_cursorIndexOfExercise)) {
          _tmpExercise = null;
        } else {
          _tmpExercise = _cursor.getInt(_cursorIndexOfExercise);
        }
        final Integer _tmpOther;
        if (_cursor.isNull(_cursorIndexOfOther)) {
          _tmpOther = null;
        } else {
          _tmpOther = _cursor.getInt(_cursorIndexOfOther);
        }
        final Integer _tmpSymptom;
        if (_cursor.isNull(_cursorIndexOfSymptom)) {
          _tmpSymptom = null;
        } else {
          _tmpSymptom = _cursor.getInt(_cursorIndexOfSymptom);
        }
        final Integer _tmpSex;
        if (_cursor.isNull(_cursorIndexOfSex)) {
          _tmpSex = null;
        } else {
          _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        }
        final Boolean _tmpDrug;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDrug)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDrug);
        }
        if (_tmp == null) {
          _tmpDrug = null;
        } else {
          _tmpDrug = _tmp != 0;
        }
        final float _tmpTemp;
        _tmpTemp = _cursor.getFloat(_cursorIndexOfTemp);
        final float _tmpWeight;
        _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _result = new UserRecord(_tmpDate,_tmpState,_tmpMf,_tmpMood,_tmpVd,_tmpExercise,_tmpOther,_tmpSymptom,_tmpSex,_tmpDrug,_tmpTemp,_tmpWeight,_tmpNote,_tmpTimestamp);
      } else {
        // No matching row gives null, so callers must check before using the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getRecordsCount() {
    final String _sql = "SELECT COUNT(*) FROM record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) without GROUP BY yields one row; the moveToFirst guard falls back to 0 if the
      // cursor comes back empty anyway.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<UserRecord>> getLiveData() {
    // No query runs here; the statement is only prepared, and compute runs it when the LiveData
    // needs a value.
    final String _sql = "SELECT * FROM record";
    // Acquired once for the life of the returned LiveData and reused by every compute, so it is
    // released in finalize rather than after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<UserRecord>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<UserRecord> compute() {
        // The observer is created on the first compute and kept in a field; since it is added as a
        // weak observer, this field is what keeps it from being collected while the LiveData
        // lives.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("record") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // A change to the record table marks this LiveData invalid, which makes
              // ComputableLiveData run compute again and publish a new list.
              invalidate();
            }
          };
          // Registered before the first query runs, so a write that lands during or after this
          // first query still triggers a recomputation.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Maps rows exactly as get() does, producing a fresh list on each recomputation.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          final int _cursorIndexOfMf = _cursor.getColumnIndexOrThrow("mf");
          final int _cursorIndexOfMood = _cursor.getColumnIndexOrThrow("mood");
          final int _cursorIndexOfVd = _cursor.getColumnIndexOrThrow("vd");
          final int _cursorIndexOfExercise = _cursor.getColumnIndexOrThrow("exercise");
          final int _cursorIndexOfOther = _cursor.getColumnIndexOrThrow("other");
          final int _cursorIndexOfSymptom = _cursor.getColumnIndexOrThrow("symptom");
          final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
          final int _cursorIndexOfDrug = _cursor.getColumnIndexOrThrow("drug");
          final int _cursorIndexOfTemp = _cursor.getColumnIndexOrThrow("temp");
          final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
          final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final List<UserRecord> _result = new ArrayList<UserRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserRecord _item;
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final Integer _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getInt(_cursorIndexOfState);
            }
            final Integer _tmpMf;
            if (_cursor.isNull(_cursorIndexOfMf)) {
              _tmpMf = null;
            } else {
              _tmpMf = _cursor.getInt(_cursorIndexOfMf);
            }
            final Integer _tmpMood;
            if (_cursor.isNull(_cursorIndexOfMood)) {
              _tmpMood = null;
            } else {
              _tmpMood = _cursor.getInt(_cursorIndexOfMood);
            }
            final Integer _tmpVd;
            if (_cursor.isNull(_cursorIndexOfVd)) {
              _tmpVd = null;
            } else {
              _tmpVd = _cursor.getInt(_cursorIndexOfVd);
            }
            final Integer _tmpExercise;
            if (_cursor.isNull(_cursorIndexOfExercise)) {
              _tmpExercise = null;
            } else {
              _tmpExercise = _cursor.getInt(_cursorIndexOfExercise);
            }
            final Integer _tmpOther;
            if (_cursor.isNull(_cursorIndexOfOther)) {
              _tmpOther = null;
            } else {
              _tmpOther = _cursor.getInt(_cursorIndexOfOther);
            }
            final Integer _tmpSymptom;
            if (_cursor.isNull(_cursorIndexOfSymptom)) {
              _tmpSymptom = null;
            } else {
              _tmpSymptom = _cursor.getInt(_cursorIndexOfSymptom);
            }
            final Integer _tmpSex;
            if (_cursor.isNull(_cursorIndexOfSex)) {
              _tmpSex = null;
            } else {
              _tmpSex = _cursor.getInt(_cursorIndexOfSex);
            }
            final Boolean _tmpDrug;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfDrug)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfDrug);
            }
            if (_tmp == null) {
              _tmpDrug = null;
            } else {
              _tmpDrug = _tmp != 0;
            }
            final float _tmpTemp;
            _tmpTemp = _cursor.getFloat(_cursorIndexOfTemp);
            final float _tmpWeight;
            _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _item = new UserRecord(_tmpDate,_tmpState,_tmpMf,_tmpMood,_tmpVd,_tmpExercise,_tmpOther,_tmpSymptom,_tmpSex,_tmpDrug,_tmpTemp,_tmpWeight,_tmpNote,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed; the statement stays acquired for the next recomputation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The reused query is released only when this ComputableLiveData object is finalized by
        // the garbage collector.
        _statement.release();
      }
    }.getLiveData();
  }
}
