package co.melrenex.pinkbird.activity

import android.app.Activity
import android.os.Bundle
import co.melrenex.pinkbird.alarm.AlarmItemProvider
import co.melrenex.pinkbird.alarm.AlarmScheduler

/**
 * Target of the reminder alarm: shows the notifications of the alarm items named in
 * "alarm_item_Ids", lets AlarmService schedule the next alarm, and closes without a screen.
 */
class LaunchRemindServiceActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ids = intent.getStringArrayListExtra("alarm_item_Ids")
        // Without ids no notification is shown, and only the next alarm is scheduled.
        if (ids != null) {
            AlarmScheduler.notifyAlarmItems(AlarmItemProvider.getAlarmItemsByIds(ids))
        }
        AlarmScheduler.startAlarmService(this)
        // Finishes inside onCreate, so no screen stays open.
        finish()
    }
}
