/*
 * Turns computed alarm items into a single pending system alarm and shows notifications when the
 * alarm fires. observeAlarmSources registers permanent observers on records, profile and reminds.
 * Any non-empty change cancels the current alarm and starts AlarmService. scheduleAlarms replaces
 * the alarm with one that opens LaunchRemindServiceActivity at the first item's time and carries
 * every item's id. notifyAlarmItems posts one notification per item. Cancel and schedule share
 * request code 100 and the same activity target, so a new schedule replaces the previous one.
 */
package co.melrenex.pinkbird.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import co.melrenex.pinkbird.activity.LaunchRemindServiceActivity
import co.melrenex.pinkbird.alarm.AlarmItemProvider.AlarmItem
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.service.AlarmService
import co.melrenex.pinkbird.util.NotificationHelper
import java.util.ArrayList

object AlarmScheduler {
    /**
     * Exceptions are caught and printed, so a failed cancel never stops resetAlarms or
     * scheduleAlarms from going on.
     */
    private fun cancelAlarm() = try {
        val intent = Intent(App.context, LaunchRemindServiceActivity::class.java)
        // The intent and request code must match those used when the alarm was set for cancel to
        // find it: the same activity intent and code that scheduleAlarms sets.
        val pendingIntent = PendingIntent.getActivity(App.context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        (App.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    /**
     * Any exception while starting the service is printed and swallowed.
     */
    fun startAlarmService(context: Context) {
        try {
            context.startService(Intent(context, AlarmService::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private object AlarmRecordObserver : Observer<List<UserRecord>> {
        override fun onChanged(records: List<UserRecord>?) {
            handleRecords(records)
        }

        private fun handleRecords(records: List<UserRecord>?) {
            // A null or empty record list leaves the current alarm untouched.
            if (!records.isNullOrEmpty()) {
                resetAlarms()
            }
        }
    }


    private object AlarmProfileObserver : Observer<UserProfile?> {

        override fun onChanged(profile: UserProfile?) {
            handleProfile(profile)
        }

        private fun handleProfile(profile: UserProfile?) {
            if (profile != null) {
                resetAlarms()
            }
        }
    }


    private object AlarmRemindObserver : Observer<List<UserRemind>?> {

        override fun onChanged(reminds: List<UserRemind>?) {
            handleReminds(reminds)
        }

        private fun handleReminds(reminds: List<UserRemind>?) {
            if (!reminds.isNullOrEmpty()) {
                resetAlarms()
            }
        }
    }

    /**
     * observeForever has no lifecycle owner, so these observers stay until removed. LiveData also
     * delivers any value already set right away, which can reset alarms at once.
     */
    fun observeAlarmSources() {
        AppLiveData.recordsData.observeForever(AlarmRecordObserver)
        AppLiveData.profileData.observeForever(AlarmProfileObserver)
        AppLiveData.remindsData.observeForever(AlarmRemindObserver)
    }

    private fun resetAlarms() {
        cancelAlarm()
        startAlarmService(App.context)
    }

    fun scheduleAlarms(alarmItems: List<AlarmItem>): Boolean {
        cancelAlarm()

        val intent = Intent(App.context, LaunchRemindServiceActivity::class.java)
        val ids = collectItemIds(alarmItems)

        val bundle = Bundle()
        // Every item's id is packed here, while the trigger time comes from the first item only.
        bundle.putStringArrayList("alarm_item_Ids", ids)
        intent.putExtras(bundle)

        val pendingIntent = PendingIntent.getActivity(App.context, 100,
                intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = App.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // alarmItems must not be empty, since reading element 0 of an empty list throws.
        val firstItem = alarmItems[0]
        // items of type 5 get a short window and wake the device, all others a long window
        val interval = if (firstItem.type == 5) 120000L else 1800000L
        val type = if (firstItem.type == 5) AlarmManager.RTC_WAKEUP else AlarmManager.RTC
        // With setWindow, the system may deliver the alarm anywhere from firstItem.time up to
        // interval milliseconds later. Below KitKat, set is used with no window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setWindow(type, firstItem.time, interval, pendingIntent)
        } else {
            alarmManager.set(type, firstItem.time, pendingIntent)
        }
        return true
    }

    fun notifyAlarmItems(alarmItems: ArrayList<AlarmItem>?) {
        if (alarmItems != null && alarmItems.size > 0) {
            alarmItems.forEach { notifyItem(it) }
        }
    }

    private fun notifyItem(item: AlarmItem?): Boolean {
        item?.let {
            NotificationHelper.showNotification(nextNotificationId(), it.type, it.title, it.content)
            return true
        }
        return false
    }

    private fun collectItemIds(list: List<AlarmItem>) = ArrayList(list.map { it.id })

    /**
     * Derived from nanoTime so that successive calls usually get different ids and earlier
     * notifications are not replaced.
     */
    private fun nextNotificationId(): Int = (System.nanoTime() % Int.MAX_VALUE).toInt()

}
