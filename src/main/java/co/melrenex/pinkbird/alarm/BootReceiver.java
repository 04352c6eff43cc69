/*
 * Receives a broadcast and asks AlarmScheduler to start its alarm service with the given context,
 * whatever the intent's action.
 */
package co.melrenex.pinkbird.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver  extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    AlarmScheduler.INSTANCE.startAlarmService(context);
  }
}
