/*
 * Room database implementation holding a single table, channel_details. createOpenHelper gives a
 * RoomOpenHelper a delegate that creates, drops and validates that table and records the schema
 * identity hash, then builds the SQLite helper from the supplied configuration. The invalidation
 * tracker watches channel_details, so queries that observe it refresh after writes. clearAllTables
 * and the lazily created DAO both work through this instance and share its transactions and
 * tracker.
 */
package co.cytero.core.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import co.cytero.core.db.dao.ChannelDetailsDao;
import co.cytero.core.db.dao.ChannelDetailsDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class CyteroDatabase_Impl extends CyteroDatabase {
  // volatile so the unlocked null check in channelDetailsDao sees a fully built DAO that another
  // thread published.
  private volatile ChannelDetailsDao _channelDetailsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version 1 given to the delegate and the hash passed at the end go together with what
    // createAllTables writes; RoomOpenHelper compares the stored hash on open to catch a schema
    // that changed without a version bump.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channel_details` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT NOT NULL, `title` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash, and INSERT OR REPLACE keeps a single such row even if
        // creation runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"37b95a93ea2d42a344ddb0c88fbcf17d\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `channel_details`");
      }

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
        // mDatabase is assigned before the tracker is initialised and before user callbacks run,
        // so all of them can use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of channel_details: three non-null columns, with rowId at
        // primary-key position 1 and no foreign keys or indices. It reads the table as it exists
        // on disk after a migration and throws with both descriptions if they differ in any way.
        final HashMap<String, TableInfo.Column> _columnsChannelDetails = new HashMap<String, TableInfo.Column>(3);
        _columnsChannelDetails.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1));
        _columnsChannelDetails.put("id", new TableInfo.Column("id", "TEXT", true, 0));
        _columnsChannelDetails.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannelDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannelDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannelDetails = new TableInfo("channel_details", _columnsChannelDetails, _foreignKeysChannelDetails, _indicesChannelDetails);
        final TableInfo _existingChannelDetails = TableInfo.read(_db, "channel_details");
        if (! _infoChannelDetails.equals(_existingChannelDetails)) {
          throw new IllegalStateException("Migration didn't properly handle channel_details(co.cytero.core.db.model.DbChannelDetails).\n"
                  + " Expected:\n" + _infoChannelDetails + "\n"
                  + " Found:\n" + _existingChannelDetails);
        }
      }
    }, "37b95a93ea2d42a344ddb0c88fbcf17d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "channel_details");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since deleting every row there would block the UI.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `channel_details`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint moves the deletions into the main
      // file. VACUUM then shrinks the file, but only when no outer transaction is still open,
      // because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ChannelDetailsDao channelDetailsDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock. The second check
    // inside the lock stops two threads from each building a DAO.
    if (_channelDetailsDao != null) {
      return _channelDetailsDao;
    } else {
      synchronized(this) {
        if(_channelDetailsDao == null) {
          _channelDetailsDao = new ChannelDetailsDao_Impl(this);
        }
        return _channelDetailsDao;
      }
    }
  }
}
