/*
 * Reminder time holder of minute, hour and day, defaulting to 08:00.
 */
package co.melrenex.pinkbird.local.model

import android.support.annotation.Keep

@Keep
data class RemindTime(var min: Int = 0,
					  var hour: Int = 8,
					  var day: String = "*")
