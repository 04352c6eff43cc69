/*
 * Extension helpers for UserRemind records. They convert between a list of RemindTime and the
 * single time string stored on the record, copy one reminder into another, build the numbered
 * preset reminders and find a reminder by uid. The timeList property is built on formatTimes and
 * parseTimes. formatTimes writes the plain form "m1,m2 h1,h2 day", and parseTimes reads that form
 * or a JSON array. A list stored through timeList keeps only the day of its first entry.
 */
package co.melrenex.pinkbird.local.model

import android.text.TextUtils
import co.melrenex.pinkbird.c.ReminderDefaults
import co.melrenex.pinkbird.util.getString
import co.melrenex.pinkbird.util.parseIntOrZero
import co.melrenex.pinkbird.util.toSeconds
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Reading throws a NullPointerException whenever parseTimes returns null, for example on an empty
 * time string. Writing replaces time with the plain form built by formatTimes.
 */
var UserRemind.timeList: List<RemindTime>
    get() = parseTimes(time)!!
    set(value) {
        time = formatTimes(value)
    }


/**
 * Mutates and returns the receiver itself rather than a new object, so references already held to
 * it see the copied values.
 */
fun UserRemind.copyRemind(newData: UserRemind): UserRemind {
    time = newData.time
    title = newData.title
    content = newData.content
    enable = newData.enable
    timestamp = newData.timestamp
    uid = newData.uid
    return this
}

/**
 * A uid outside the preset range returns title unchanged, even when it is null or empty. Inside
 * the range, a non-empty title wins; otherwise the text comes from the preset's content resource,
 * not its title. Example: uid 2 with title "" gives getString(presets[2].content).
 */
fun getTitleOrDefault(uid: Int, title: String?): CharSequence? {
    if (uid < 0 || uid >= ReminderDefaults.presets.size) return title
    if (!TextUtils.isEmpty(title)) return title
    return getString(ReminderDefaults.presets[uid].content)
}

/**
 * Branches 0 to 5 build the same shape from the preset at that index: disabled, empty content, the
 * preset's time string and the current time in seconds. Any other uid throws
 * UnsupportedOperationException.
 */
fun createPresetRemind(uid: Int): UserRemind {
    return when (uid) {
        0 -> UserRemind(
            enable = false,
            title = getString(ReminderDefaults.presets[uid].title),
            content = "",
            time = ReminderDefaults.presets[uid].time,
            timestamp = System.currentTimeMillis().toSeconds(),
            uid = uid)
        1 -> UserRemind(
            enable = false,
            title = getString(ReminderDefaults.presets[uid].title),
            content = "",
            time = ReminderDefaults.presets[uid].time,
            timestamp = System.currentTimeMillis().toSeconds(),
            uid = uid)
        2 -> UserRemind(
            enable = false,
            title = getString(ReminderDefaults.presets[uid].title),
            content = "",
            time = ReminderDefaults.presets[uid].time,
            timestamp = System.currentTimeMillis().toSeconds(),
            uid = uid)
        3 -> UserRemind(
            enable = false,
            title = getString(ReminderDefaults.presets[uid].title),
            content = "",
            time = ReminderDefaults.presets[uid].time,
            timestamp = System.currentTimeMillis().toSeconds(),
            uid = uid)
        4 -> UserRemind(
            enable = false,
            title = getString(ReminderDefaults.presets[uid].title),
            content = "",
            time = ReminderDefaults.presets[uid].time,
            timestamp = System.currentTimeMillis().toSeconds(),
            uid = uid)
        5 -> UserRemind(
            enable = false,
            title = getString(ReminderDefaults.presets[uid].title),
            content = "",
            time = ReminderDefaults.presets[uid].time,
            timestamp = System.currentTimeMillis().toSeconds(),
            uid = uid)
        else -> throw UnsupportedOperationException("the id:$uid is not support")
    }
}

/**
 * Null or empty input gives "". Otherwise the string is every minute comma-joined, a space, every
 * hour comma-joined, a space, then a day. Example: entries (min 30, hour 8) and (min 0, hour 20)
 * with day d give "30,0 8,20 d".
 */
fun formatTimes(timeList: List<RemindTime>?): String {
    if (timeList == null || timeList.isEmpty()) return ""
    val length = timeList.size

    val builder = StringBuilder()
    val minArray = IntArray(length)
    val hourArray = IntArray(length)
    timeList.forEachIndexed { index, time ->
        minArray[index] = time.min
        hourArray[index] = time.hour
    }
    for (i in 0 until length) {
        if (i == length - 1) {
            builder.append(minArray[i]).append(" ")
        } else {
            builder.append(minArray[i]).append(",")
        }
    }
    for (i in 0 until length) {
        if (i == length - 1) {
            builder.append(hourArray[i]).append(" ")
        } else {
            builder.append(hourArray[i]).append(",")
        }
    }
    // Only the first entry's day is written, so different days on later entries are lost.
    // parseTimes then gives this one day to every entry.
    builder.append(timeList[0].day)
    return builder.toString()
}

/**
 * Accepts either a JSON array or the plain form written by formatTimes; returns null on empty
 * input, an empty or unreadable JSON array, or mismatched minute and hour counts.
 */
fun parseTimes(timeString: String?): List<RemindTime>? {
    var resultTimes: List<RemindTime>? = null
    // TextUtils.isEmpty is true for both null and "", so either returns null.
    if (TextUtils.isEmpty(timeString)) return resultTimes

    // JSON form
    if (timeString!!.contains('[')) {
        // Any string containing '[' takes this path, even if it is not valid JSON. A parse error
        // is printed and leaves resultTimes null.
        val gson = Gson()
        try {
            resultTimes = gson.fromJson(timeString, object : TypeToken<List<RemindTime>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // An empty or unreadable JSON result gives null; the plain-form parser cannot read it.
        if (resultTimes != null && !resultTimes.isEmpty()) {
            return resultTimes
        }
        return null
    }

    // plain form: "<minutes> <hours> <day>", minutes and hours comma-separated
    val remindTimes = timeString.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    // Splitting "30,0 8,20 d" gives minutes ["30","0"], hours ["8","20"] and day "d".
    // dropLastWhile removes trailing empty pieces, so a trailing comma adds no entry.
    val minArray = remindTimes[0].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    val hourArray = remindTimes[1].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    // Unequal minute and hour counts return null here, because resultTimes is still null at this
    // point.
    if (minArray.size != hourArray.size || minArray.isEmpty()) return resultTimes

    resultTimes = ArrayList(minArray.size)
    for (i in minArray.indices) {
        val time = RemindTime()
        time.min = parseIntOrZero(minArray[i])
        time.hour = parseIntOrZero(hourArray[i])
        // Every entry gets the same third token as its day, mirroring formatTimes.
        time.day = remindTimes[2]
        resultTimes.add(time)
    }
    return resultTimes
}

/**
 * A null or empty receiver gives null. Otherwise the first reminder in list order with that uid is
 * returned, so later duplicates are ignored.
 */
fun List<UserRemind>?.findRemindByUid(uid: Int): UserRemind? {
    if (this == null || this.isEmpty()) return null
    val foundList = this.filter { it.uid == uid }
    if (foundList.isEmpty()) return null
    return foundList[0]
}
