/*
 * Extensions over UserRecord that convert its date with toMillis and rewrite small category codes
 * into their encoded values. Each encoder reads and writes only its own field and leaves null or
 * unlisted values as they are, so the order inside encodeAll does not change the result.
 */
@file:JvmName("UserRecordKt")

package co.melrenex.pinkbird.local.model

import co.melrenex.pinkbird.util.AppUtils.computeFlags
import co.melrenex.pinkbird.util.toMillis
import co.melrenex.pinkbird.util.toSeconds
import java.util.Date

fun UserRecord.toEpochMillis(): Long {
    return date.toMillis()
}

val UserRecord.dateInMillis: Long
    get() = toEpochMillis()

fun UserRecord.toDate(): Date = Date(toEpochMillis())

/**
 * Null counts as having a state, as in isRecorded.
 */
fun UserRecord.hasState(): Boolean {
    return state == null || state != 0
}

fun UserRecord.encodeAll() {
    encodeMf()
    encodeMood()
    encodeSex()
    encodeState()
    encodeSymptom()
}

fun UserRecord.encodeState() {
    // Adds ten to 1, 2 or 3; no output equals an input, so a second call changes nothing.
    state = when (state) {
        1 -> 11
        2 -> 12
        3 -> 13
        else -> state
    }
}

fun UserRecord.encodeSex() {
    // Maps n to 32 / n, so 2 becomes 16.
    sex = when (sex) {
        4 -> 8
        2 -> 16
        1 -> 32
        else -> sex
    }
}

fun UserRecord.encodeSymptom() {
    symptom?.let {
        symptom = computeFlags(it)
    }
}

fun UserRecord.encodeMf() {
    // Maps n to 128 / n, so 8 becomes 16 and 1 becomes 128.
    mf = when (mf) {
        8 -> 16
        4 -> 32
        2 -> 64
        1 -> 128
        else -> mf
    }
}

fun UserRecord.encodeMood() {
    // Maps n to 512 / n, so 4 becomes 128.
    mood = when (mood) {
        16 -> 32
        8 -> 64
        4 -> 128
        2 -> 256
        1 -> 512
        else -> mood
    }
}

fun UserRecord.copyFrom(newData: UserRecord): UserRecord {
    // Every field is overwritten, including nulls, except date, which is normalised with
    // toSeconds rather than copied as is.
    date = newData.date.toSeconds()
    state = newData.state
    mf = newData.mf
    mood = newData.mood
    timestamp = newData.timestamp
    symptom = newData.symptom
    sex = newData.sex
    drug = newData.drug
    temp = newData.temp
    weight = newData.weight
    note = newData.note
    vd = newData.vd
    exercise = newData.exercise
    other = newData.other
    return this
}
