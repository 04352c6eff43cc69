/*
 * Reminder option holding two string resource ids and a time string, compared by value over all
 * three.
 */
package co.melrenex.pinkbird.local.model

import android.support.annotation.StringRes

class RemindConfigItem(@StringRes val title: Int, @StringRes val content: Int, val time: String) {
    override fun equals(other: Any?) =
            if (this === other) true
            else if (other !is RemindConfigItem) false else title == other.title && content == other.content && time == other.time

    /**
     * Combines the same three fields that equals compares, so equal items hash alike.
     */
    override fun hashCode() = (title * 31 + content) * 31 + time.hashCode()
    override fun toString() = "RemindConfigItem(title=$title, content=$content, time=$time)"
}
