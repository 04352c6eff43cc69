package co.melrenex.pinkbird.calendar

import android.util.Pair
import android.util.SparseArray
import co.melrenex.pinkbird.bean.PeriodBriefInfo
import co.melrenex.pinkbird.bean.PeriodData
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.toEpochMillis
import co.melrenex.pinkbird.util.DateUtil
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.util.Calendar

object PeriodCalculator {

    private const val LUTEAL_DAYS = 14
    private const val FERTILE_DAYS_BEFORE = 5
    private const val FERTILE_DAYS_AFTER = 4

    // ======================== Public query methods ========================

    /** Returns the predicted start date of the next period cycle */
    fun getNextPeriodStart(): CalendarDay? {
        val today = CalendarDay.today()
        val periodStart = getPeriodStart(today) ?: return null
        // When today is itself a cycle start it is returned as is; otherwise the next start is one
        // cycle after the aligned start.
        return if (periodStart != today) DateUtil.addDays(periodStart, RecordCache.getInstance().cycleLength) else periodStart
    }

    /** Returns the end date of the current period cycle (extends to next cycle if overdue) */
    fun getPeriodEnd(): CalendarDay? {
        val today = CalendarDay.today()
        val periodStart = getPeriodStart(today) ?: return null
        val periodEnd = DateUtil.addDays(periodStart, RecordCache.getInstance().periodLength - 1)
        // An end already passed is moved forward one cycle, so the result is never before today.
        return if (periodEnd.isBefore(today)) {
            DateUtil.addDays(periodEnd, RecordCache.getInstance().cycleLength)
        } else periodEnd
    }

    /** Returns the start date of the fertile window (advances to next cycle if overdue) */
    fun getFertileStart(): CalendarDay? {
        val today = CalendarDay.today()
        val periodStart = getPeriodStart(today) ?: return null
        val cycleLen = RecordCache.getInstance().cycleLength
        // The fertile window opens FERTILE_DAYS_BEFORE days before ovulation, which falls
        // LUTEAL_DAYS before the next cycle start.
        val fertileStart = DateUtil.getSeveralDaysAgo(
            DateUtil.addDays(periodStart, cycleLen - LUTEAL_DAYS),
            FERTILE_DAYS_BEFORE
        )
        return if (fertileStart.isBefore(today)) {
            DateUtil.addDays(fertileStart, cycleLen)
        } else fertileStart
    }

    /** Returns the ovulation day (advances to next cycle if overdue) */
    fun getOvulationDay(): CalendarDay? {
        val today = CalendarDay.today()
        val periodStart = getPeriodStart(today) ?: return null
        val cycleLen = RecordCache.getInstance().cycleLength
        val ovulationDay = DateUtil.addDays(periodStart, cycleLen - LUTEAL_DAYS)
        return if (ovulationDay.isBefore(today)) {
            DateUtil.addDays(ovulationDay, cycleLen)
        } else ovulationDay
    }

    /** Returns the end date of the fertile window (advances to next cycle if overdue) */
    fun getFertileEnd(): CalendarDay? {
        val today = CalendarDay.today()
        val periodStart = getPeriodStart(today) ?: return null
        val cycleLen = RecordCache.getInstance().cycleLength
        val fertileEnd = DateUtil.addDays(
            DateUtil.addDays(periodStart, cycleLen - LUTEAL_DAYS),
            FERTILE_DAYS_AFTER
        )
        return if (fertileEnd.isBefore(today)) {
            DateUtil.addDays(fertileEnd, cycleLen)
        } else fertileEnd
    }

    fun getPeriodData(day: CalendarDay): PeriodData? {
        val cache = RecordCache.getInstance()
        return buildPeriodData(
            day,
            cache.periodRecordsByDay,
            cache.periodLength,
            cache.cycleLength
        )
    }

    /** Returns the predicted cycle start date for the given day */
    fun getPeriodStart(queryDay: CalendarDay): CalendarDay? {
        val cache = RecordCache.getInstance()
        val menses = cache.periodRecordsByDay
        val userRecordPeriod = findSurroundingPeriods(queryDay, menses, cache.cycleLength)
        val periodStartDay = userRecordPeriod.first ?: return null
        return alignToCycle(queryDay, periodStartDay, cache.cycleLength)
    }

    /** Returns the recorded period start/end around the given day, or null if there is no recorded start */
    fun getPeriodRange(queryDay: CalendarDay): Pair<CalendarDay?, CalendarDay?>? {
        val cache = RecordCache.getInstance()
        val menses = cache.periodRecordsByDay
        val recordDays = findSurroundingPeriods(queryDay, menses, cache.cycleLength)
        return if (recordDays.first == null) null else recordDays
    }

    /** Whether the given day lies in the fertile window */
    fun isInFertileWindow(day: CalendarDay): Boolean {
        return getDayStatus(day) != 0
    }

    /** Returns the fertility phase of the given day (0 outside the fertile window) */
    fun getDayStatus(day: CalendarDay): Int {
        // findCycleStart gives the following period start, which classifyDay measures the distance
        // from.
        return classifyDay(findCycleStart(day), day)
    }

    // ======================== Private helper methods ========================

    /** Finds the period start that follows the given day */
    private fun findCycleStart(day: CalendarDay): CalendarDay? {
        val cache = RecordCache.getInstance()
        val menses = cache.periodRecordsByDay
        val cycleLength = cache.cycleLength

        val periodStartRaw = findSurroundingPeriods(day, menses, cycleLength).first ?: return null
        val periodStart = alignToCycle(day, periodStartRaw, cycleLength)

        // Past the last record the next start is predicted one cycle after the aligned start
        // instead of being looked up in the records.
        return if (day.date.time > cache.lastRecordTime) {
            DateUtil.addDays(periodStart, cycleLength)
        } else {
            // The search starts from the recorded start, not the aligned one
            val nextStart = findNextPeriodStart(periodStartRaw, day, menses)
            // A next recorded start more than two cycles after the recorded start is treated as
            // unrelated, so null is returned and the day classifies as 0.
            if (DateUtil.daysBetween(nextStart, periodStartRaw) <= cycleLength * 2) nextStart else null
        }
    }

    /** Returns the cycle phase corresponding to the day within a cycle */
    fun getCyclePhase(day: CalendarDay): Int {
        val cache = RecordCache.getInstance()
        val menses = cache.periodRecordsByDay
        val userRecordPeriod = findSurroundingPeriods(day, menses, cache.cycleLength)
        val effectivePeriodStart = userRecordPeriod.first ?: return 0
        val periodLength = cache.periodLength
        val cycleLength = cache.cycleLength

        val alignedPeriodStart = alignToCycle(day, effectivePeriodStart, cycleLength)
        return computeDayStatus(alignedPeriodStart, userRecordPeriod.second, day, cycleLength, periodLength)
    }

    // ======================== Shared business logic ========================

    /** Moves the day back to the start of the cycle it falls in, counting whole cycles from periodStart */
    private fun alignToCycle(day: CalendarDay, periodStart: CalendarDay, cycleLength: Int): CalendarDay {
        // The remainder is the day's offset inside its cycle; with cycleLength 28 and a day 30
        // days after periodStart, diffModulo is 2 and the day moves back 2 days.
        val diffModulo = DateUtil.daysBetween(day, periodStart) % cycleLength
        return if (diffModulo != 0) DateUtil.getSeveralDaysAgo(day, diffModulo) else day
    }

    // Returns the intra-cycle phase status for the day after cycle alignment
    private fun computeDayStatus(alignedStart: CalendarDay?, personalPeriodEnd: CalendarDay?,
                                 day: CalendarDay, cycleLength: Int, periodLength: Int): Int {
        // Check actual recorded period range first
        val knownEnd = if (personalPeriodEnd != null && personalPeriodEnd.isAfter(alignedStart)
            && DateUtil.daysBetween(personalPeriodEnd, alignedStart) < 14) personalPeriodEnd else null
        if (knownEnd != null) {
            return when {
                day == alignedStart -> 11 // period start
                day == knownEnd -> 13 // period end
                day.isAfter(alignedStart) && day.isBefore(knownEnd) -> 12 // inside the period
                else -> 0
            }
        }
        // Predicted period by cycle length
        val cycleIndex = DateUtil.daysBetween(day, alignedStart) % cycleLength
        return when {
            cycleIndex == 0 -> 11
            // With periodLength 5, index 0 is the start, indexes 1 to 3 are inside, 4 is the end
            // and 5 onward is 0.
            cycleIndex < periodLength - 1 -> 12
            cycleIndex == periodLength - 1 -> 13
            else -> 0
        }
    }

    /** Classifies the day by the number of days from it to the given reference day */
    fun classifyDay(nextPeriodStart: CalendarDay?, day: CalendarDay): Int {
        // With a reference day on the next period start and cycleLength 28, diff 14 is ovulation,
        // diff 19 the first fertile day and diff 10 the last, so the window spans 10 days.
        val diff = DateUtil.daysBetween(nextPeriodStart, day)
        return when {
            diff == LUTEAL_DAYS -> 3 // ovulation day
            diff == LUTEAL_DAYS + FERTILE_DAYS_BEFORE -> 1 // first fertile day
            diff == LUTEAL_DAYS - FERTILE_DAYS_AFTER -> 4 // last fertile day
            diff > LUTEAL_DAYS - FERTILE_DAYS_AFTER
                    && diff < LUTEAL_DAYS + FERTILE_DAYS_BEFORE -> 2 // other fertile days
            else -> 0
        }
    }

    // ======================== Shared row filtering utilities ========================

    /** Builds a PeriodData from the records surrounding the given day. */
    fun buildPeriodData(day: CalendarDay,
                                historyMenses: SparseArray<UserRecord>,
                                periodLength: Int,
                                cycleLength: Int): PeriodData? {
        val recordDays = findSurroundingPeriods(day, historyMenses, cycleLength)
        return if (recordDays.first == null) null else buildPeriodDataFromPair(day, recordDays, periodLength, cycleLength)
    }

    fun filterStartRecords(periodNodes: SparseArray<UserRecord>): SparseArray<UserRecord> {
        val result = SparseArray<UserRecord>()
        for (i in 0 until periodNodes.size()) {
            val record = periodNodes.valueAt(i)
            if (isStartRecord(record)) result.put(periodNodes.keyAt(i), record)
        }
        return result
    }

    /** Extracts (start, end) millis pairs from all period records */
    fun extractPeriodPairs(periodNodes: SparseArray<UserRecord>): ArrayList<Pair<Long, Long>> {
        val pairs = ArrayList<Pair<Long, Long>>()
        var curStart = 0L
        var curEnd = 0L
        for (index in 0 until periodNodes.size()) {
            val r = periodNodes.valueAt(index)
            if (isStartRecord(r)) {
                curStart = r.toEpochMillis()
            } else if (isEndRecord(r)) {
                curEnd = r.toEpochMillis()
            }
            // A pair is emitted only once both ends are set and the end is later than the start;
            // both are then reset so each start and end record is used in at most one pair. An end
            // seen before any start stays pending until a start arrives.
            if (curEnd != 0L && curStart != 0L && curEnd > curStart) {
                pairs.add(Pair(curStart, curEnd))
                curStart = 0L
                curEnd = 0L
            }
        }
        return pairs
    }

    /**
     * Returns brief period info for all recorded cycles.
     * Each PeriodBriefInfo covers one cycle (period + following non-period days, up to the next period start).
     * The last entry has -1 as the number of days until the next period.
     */
    fun getPeriodBriefs(): ArrayList<PeriodBriefInfo> {
        val periodNodes = RecordCache.getInstance().periodRecordsByDay
        val pairs = extractPeriodPairs(periodNodes)

        val result = ArrayList<PeriodBriefInfo>()
        var previousPair: Pair<Long, Long>? = null
        for (pair in pairs) {
            if (previousPair != null) {
                val prevPeriodStart = CalendarDay.from(previousPair.first)
                // Adding 1 counts both the start and end days, so a start and end on the same day
                // give length 1.
                val prevPeriodLength = DateUtil.daysBetween(previousPair.second, previousPair.first) + 1
                val daysUntilNext = DateUtil.daysBetween(pair.first, previousPair.first)
                result.add(PeriodBriefInfo(prevPeriodStart, prevPeriodLength, daysUntilNext))
            }
            previousPair = pair
        }
        // The last cycle has no following start, so its days-until-next is -1.
        if (previousPair != null) {
            val lastStart = CalendarDay.from(previousPair.first)
            val lastLength = DateUtil.daysBetween(previousPair.second, previousPair.first) + 1
            result.add(PeriodBriefInfo(lastStart, lastLength, -1))
        }
        return result
    }

    /** Constructs PeriodData from an already-obtained pair of start/end dates */
    fun buildPeriodDataFromPair(
        day: CalendarDay, userRecordPeriod: Pair<CalendarDay?, CalendarDay?>,
        periodLength: Int, cycleLength: Int
    ): PeriodData {
        var periodStartDay: CalendarDay = userRecordPeriod.first!!
        val daysAhead = DateUtil.daysBetween(day, userRecordPeriod.first!!)
        // Once the day is a whole cycle or more past the recorded start, the start moves to the
        // beginning of the day's own cycle; with cycleLength 28 and daysAhead 30, it lands 2 days
        // before day.
        if (daysAhead >= cycleLength) {
            periodStartDay = DateUtil.getSeveralDaysAgo(day, daysAhead % cycleLength)
        }
        var periodEnd = userRecordPeriod.second
        // The recorded end is dropped when it precedes the shifted start, and the end is predicted
        // as periodLength days from the start inclusive.
        if (periodEnd == null || periodStartDay.isAfter(periodEnd)) {
            periodEnd = DateUtil.addDays(periodStartDay, periodLength - 1)
        }
        val data = PeriodData()
        data.periodStart = periodStartDay.calendar
        data.periodEnd = periodEnd!!.calendar
        data.nextPeriodStart = Calendar.getInstance().apply {
            time = periodStartDay.calendar.time
            add(Calendar.DAY_OF_MONTH, cycleLength)
        }
        // Ovulation is LUTEAL_DAYS before the next start, and the fertile window runs from
        // FERTILE_DAYS_BEFORE days before it to FERTILE_DAYS_AFTER days after it.
        data.ovulationDay = Calendar.getInstance().apply {
            time = data.nextPeriodStart.time
            add(Calendar.DAY_OF_MONTH, -LUTEAL_DAYS)
        }
        data.ovulationStart = Calendar.getInstance().apply {
            time = data.ovulationDay.time
            add(Calendar.DAY_OF_MONTH, -FERTILE_DAYS_BEFORE)
        }
        data.ovulationEnd = Calendar.getInstance().apply {
            time = data.ovulationDay.time
            add(Calendar.DAY_OF_MONTH, FERTILE_DAYS_AFTER)
        }
        return data
    }

    // ======================== Shared private helper methods ========================

    /** Searches backward from day for the period start, then forward for the matching period end */
    fun findSurroundingPeriods(day: CalendarDay,
                                       historyMenses: SparseArray<UserRecord>,
                                       cycleLength: Int): Pair<CalendarDay?, CalendarDay?> {
        val idx = historyMenses.indexOfKey(RecordCache.getInstance().getDayKey(day))
        // A negative indexOfKey result is the bitwise inverse of the insertion point, so inv()
        // gives the index of the first key after day; the backward search starts one past that and
        // is clamped to the last index.
        val startIdx = if (idx < 0) idx.inv() else idx
        val count = historyMenses.size()
        var searchFrom = startIdx + 1
        if (searchFrom >= count) searchFrom = count - 1

        var periodStart: CalendarDay? = null
        var searchIdx = searchFrom
        while (searchIdx >= 0) {
            val candidate = findRecordDay(searchIdx, true, historyMenses)
            if (candidate != null && !candidate.isAfter(day)) {
                periodStart = candidate
                break
            }
            searchIdx--
        }

        // The end search resumes at the index where the start was found, so only end records at or
        // after the chosen start are scanned; if no start was found it scans from index 0.
        searchFrom = if (searchIdx < 0) 0 else searchIdx

        var periodEnd: CalendarDay? = null
        searchIdx = searchFrom
        while (searchIdx < count) {
            val candidate = findRecordDay(searchIdx, false, historyMenses)
            // An end record is accepted only within cycleLength days of the start, either side, so
            // an end from a much later cycle is not paired with this start.
            if (candidate != null && Math.abs(DateUtil.daysBetween(candidate, periodStart)) <= cycleLength) {
                periodEnd = candidate
                break
            }
            searchIdx++
        }
        return Pair(periodStart, periodEnd)
    }

    private fun findRecordDay(index: Int, isStart: Boolean, array: SparseArray<UserRecord>): CalendarDay? {
        var i = index
        if (i < 0) i = 0
        if (array.size() == 0) return null
        // An index below 0 is clamped to 0 before reading, and an empty array yields null.
        val record = array.valueAt(i) ?: return null
        return if (isStart) {
            if (isStartRecord(record)) CalendarDay.from(record.toEpochMillis()) else null
        } else {
            if (isEndRecord(record)) CalendarDay.from(record.toEpochMillis()) else null
        }
    }

    fun findNextPeriodStart(userRecordPeriodStartDay: CalendarDay,
                                    day: CalendarDay,
                                    historyMenses: SparseArray<UserRecord>): CalendarDay? {
        // A missing key makes indexOfKey negative, so the scan may start from a low index rather
        // than just after the start record.
        var i = historyMenses.indexOfKey(RecordCache.getInstance().getDayKey(userRecordPeriodStartDay)) + 1
        while (i < historyMenses.size()) {
            val bean = historyMenses.valueAt(i)
            if (isStartRecord(bean)) {
                val dayX = CalendarDay.from(bean.toEpochMillis())
                if (!dayX.isBefore(day)) return dayX
            }
            i++
        }
        return null
    }

    /**
     * State 11 marks a period start record, matching the start status returned by
     * computeDayStatus.
     */
    private fun isStartRecord(record: UserRecord?): Boolean =
        record?.state != null && record.state == 11

    /**
     * State 13 marks a period end record.
     */
    private fun isEndRecord(record: UserRecord?): Boolean =
        record?.state != null && record.state == 13
}
