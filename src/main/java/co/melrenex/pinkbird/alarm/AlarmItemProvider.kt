/*
 * Builds the list of timed reminder items the app can alarm on, from the user's enabled reminds
 * plus up to five built-in cycle reminders, and picks the earliest upcoming ones.
 * computeAlarmItems expands each enabled UserRemind through AlarmItem.createItems. createItems
 * maps a day token to a base calendar from UserDataManager and a numeric type, then create stamps
 * the hour and minute on it. The built-in builders add items of types 100 to 500, each at 9:00.
 * getAlarmItems sorts everything and keeps only the items that share the first time not yet past.
 * getAlarmItemsByIds recomputes the whole set and filters it by id, so both results depend on the
 * user data at the moment of the call.
 */
package co.melrenex.pinkbird.alarm

import android.support.annotation.StringRes
import android.util.Log
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.application.UserDataManager
import co.melrenex.pinkbird.calendar.PeriodCalculator
import co.melrenex.pinkbird.local.model.RemindTime
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.local.model.getTitleOrDefault
import co.melrenex.pinkbird.local.model.parseTimes
import co.melrenex.pinkbird.util.DateUtil
import co.melrenex.pinkbird.util.getString
import co.melrenex.pinkbird.util.log
import co.melrenex.pinkbird.util.randomElement
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Random

object AlarmItemProvider {

    /**
     * Together with DEFAULT_MINUTE this gives 9:00, the time used by every built-in reminder.
     */
    private val DEFAULT_HOUR = 9

    private val DEFAULT_MINUTE = 0

    class AlarmItem(val type: Int, val time: Long, val title: String,
                    val content: String) {

        /**
         * Built from type and time, e.g. type 5 at 1500000000000 gives "5-1500000000000".
         * getAlarmItemsByIds matches on this string, so an item is found again only if recomputing
         * yields the same type and the same millisecond time.
         */
        val id: String = "$type-$time"

        override fun toString(): String {
            return "uid: $type, time: $time, title: $title, content: $content"
        }


        companion object AlarmItemFactory {
            /**
             * A null remind gives an empty list, as does a null result from parseTimes. Otherwise
             * each parsed time becomes at most one item.
             */
            fun createItems(remind: UserRemind?): List<AlarmItem> {
                if (remind == null) return emptyList()

                val times = parseTimes(remind.time)
                val items = ArrayList<AlarmItem>()
                times?.let {
                    for (time in it) {
                        var calendar: Calendar? = null
                        // "*" means today with type 5, and the ovulation and period tokens take
                        // the matching calendar from UserDataManager. Any other token is logged
                        // and gets -1, which create rejects.
                        val type = when (time.day) {
                            "*" -> {
                                calendar = CalendarDay.today().calendar
                                5
                            }

                            "{os}" -> {
                                calendar = UserDataManager.ovulationStartCalendar
                                2
                            }

                            "{od}" -> {
                                calendar = UserDataManager.ovulationDayCalendar
                                3
                            }

                            "{ps}" -> {
                                calendar = UserDataManager.periodStartCalendar
                                // The period-start token fires two days before the stored start
                                // date, the same offset buildUpcomingPeriodAlarm uses.
                                calendar?.add(Calendar.DAY_OF_MONTH, -2)
                                0
                            }

                            "{pe}" -> {
                                calendar = UserDataManager.periodEndCalendar
                                1
                            }

                            "{oe}" -> {
                                calendar = UserDataManager.ovulationEndCalendar
                                4
                            }

                            else -> {
                                Log.e("pinkBird::", "parseAlarmItems->the day's format is not support: ${time.day}")
                                -1
                            }
                        }
                        // The content comes from getTitleOrDefault on the remind's uid and
                        // content. If it or the title is null, create returns null and this time
                        // is skipped.
                        val item = create(type, calendar, time, remind.title, getTitleOrDefault(remind.uid, remind.content)?.toString())
                        item?.let { items.add(it) }
                    }
                }

                return items
            }

            fun create(type: Int, atCalendar: Calendar?, remindTime: RemindTime,
                       title: String?, content: String?): AlarmItem? {
                // Unknown tokens, unset dates and missing texts all drop out here without an
                // error.
                if (type < 0 || atCalendar == null || title == null || content == null) {
                    return null
                }

                // Only the hour and minute are set, so seconds and milliseconds stay as the given
                // calendar had them. The calendar passed in is changed in place.
                atCalendar.set(Calendar.HOUR_OF_DAY, remindTime.hour)
                atCalendar.set(Calendar.MINUTE, remindTime.min)

                return AlarmItem(type, atCalendar.timeInMillis, title, content)
            }
        }

    }

    private object AlarmItemComparator : Comparator<AlarmItem> {
        override fun compare(o1: AlarmItem?, o2: AlarmItem?): Int {
            return compareAlarmItems(o1!!, o2!!)
        }

        /**
         * Orders by ascending time. For equal times the higher type comes first, e.g. types 500
         * and 5 at the same moment sort as 500, then 5.
         */
        private fun compareAlarmItems(a: AlarmItem, b: AlarmItem) =
                if (a.time == b.time) b.type - a.type
                else ((a.time - b.time) % Int.MAX_VALUE).toInt()
    }

    /**
     * Returns null when nothing is computed. Otherwise it returns a list that is empty when every
     * item lies in the past.
     */
    fun getAlarmItems(): List<AlarmItem>? {
        val alarmItems = computeAlarmItems()
        if (alarmItems.isEmpty()) return null

        Collections.sort(alarmItems, AlarmItemComparator)

        var lastSelectedAlarmItem: AlarmItem? = null
        val nowTime = System.currentTimeMillis()
        val itemsToAlarm = ArrayList<AlarmItem>()

        // After sorting, the first item at or after now sets the target time, and later items join
        // only if their time equals it. With times 8:00, 9:00, 9:00 and 10:00 and now 8:30, both
        // 9:00 items are returned.
        for (i in 0 until alarmItems.size) {
            val item = alarmItems[i]
            if (item.time >= nowTime) {
                //最早时间
                if (lastSelectedAlarmItem == null) {
                    lastSelectedAlarmItem = item
                    itemsToAlarm.add(lastSelectedAlarmItem)
                } else if (lastSelectedAlarmItem.time == item.time) {
                    itemsToAlarm.add(item)
                }
            }
        }
        return itemsToAlarm

    }

    /**
     * Items are recomputed rather than stored, so an id matches only while the reminders and user
     * data still give the same type and time.
     */
    fun getAlarmItemsByIds(alarmIds: ArrayList<String>): ArrayList<AlarmItem> {
        log(this, "getAlarmItemById")
        val alarmItems = computeAlarmItems()
        val items = ArrayList<AlarmItem>()
        for (item in alarmItems) {
            if (alarmIds.contains(item.id)) {
                items.add(item)
            }
        }
        return items
    }

    private fun computeAlarmItems(): ArrayList<AlarmItem> {
        val itemsResult = ArrayList<AlarmItem>()
        // Only reminds whose enable is exactly true are used. A null or empty value skips straight
        // to the built-in items.
        val reminds = AppLiveData.remindsData.value
        if (!reminds.isNullOrEmpty()) {
            val validReminds = reminds.filter { it.enable == true }
            for (remind in validReminds) {
                val list = AlarmItem.createItems(remind)
                if (!(list.isEmpty())) {
                    itemsResult.addAll(list)
                }
            }
        }

        log(this, "computeAlarmItems" + itemsResult.toString())
        // Built-in care items are appended after the user's own items in every case, even when
        // there are no reminds.
        itemsResult.addAll(getCareAlarmItems())

        return itemsResult
    }


    /*Built-in reminders:
    * 1. 预计大姨妈前两天的提醒
    * 2. 大姨妈护理提醒
    * 3. 大姨妈迟到的提醒
    * 4. 乳房増大期的提醒
    * 5. 皮肤护理期的提醒*/

    private fun getCareAlarmItems(): List<AlarmItem> {

        // Each builder returns null when its condition does not hold, so this list holds zero to
        // five items, in the order listed above.
        val alarmItems = ArrayList<AlarmItem>()

        buildUpcomingPeriodAlarm()?.let {
            alarmItems.add(it)
        }

        buildPeriodCareAlarm()?.let {
            alarmItems.add(it)
        }

        buildPeriodLateAlarm()?.let {
            alarmItems.add(it)
        }

        buildBreastSizeAlarm()?.let {
            alarmItems.add(it)
        }

        buildSkinCareAlarm()?.let {
            alarmItems.add(it)
        }

        return alarmItems
    }

    private fun buildUpcomingPeriodAlarm(): AlarmItem? {
        val calendar = UserDataManager.periodStartCalendar
        calendar?.let {
            // Moves the stored period-start calendar back two days. The alarm is built only if
            // that shifted moment is not before the current time.
            it.add(Calendar.DAY_OF_MONTH, -2)
            val current = CalendarUtils.getInstance()
            if (!it.before(current)) {
                val title = getString(R.string.app_name)
                val remindTime = RemindTime()
                remindTime.apply {
                    hour = DEFAULT_HOUR
                    min = DEFAULT_MINUTE
                }
                val content = getString(R.string.period_begins_in_2_days_remind)
                return AlarmItem.create(100, calendar, remindTime, title, content)
            }
        }
        return null
    }

    private fun buildPeriodCareAlarm(): AlarmItem? {
        var alarmCalendar: Calendar? = null
        val todayCalendar = CalendarUtils.getInstance()
        val yesterdayCalendar = DateUtil.getSeveralDaysAgo(CalendarDay.from(todayCalendar), 1).calendar

        // If yesterday was not a period day but today is, the reminder goes to tomorrow. If
        // yesterday was a period day, it goes to today whether or not today still is one.
        val yesterdayDay = CalendarDay.from(yesterdayCalendar)
        //昨天不是大姨妈期，今天是大姨妈期，则应该提示设置
        if (!UserDataManager.isPeriodDay(yesterdayDay)) {

            val today = CalendarDay.from(todayCalendar)
            if (UserDataManager.isPeriodDay(today)) {

                alarmCalendar = DateUtil.getSeveralDaysLater(CalendarDay.from(todayCalendar), 1).calendar

            }

        } else {
            // otherwise remind today
            alarmCalendar = todayCalendar
        }

        if (alarmCalendar != null) {

            val remindTime = RemindTime()
            remindTime.apply {
                hour = DEFAULT_HOUR
                min = DEFAULT_MINUTE
            }

            //让title包含app名字
            val title = getString(R.string.app_name)
            //随机String Resource
            val content = resolveStrings(R.string.period_care_remind1, R.string.period_care_remind2)
            return AlarmItem.create(200, alarmCalendar, remindTime, title, content)
        }

        return null
    }

    private fun buildPeriodLateAlarm(): AlarmItem? {
        var alarmCalendar: Calendar? = null
        val todayCalendar = CalendarUtils.getInstance()
        val yesterdayCalendar = DateUtil.getSeveralDaysAgo(CalendarDay.from(todayCalendar), 1).calendar

        // This uses the same day logic as buildPeriodCareAlarm, tested with
        // isUnrecordedPredictedPeriod instead. The first such day schedules the alarm for
        // tomorrow, and a continuing one schedules it for today.
        val yesterdayDay = CalendarDay.from(yesterdayCalendar)
        //昨天不是未记录大姨妈期，今天是未记录大姨妈期，则应该提示设置
        if (!UserDataManager.isUnrecordedPredictedPeriod(yesterdayDay)) {

            val today = CalendarDay.from(todayCalendar)
            if (UserDataManager.isUnrecordedPredictedPeriod(today)) {

                alarmCalendar = DateUtil.getSeveralDaysLater(CalendarDay.from(todayCalendar), 1).calendar

            }

        } else {
            // otherwise remind today
            alarmCalendar = todayCalendar
        }

        if (alarmCalendar != null) {

            val remindTime = RemindTime()
            remindTime.apply {
                hour = DEFAULT_HOUR
                min = DEFAULT_MINUTE
            }

            //让title包含app名字
            val title = getString(R.string.app_name)
            val content = getString(R.string.period_seems_late_remind)
            return AlarmItem.create(300, alarmCalendar, remindTime, title, content)
        }

        return null
    }

    /**
     * Returns the text for one of the given ids, chosen by randomElement.
     */
    private fun resolveStrings(@StringRes vararg stringIds: Int): String {
        return getString(stringIds.randomElement())
    }

    private fun buildBreastSizeAlarm(): AlarmItem? {
        var alarmCalendar: Calendar? = null
        val today = CalendarDay.from(CalendarUtils.getInstance())

        // Gives no item unless PeriodCalculator finds a period start for today and UserDataManager
        // counts that start as a period day.
        PeriodCalculator.getPeriodStart(today)?.let {
            if (!UserDataManager.isPeriodDay(it)) {
                return null
            }

            // remind on the 10th day after the period start
            if (DateUtil.getDaysBetween(today, it) <= 10) {
                // The alarm day is fixed at the start plus 10 days, whatever today is. Today's
                // distance from the start only decides whether the item is built.
                alarmCalendar = DateUtil.getSeveralDaysLater(it, 10).calendar
            }
        } ?: return null

        alarmCalendar?.let {
            val remindTime = RemindTime()
            remindTime.apply {
                hour = DEFAULT_HOUR
                min = DEFAULT_MINUTE
            }

            //让title包含app名字
            val title = getString(R.string.app_name)
            val content = getString(R.string.breast_size_increase_remind)
            return AlarmItem.create(400, it, remindTime, title, content)
        }

        return null
    }

    private fun buildSkinCareAlarm(): AlarmItem? {
        var alarmCalendar: Calendar? = null
        val today = CalendarDay.from(CalendarUtils.getInstance())

        // Mirrors buildBreastSizeAlarm, with a 12-day offset and a coin flip between two texts.
        PeriodCalculator.getPeriodStart(today)?.let {
            if (!UserDataManager.isPeriodDay(it)) {
                return null
            }

            // remind on the 12th day after the period start
            if (DateUtil.getDaysBetween(today, it) <= 12) {
                alarmCalendar = DateUtil.getSeveralDaysLater(it, 12).calendar
            }
        } ?: return null

        alarmCalendar?.let {
            val remindTime = RemindTime()
            remindTime.apply {
                hour = DEFAULT_HOUR
                min = DEFAULT_MINUTE
            }
            //让title包含app名字
            val title = getString(R.string.app_name)
            //随机String Resource
            val remindStringId = if (Random().nextBoolean())
                R.string.skin_care_remind1 else R.string.skin_care_remind2
            val content = getString(remindStringId)
            return AlarmItem.create(500, it, remindTime, title, content)
        }

        return null
    }

}
