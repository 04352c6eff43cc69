/*
 * Room DAO for the changes table, a map from key string to change string. The constructor builds
 * three statement adapters for insert-or-replace, delete by key and update by key, plus one shared
 * prepared statement that deleteAll reuses. Every write runs inside a transaction on the shared
 * RoomDatabase. Reads come back either once as a list, or as LiveData that requeries whenever the
 * invalidation tracker reports a change to the table.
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

import co.melrenex.pinkbird.local.model.ChangeRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChangesDao_Impl implements ChangesDao {
  /**
   * Shared database; its transactions and invalidation tracker tie this DAO's writes to LiveData
   * observers.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfChangeRecord;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChangeRecord;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChangeRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChangesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE: inserting a record whose key already exists overwrites that row's change
    // instead of failing. A null key or change is bound as NULL and then rejected by the NOT NULL
    // columns.
    this.__insertionAdapterOfChangeRecord = new EntityInsertionAdapter<ChangeRecord>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, ChangeRecord value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getChange() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChange());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `changes`(`key`,`change`) VALUES (?,?)";
      }
    };
    // Deletion matches on key alone, so the change text of the passed record is ignored.
    this.__deletionAdapterOfChangeRecord = new EntityDeletionOrUpdateAdapter<ChangeRecord>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, ChangeRecord value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `changes` WHERE `key` = ?";
      }
    };
    // The key is bound twice, at position 1 as the new value and at position 3 in the WHERE
    // clause, so an update never moves a row to a different key.
    this.__updateAdapterOfChangeRecord = new EntityDeletionOrUpdateAdapter<ChangeRecord>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, ChangeRecord value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getChange() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChange());
        }
        if (value.getKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKey());
        }
      }

      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `changes` SET `key` = ?,`change` = ? WHERE `key` = ?";
      }
    };
    // One compiled statement reused across calls; each acquire must be paired with a release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM changes";
        return _query;
      }
    };
  }

  @Override
  public void insert(ChangeRecord record) {
    // If the adapter throws, endTransaction runs without the success mark and the write is rolled
    // back; the other write methods use the same sequence.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChangeRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<ChangeRecord> list) {
    __db.beginTransaction();
    try {
      // The whole list commits or rolls back together; when the list holds duplicate keys, the
      // last one's change is the one kept.
      __insertionAdapterOfChangeRecord.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ChangeRecord record) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfChangeRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ChangeRecord record) {
    __db.beginTransaction();
    try {
      __updateAdapterOfChangeRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction and released in finally, so the statement is returned even
    // when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ChangeRecord>> getLiveData() {
    final String _sql = "SELECT * FROM changes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute off the main thread when the LiveData becomes active, and
    // again after each invalidate(). Example: insert writes a row, the tracker reports the changes
    // table, onInvalidated calls invalidate, and compute requeries and posts the new list.
    return new ComputableLiveData<List<ChangeRecord>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ChangeRecord> compute() {
        // The observer is created on the first compute only; the weak registration lets it go once
        // this LiveData is collected.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("changes") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same RoomSQLiteQuery is reused on every compute, so it is released only in finalize,
        // not after each query.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up once by name before the loop; a missing column throws
          // IllegalArgumentException.
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
          final int _cursorIndexOfChange = _cursor.getColumnIndexOrThrow("change");
          // Presized to the row count; an empty table yields an empty list, never null.
          final List<ChangeRecord> _result = new ArrayList<ChangeRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChangeRecord _item;
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpChange;
            _tmpChange = _cursor.getString(_cursorIndexOfChange);
            _item = new ChangeRecord(_tmpKey,_tmpChange);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<ChangeRecord> get() {
    // One-shot read: the statement is released together with the cursor in finally, unlike
    // getLiveData, which keeps its statement for reuse.
    final String _sql = "SELECT * FROM changes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfChange = _cursor.getColumnIndexOrThrow("change");
      final List<ChangeRecord> _result = new ArrayList<ChangeRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChangeRecord _item;
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpChange;
        _tmpChange = _cursor.getString(_cursorIndexOfChange);
        _item = new ChangeRecord(_tmpKey,_tmpChange);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
