package co.melrenex.pinkbird.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import co.melrenex.pinkbird.alarm.AlarmItemProvider
import co.melrenex.pinkbird.alarm.AlarmScheduler

/**
 * Schedules the next reminder alarm: the earliest upcoming alarm items go to AlarmScheduler, then
 * the service stops.
 */
class AlarmService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val alarmItems = AlarmItemProvider.getAlarmItems()
        // When the list is null or empty nothing is scheduled, but the service still stops below.
        if (!alarmItems.isNullOrEmpty()) {
            AlarmScheduler.scheduleAlarms(alarmItems)
        }
        // Passing startId stops the service only if no newer start request has arrived since.
        stopSelf(startId)
        // If killed, the service is not restarted. The next start request schedules again.
        return START_NOT_STICKY
    }
}
