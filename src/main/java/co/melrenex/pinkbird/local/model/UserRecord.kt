/*
 * Room entity for one day's record in the "record" table, keyed by date, with nullable integer
 * fields for the tracked categories. isRecorded decides whether a day has any data, and it treats
 * a null field as filled in.
 */
package co.melrenex.pinkbird.local.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.Keep
import android.text.TextUtils
import co.melrenex.pinkbird.util.toMillis
import co.melrenex.pinkbird.util.toSeconds
import com.prolificinteractive.materialcalendarview.CalendarDay

@Entity(tableName = "record")
@Keep
data class UserRecord(
    @PrimaryKey var date: Long,
    var state: Int? = 0,
    var mf: Int? = 0,
    var mood: Int? = 0,
    var vd: Int? = 0,
    var exercise: Int? = 0,
    var other: Int? = 0,
    var symptom: Int? = 0,
    var sex: Int? = 0,
    var drug: Boolean? = false,
    var temp: Float = 0f,
    var weight: Float = 0f,
    var note: String = "",
    var timestamp: Long? = 0L
) {
    @Ignore
    constructor() : this(0L)

    /**
     * Runs the date through toSeconds before storing it, unlike the primary constructor, which
     * Room uses and which stores it unchanged; the no-argument constructor also goes through here.
     */
    @Ignore
    constructor(date: Long) : this(date.toSeconds(), state = 0)

    // A non-zero state counts as recorded when checked; otherwise any non-empty field does.
    @Ignore
    fun isRecorded(checkStateAs0: Boolean = true) = if (checkStateAs0 && (state == null || state != 0)) {
        // Reached when the state is being checked and it is null or non-zero; state 0 with mood
        // null still returns true, through the else branch.
        true
    } else {
        (mf == null || mf != 0) || (mood == null || mood != 0) ||
                (symptom == null || symptom != 0) ||
                (sex == null || sex != 0) || drug == true ||
                temp != 0f || weight != 0f ||
                !TextUtils.equals(note, "") ||
                (vd == null || vd != 0) || (exercise == null || exercise != 0) ||
                (other == null || other != 0)
    }

    override fun toString(): String {
        // Logs the date as the hash of its CalendarDay after toMillis, not as the stored value.
        return "UserRecord::date:${CalendarDay.from(date.toMillis()).hashCode()}, state:$state, " +
                "mf:$mf, mood:$mood, symptom:${symptom}, sex:$sex, drug:$drug, timestamp:$timestamp, " +
                "temp:$temp, weight:$weight, note:$note, vd:$vd, exercise:$exercise, other:$other"
    }
}
