/*
 * Room entity for the "profile" table, keyed by uid, which defaults to 1. Every other field is
 * nullable and all but icon have defaults, so the no-argument constructor, which Room ignores,
 * only has to supply icon and zone.
 */
package co.melrenex.pinkbird.local.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.Keep

import com.google.gson.annotations.Expose

import java.util.Calendar

@Entity(tableName = "profile")
@Keep
data class UserProfile(
	@Expose(serialize = false, deserialize = false)
	@PrimaryKey val uid: Int = 1,

	var lop: Int? = 5,
	var loc: Int? = 28,
	var auto_end: Boolean? = true,
	var zone: Int? = Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000,

	var step: Int? = 0x0,

	var icon: String?,
	var nickname: String? = "",
	var birth: Long? = 0L,
	var height: Int? = 0,

	var email: String? = "",
	var phone: String? = "",

	var token: String? = "",
	var timestamp: Long? = 0L,

	var editVisibility: Int? = 2047
) {
	@Ignore
	constructor() : this(zone = Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000, icon = "")

}
