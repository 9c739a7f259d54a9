/*
 * Room entity for one channel_details row, which copies channelId and title from an API Channel.
 */
package co.cytero.core.db.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import co.cytero.core.api.model.Channel

@Entity(tableName = "channel_details")
class DbChannelDetails {

    @PrimaryKey(autoGenerate = true)
    var rowId: Long = 0

    @ColumnInfo
    var id: String = ""
    @ColumnInfo
    var title: String = ""

    constructor()
    constructor(details: Channel) {
        id = details.channelId
        title = details.title
    }
}
