/*
 * Room entity for the "changes" table: one change string per unique string key, which carries
 * @Expose with both flags off.
 */
package co.melrenex.pinkbird.local.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.Keep

import com.google.gson.annotations.Expose

@Entity(tableName = "changes")
@Keep
data class ChangeRecord(@PrimaryKey @Expose(serialize = false, deserialize = false) var key: String,
						var change: String)
