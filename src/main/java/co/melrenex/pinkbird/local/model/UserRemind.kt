/*
 * Room entity for a stored reminder in the "alert" table, keyed by an integer uid; every other
 * column is nullable.
 */
package co.melrenex.pinkbird.local.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.Keep

@Entity(tableName = "alert")
@Keep
data class UserRemind(
    @ColumnInfo var enable: Boolean?,
    var title: String?,
    var content: String?,
    var time: String?,
    var timestamp: Long?,
    @PrimaryKey var uid: Int
) {
    override fun toString() = "UserRemind(enable=$enable, title=$title, content=$content, time=$time, timestamp=$timestamp, uid=$uid)"
}
