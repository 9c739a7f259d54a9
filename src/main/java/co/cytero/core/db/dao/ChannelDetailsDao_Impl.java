/*
 * Data access for channel_details on a RoomDatabase. insert and deleteAll each run one statement
 * inside the database's transaction. getAll returns LiveData that reruns the select whenever the
 * invalidation tracker reports that channel_details changed. The insert adapter and the delete
 * statement are prepared once per DAO and reused, and the select query object lives as long as the
 * returned LiveData.
 */
package co.cytero.core.db.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import co.cytero.core.db.model.DbChannelDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ChannelDetailsDao_Impl implements ChannelDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDbChannelDetails;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChannelDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbChannelDetails = new EntityInsertionAdapter<DbChannelDetails>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a rowId of 0 into NULL, so an entity with rowId 0 gets a fresh
        // autoincrement key while a nonzero rowId is inserted as given. OR ABORT makes a duplicate
        // rowId fail instead of replacing the existing row.
        return "INSERT OR ABORT INTO `channel_details`(`rowId`,`id`,`title`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbChannelDetails value) {
        stmt.bindLong(1, value.getRowId());
        // A null id or title is bound as NULL, which the NOT NULL columns reject with a constraint
        // error at insert time.
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from channel_details";
        return _query;
      }
    };
  }

  @Override
  public void insert(DbChannelDetails channel) {
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped, so endTransaction in finally rolls
      // the write back.
      __insertionAdapterOfDbChannelDetails.insert(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is taken before the transaction and released in finally, so the next
    // call can reuse it even when the delete throws.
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
  public LiveData<List<DbChannelDetails>> getAll() {
    final String _sql = "select * from channel_details";
    // Takes zero bind arguments. The query object is released only in finalize, so it stays valid
    // for every recompute of this LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<DbChannelDetails>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<DbChannelDetails> compute() {
        // The observer is registered on the first compute and kept in a field because the tracker
        // holds it only weakly; without that reference it could be collected and updates would
        // stop.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("channel_details") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate marks the data stale, so compute runs again and posts a fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("rowId");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          // Sized to the row count. An empty table yields an empty list, never null.
          final List<DbChannelDetails> _result = new ArrayList<DbChannelDetails>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbChannelDetails _item;
            _item = new DbChannelDetails();
            _item.setRowId(_cursor.getLong(_cursorIndexOfRowId));
            _item.setId(_cursor.getString(_cursorIndexOfId));
            _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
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
}
