/*
 * Maps the single-table `profile` store to and from UserProfile objects through a RoomDatabase.
 * The constructor builds three statement adapters (insert, delete, update) that bind a
 * UserProfile's fields to SQL placeholders by position. The write methods run each adapter inside
 * its own transaction. Two read paths share the same column-to-object mapping: get() runs the
 * query once, and getLiveData() reruns it whenever Room's invalidation tracker reports a change to
 * `profile`.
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
import android.database.Cursor;
import android.support.annotation.NonNull;

import co.melrenex.pinkbird.local.model.UserProfile;

import java.util.Set;

/**
 * The four fields are set once in the constructor and never reassigned, so one DAO instance reuses
 * the same adapters for every call.
 */
public class ProfileDao_Impl implements ProfileDao {
  private final RoomDatabase __db;

  /**
   * Writes the row with INSERT OR REPLACE, so a uniqueness conflict replaces the existing row
   * instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserProfile;

  /**
   * Deletes by uid alone; no other field of the passed profile takes part in matching.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserProfile;

  /**
   * Rewrites every column of the row whose uid matches the passed profile.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserProfile;

  public ProfileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder order in the SQL must match the bind indexes below: uid is 1 and editVisibility
    // is 15. Adding a column means changing both together.
    this.__insertionAdapterOfUserProfile = new EntityInsertionAdapter<UserProfile>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `profile`(`uid`,`lop`,`loc`,`auto_end`,`zone`,`step`,`icon`,`nickname`,`birth`,`height`,`email`,`phone`,`token`,`timestamp`,`editVisibility`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserProfile value) {
        // uid is bound as a primitive with no null branch, unlike every other column here.
        stmt.bindLong(1, value.getUid());
        if (value.getLop() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getLop());
        }
        if (value.getLoc() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getLoc());
        }
        final Integer _tmp;
        // A nullable Boolean is stored as an integer with three states: true becomes 1, false
        // becomes 0, and null stays SQL NULL. getAuto_end() is called twice, so both calls must
        // return the same value.
        _tmp = value.getAuto_end() == null ? null : (value.getAuto_end() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.getZone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getZone());
        }
        if (value.getStep() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getStep());
        }
        if (value.getIcon() == null) {
          // String columns go through bindString; a null is sent as bindNull so the column stores
          // NULL.
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIcon());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNickname());
        }
        if (value.getBirth() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getBirth());
        }
        if (value.getHeight() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getHeight());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getEmail());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPhone());
        }
        if (value.getToken() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getToken());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getTimestamp());
        }
        if (value.getEditVisibility() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getEditVisibility());
        }
      }
    };
    this.__deletionAdapterOfUserProfile = new EntityDeletionOrUpdateAdapter<UserProfile>(__db) {
      @Override
      public String createQuery() {
        // With no matching uid, the statement affects zero rows and raises no error.
        return "DELETE FROM `profile` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserProfile value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    // The update statement has 16 placeholders: 15 SET values, then the WHERE key.
    this.__updateAdapterOfUserProfile = new EntityDeletionOrUpdateAdapter<UserProfile>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `profile` SET `uid` = ?,`lop` = ?,`loc` = ?,`auto_end` = ?,`zone` = ?,`step` = ?,`icon` = ?,`nickname` = ?,`birth` = ?,`height` = ?,`email` = ?,`phone` = ?,`token` = ?,`timestamp` = ?,`editVisibility` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserProfile value) {
        stmt.bindLong(1, value.getUid());
        if (value.getLop() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getLop());
        }
        if (value.getLoc() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getLoc());
        }
        final Integer _tmp;
        _tmp = value.getAuto_end() == null ? null : (value.getAuto_end() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.getZone() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getZone());
        }
        if (value.getStep() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getStep());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIcon());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNickname());
        }
        if (value.getBirth() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getBirth());
        }
        if (value.getHeight() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getHeight());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getEmail());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPhone());
        }
        if (value.getToken() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getToken());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getTimestamp());
        }
        if (value.getEditVisibility() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getEditVisibility());
        }
        // uid is bound a second time for the WHERE clause. Because SET `uid` gets the same value,
        // this update finds the row by the profile's own uid and leaves the key unchanged. It
        // cannot move a row to a new uid.
        stmt.bindLong(16, value.getUid());
      }
    };
  }

  /**
   * Writes the profile inside a transaction. setTransactionSuccessful is only reached if the
   * insert returns normally, so endTransaction in the finally block commits on success. If insert
   * throws, the transaction rolls back and the exception propagates.
   */
  @Override
  public void insert(final UserProfile profile) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserProfile.insert(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final UserProfile profile) {
    __db.beginTransaction();
    try {
      // handle() returns the number of rows deleted, but the result is discarded. Deleting a
      // profile that is not stored is silently a no-op.
      __deletionAdapterOfUserProfile.handle(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final UserProfile profile) {
    __db.beginTransaction();
    try {
      // Follows the same commit-or-roll-back pattern as insert. The affected-row count from
      // handle() is dropped, so updating a uid with no row does nothing and reports nothing.
      __updateAdapterOfUserProfile.handle(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Synchronously reads one profile row, or returns null when the table is empty. LIMIT 1 has no
   * ORDER BY, so if the table ever holds several rows, the query does not fix which one comes
   * back.
   */
  @Override
  public UserProfile get() {
    final String _sql = "SELECT * FROM profile LIMIT 1";
    // The query takes no bound arguments, so the pooled statement is acquired with an argument
    // count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved before moveToFirst. If the table lacks any expected column,
      // the call throws IllegalArgumentException even when the table is empty.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfLop = _cursor.getColumnIndexOrThrow("lop");
      final int _cursorIndexOfLoc = _cursor.getColumnIndexOrThrow("loc");
      final int _cursorIndexOfAutoEnd = _cursor.getColumnIndexOrThrow("auto_end");
      final int _cursorIndexOfZone = _cursor.getColumnIndexOrThrow("zone");
      final int _cursorIndexOfStep = _cursor.getColumnIndexOrThrow("step");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfBirth = _cursor.getColumnIndexOrThrow("birth");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfEditVisibility = _cursor.getColumnIndexOrThrow("editVisibility");
      final UserProfile _result;
      // moveToFirst returns false on an empty cursor, which leads to the null result below.
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        // getInt on a NULL uid would yield 0, since uid is read without an isNull check.
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final Integer _tmpLop;
        if (_cursor.isNull(_cursorIndexOfLop)) {
          _tmpLop = null;
        } else {
          _tmpLop = _cursor.getInt(_cursorIndexOfLop);
        }
        final Integer _tmpLoc;
        if (_cursor.isNull(_cursorIndexOfLoc)) {
          _tmpLoc = null;
        } else {
          _tmpLoc = _cursor.getInt(_cursorIndexOfLoc);
        }
        final Boolean _tmpAuto_end;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfAutoEnd)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfAutoEnd);
        }
        // Decoding accepts any non-zero integer as true. For example, a stored 2 reads back as
        // true, and then writes back as 1.
        _tmpAuto_end = _tmp == null ? null : _tmp != 0;
        final Integer _tmpZone;
        if (_cursor.isNull(_cursorIndexOfZone)) {
          _tmpZone = null;
        } else {
          _tmpZone = _cursor.getInt(_cursorIndexOfZone);
        }
        final Integer _tmpStep;
        if (_cursor.isNull(_cursorIndexOfStep)) {
          _tmpStep = null;
        } else {
          _tmpStep = _cursor.getInt(_cursorIndexOfStep);
        }
        final String _tmpIcon;
        // String columns are read with getString and no isNull check; a NULL column comes back as
        // null.
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        final Long _tmpBirth;
        if (_cursor.isNull(_cursorIndexOfBirth)) {
          _tmpBirth = null;
        } else {
          // birth and timestamp are read as 64-bit longs; the other numeric columns use 32-bit
          // getInt.
          _tmpBirth = _cursor.getLong(_cursorIndexOfBirth);
        }
        final Integer _tmpHeight;
        if (_cursor.isNull(_cursorIndexOfHeight)) {
          _tmpHeight = null;
        } else {
          _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        }
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final Integer _tmpEditVisibility;
        if (_cursor.isNull(_cursorIndexOfEditVisibility)) {
          _tmpEditVisibility = null;
        } else {
          _tmpEditVisibility = _cursor.getInt(_cursorIndexOfEditVisibility);
        }
        // Constructor arguments follow the table's column order, so reordering them would silently
        // assign values to the wrong fields.
        _result = new UserProfile(_tmpUid,_tmpLop,_tmpLoc,_tmpAuto_end,_tmpZone,_tmpStep,_tmpIcon,_tmpNickname,_tmpBirth,_tmpHeight,_tmpEmail,_tmpPhone,_tmpToken,_tmpTimestamp,_tmpEditVisibility);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to Room's pool even if mapping throws. The
      // statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns LiveData that recomputes the profile on a background executor whenever the `profile`
   * table is invalidated. It emits null when no row exists.
   */
  @Override
  public LiveData<UserProfile> getLiveData() {
    final String _sql = "SELECT * FROM profile LIMIT 1";
    // This one statement is reused by every compute() of the returned LiveData, so it is only
    // released in finalize, not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<UserProfile>() {
      // Holds a strong reference to the observer. The tracker keeps only a weak one, so the
      // observer stays registered exactly as long as this LiveData object is reachable.
      private InvalidationTracker.Observer _observer;

      @Override
      protected UserProfile compute() {
        // Registers lazily on the first compute, so no tracker observer exists until the LiveData
        // first becomes active.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("profile") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Marks the current value stale; ComputableLiveData then runs compute() again if it
              // has active observers.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each recompute opens a fresh cursor over the shared statement and closes it in the
        // finally block. The mapping below must match get() column for column.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfLop = _cursor.getColumnIndexOrThrow("lop");
          final int _cursorIndexOfLoc = _cursor.getColumnIndexOrThrow("loc");
          final int _cursorIndexOfAutoEnd = _cursor.getColumnIndexOrThrow("auto_end");
          final int _cursorIndexOfZone = _cursor.getColumnIndexOrThrow("zone");
          final int _cursorIndexOfStep = _cursor.getColumnIndexOrThrow("step");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
          final int _cursorIndexOfBirth = _cursor.getColumnIndexOrThrow("birth");
          final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
          final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
          final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
          final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfEditVisibility = _cursor.getColumnIndexOrThrow("editVisibility");
          final UserProfile _result;
          if(_cursor.moveToFirst()) {
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            final Integer _tmpLop;
            if (_cursor.isNull(_cursorIndexOfLop)) {
              _tmpLop = null;
            } else {
              _tmpLop = _cursor.getInt(_cursorIndexOfLop);
            }
            final Integer _tmpLoc;
            if (_cursor.isNull(_cursorIndexOfLoc)) {
              _tmpLoc = null;
            } else {
              _tmpLoc = _cursor.getInt(_cursorIndexOfLoc);
            }
            final Boolean _tmpAuto_end;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfAutoEnd)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfAutoEnd);
            }
            // Uses the same three-state decoding as get(): NULL becomes null, 0 becomes false, any
            // other value becomes true.
            _tmpAuto_end = _tmp == null ? null : _tmp != 0;
            final Integer _tmpZone;
            if (_cursor.isNull(_cursorIndexOfZone)) {
              _tmpZone = null;
            } else {
              _tmpZone = _cursor.getInt(_cursorIndexOfZone);
            }
            final Integer _tmpStep;
            if (_cursor.isNull(_cursorIndexOfStep)) {
              _tmpStep = null;
            } else {
              _tmpStep = _cursor.getInt(_cursorIndexOfStep);
            }
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final Long _tmpBirth;
            if (_cursor.isNull(_cursorIndexOfBirth)) {
              _tmpBirth = null;
            } else {
              _tmpBirth = _cursor.getLong(_cursorIndexOfBirth);
            }
            final Integer _tmpHeight;
            if (_cursor.isNull(_cursorIndexOfHeight)) {
              _tmpHeight = null;
            } else {
              _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            }
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final Integer _tmpEditVisibility;
            if (_cursor.isNull(_cursorIndexOfEditVisibility)) {
              _tmpEditVisibility = null;
            } else {
              _tmpEditVisibility = _cursor.getInt(_cursorIndexOfEditVisibility);
            }
            _result = new UserProfile(_tmpUid,_tmpLop,_tmpLoc,_tmpAuto_end,_tmpZone,_tmpStep,_tmpIcon,_tmpNickname,_tmpBirth,_tmpHeight,_tmpEmail,_tmpPhone,_tmpToken,_tmpTimestamp,_tmpEditVisibility);
          } else {
            // An empty table yields null, which is delivered to observers as the new value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Frees the shared statement when the LiveData is garbage collected. Until then, the pooled
      // statement stays held.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
