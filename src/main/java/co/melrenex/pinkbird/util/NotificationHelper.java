/*
 * Builds and posts a reminder notification whose tap target depends on the type. Type 5 opens
 * NotesEditActivity with the title and body as extras. Any other type brings MainActivity forward
 * with a marker extra. On Android 8.0 and later, the "reminder" channel named by the builder is
 * created before posting.
 */
package co.melrenex.pinkbird.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.application.App;

public class NotificationHelper {
    public static void showNotification(int notificationId, int type, String title, String body) {
        Intent mainIntent;
        if (type == 5) {
            mainIntent = new Intent(App.context, NotesEditActivity.class);
            mainIntent.putExtra("enter_from_notification", true);
            mainIntent.putExtra("enter_from_notification_title", title);
            mainIntent.putExtra("enter_from_notification_body", body);
            // This extra holds the type, which on this branch is 5.
            mainIntent.putExtra("enter_from_notification_remind_id", type);
        } else {
            mainIntent = new Intent(App.context, MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity instead of stacking a
            // new one on top.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.putExtra("FromPage", "Reminders_Send_Succ");
        }

        // The notification id is the request code, so each notification keeps its own extras.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(App.context, notificationId, mainIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.context, "reminder");
        builder.setContentTitle(AppUtils.resolveString(App.context, title))
                .setContentText(AppUtils.resolveString(App.context, body))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(App.context.getResources(), R.mipmap.ic_launcher))
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        Notification notification = builder.build();

        NotificationManager manager = (NotificationManager) App.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            // Without a NotificationManager, nothing is posted.
            return;
        }
        // Creating a channel that already exists does no harm, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("reminder", "pinkbird reminder", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            manager.createNotificationChannel(mChannel);
        }
        // Posting with an id that is already shown replaces that notification.
        manager.notify(notificationId, notification);
    }
}
