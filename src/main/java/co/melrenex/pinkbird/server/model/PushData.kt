/*
 * Pairs a session string with the queue of change records to push.
 */
package co.melrenex.pinkbird.server.model

import android.support.annotation.Keep

import co.melrenex.pinkbird.local.model.ChangeRecord

@Keep
data class PushData(
        var session: String,
        var queue: List<ChangeRecord>
)
