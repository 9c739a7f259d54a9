/*
 * Room database with schema version 1 and a single channel_details table, which is read and
 * written through the DAO it supplies.
 */
package co.cytero.core.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

import co.cytero.core.db.dao.ChannelDetailsDao
import co.cytero.core.db.model.DbChannelDetails

@Database(entities = [DbChannelDetails::class], version = 1)
abstract class CyteroDatabase : RoomDatabase() {
    abstract fun channelDetailsDao(): ChannelDetailsDao
}
