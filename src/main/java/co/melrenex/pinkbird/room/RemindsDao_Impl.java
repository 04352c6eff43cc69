/*
 * Implements RemindsDao with Room over the alert table. Four statement objects are built once for
 * the writes, and the reads map each cursor row back to a UserRemind. Each write calls
 * beginTransaction, then setTransactionSuccessful, then endTransaction in finally, so an exception
 * before the commit mark rolls the change back. The nullable enable flag is stored as 1, 0 or
 * NULL, and timestamp as a nullable integer. getLiveData wraps the same SELECT in a
 * ComputableLiveData that reruns whenever Room reports a change to the alert table.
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

import co.melrenex.pinkbird.local.model.UserRemind;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the `alert` table, keyed by uid; every write runs in its own transaction.
 */
@SuppressWarnings("unchecked")
public class RemindsDao_Impl implements RemindsDao {
  /**
   * Database used for every statement, transaction and invalidation check.
   */
  private final RoomDatabase __db;

  /**
   * Insert statement compiled once and reused for each row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserRemind;

  /**
   * Deletes by uid alone.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserRemind;

  /**
   * Rewrites every column of the row with the same uid.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserRemind;

  /**
   * Reuses one compiled statement; it must be released after each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RemindsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Because of OR REPLACE, inserting a remind whose uid already exists replaces that row instead
    // of failing.
    this.__insertionAdapterOfUserRemind = new EntityInsertionAdapter<UserRemind>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `alert`(`enable`,`title`,`content`,`time`,`timestamp`,`uid`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRemind value) {
        // Boolean to integer: true binds 1, false binds 0 and null binds NULL, so all three states
        // survive the round trip.
        final Integer _tmp;
        if (value.getEnable() == null) {
          _tmp = null;
        } else {
          _tmp = value.getEnable() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        // Binding positions follow the column list: 1 enable, 2 title, 3 content, 4 time, 5
        // timestamp, 6 uid.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        if (value.getTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTime());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getTimestamp());
        }
        // uid is a primitive int, so it is always bound and never NULL.
        stmt.bindLong(6, value.getUid());
      }
    };
    this.__deletionAdapterOfUserRemind = new EntityDeletionOrUpdateAdapter<UserRemind>(__db) {
      @Override
      public String createQuery() {
        // Only the uid is bound; the other fields of the given remind are ignored.
        return "DELETE FROM `alert` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRemind value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfUserRemind = new EntityDeletionOrUpdateAdapter<UserRemind>(__db) {
      @Override
      public String createQuery() {
        // Matches the old uid and writes the same uid back; OR REPLACE makes a unique-constraint
        // conflict replace the clashing row instead of aborting.
        return "UPDATE OR REPLACE `alert` SET `enable` = ?,`title` = ?,`content` = ?,`time` = ?,`timestamp` = ?,`uid` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRemind value) {
        final Integer _tmp;
        if (value.getEnable() == null) {
          _tmp = null;
        } else {
          _tmp = value.getEnable() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        if (value.getTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTime());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getTimestamp());
        }
        // The uid fills both the SET and the WHERE slot, so an update never changes a row's key,
        // and a remind whose uid has no row changes nothing.
        stmt.bindLong(6, value.getUid());
        stmt.bindLong(7, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of alert is removed.
        final String _query = "DELETE FROM alert";
        return _query;
      }
    };
  }

  @Override
  public void insert(UserRemind remind) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserRemind.insert(remind);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<UserRemind> remindsList) {
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so either every row lands or none does; an empty
      // list commits an empty transaction.
      __insertionAdapterOfUserRemind.insert(remindsList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(UserRemind remind) {
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so deleting a uid that has no row passes silently.
      __deletionAdapterOfUserRemind.handle(remind);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(UserRemind remind) {
    __db.beginTransaction();
    try {
      __updateAdapterOfUserRemind.handle(remind);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction and released in finally after endTransaction, so the
    // statement is returned even when the delete throws.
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
  public List<UserRemind> get() {
    final String _sql = "SELECT * FROM alert";
    // The query object comes from a shared pool; the release in finally returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks one of these
      // columns.
      final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      // Sized by the row count; an empty table gives an empty list, never null.
      final List<UserRemind> _result = new ArrayList<UserRemind>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserRemind _item;
        final Boolean _tmpEnable;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfEnable)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfEnable);
        }
        if (_tmp == null) {
          _tmpEnable = null;
        } else {
          // Any stored value other than 0 reads as true: 1 and 5 both give true, 0 gives false,
          // and NULL gives null.
          _tmpEnable = _tmp != 0;
        }
        final String _tmpTitle;
        // getString gives null for a NULL column, so title, content and time keep their nulls.
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item = new UserRemind(_tmpEnable,_tmpTitle,_tmpContent,_tmpTime,_tmpTimestamp,_tmpUid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserRemind get(int remindId) {
    final String _sql = "SELECT * FROM alert WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as a parameter, not joined into the SQL text.
    _statement.bindLong(_argIndex, remindId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final UserRemind _result;
      // When no row has this uid the method returns null, so callers must check for it.
      if(_cursor.moveToFirst()) {
        final Boolean _tmpEnable;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfEnable)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfEnable);
        }
        if (_tmp == null) {
          _tmpEnable = null;
        } else {
          _tmpEnable = _tmp != 0;
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result = new UserRemind(_tmpEnable,_tmpTitle,_tmpContent,_tmpTime,_tmpTimestamp,_tmpUid);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<UserRemind>> getLiveData() {
    final String _sql = "SELECT * FROM alert";
    // Acquired once and reused by every recompute, so this statement is released only in finalize,
    // not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<UserRemind>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<UserRemind> compute() {
        // The observer is created on the first compute, when the LiveData first becomes active,
        // not when getLiveData is called.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("alert") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate() schedules another compute, so observers receive a fresh list after
              // any write to alert.
              invalidate();
            }
          };
          // The tracker holds the observer weakly; the field keeps it alive for as long as this
          // LiveData exists.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final List<UserRemind> _result = new ArrayList<UserRemind>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserRemind _item;
            final Boolean _tmpEnable;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfEnable)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfEnable);
            }
            if (_tmp == null) {
              _tmpEnable = null;
            } else {
              _tmpEnable = _tmp != 0;
            }
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item = new UserRemind(_tmpEnable,_tmpTitle,_tmpContent,_tmpTime,_tmpTimestamp,_tmpUid);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays open for the next recompute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement once this object is garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
