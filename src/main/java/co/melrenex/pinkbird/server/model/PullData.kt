/*
 * Holds pulled reminders, a profile and records, and runs encodeAll on each record whenever the
 * records list is read.
 */
package co.melrenex.pinkbird.server.model

import android.support.annotation.Keep

import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.local.model.encodeAll

@Keep
open class PullData {
    var alerts: List<UserRemind>? = null
        get
    var profile: UserProfile? = null
    /**
     * Each read calls encodeAll on every element again, so repeated reads repeat the work; a null
     * or empty list comes back untouched.
     */
    var records: List<UserRecord>? = null
        get() {
            if (!field.isNullOrEmpty()) {
                field?.forEach {
                    it.encodeAll()
                }
            }

            return field
        }
}
