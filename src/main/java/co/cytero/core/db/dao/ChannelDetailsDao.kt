/*
 * Room DAO for channel_details with three operations: an observable read of all rows, a delete of
 * every row, and a single-row insert.
 */
package co.cytero.core.db.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query

import co.cytero.core.db.model.DbChannelDetails

@Dao
interface ChannelDetailsDao {

    @Query("select * from channel_details")
    fun getAll(): LiveData<List<DbChannelDetails>>

    @Query("delete from channel_details")
    fun deleteAll()

    @Insert
    fun insert(item: DbChannelDetails)
}
