/*
 * Covers the reminders tab and the chain behind it: tab texts computed from a recorded period,
 * saving an edited reminder time, the AlarmService schedule and the notification it leads to,
 * notification taps opening MainActivity or NotesEditActivity, the settings prompt when
 * notifications are blocked, and a boot broadcast restarting AlarmService. Each test starts from
 * AppState.clear and waits until the live reminder list is empty. Most tests call
 * openRemindersTab, which writes the period to both UserDataManager and RecordsRepository before
 * building MainActivity on tab 2. Reminders are looked up by uid: the tests use 0 for period
 * start, 1 for period end and 5 for the pill.
 */
package co.melrenex.pinkbird.remind;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.LaunchRemindServiceActivity;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.activity.RemindEditActivity;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.data.AppState;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.local.model.UserRemind;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.room.RemindsRepository;
import co.melrenex.pinkbird.service.AlarmService;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.util.NotificationHelper;

import static co.melrenex.pinkbird.data.AppState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Reminders tab, the reminder editor and the alarm and notification chain (issue 15, J21-J24).
 * Record history: a period from 13 to 9 days ago, so with the default 28-day cycle the next period
 * starts in 15 days.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    /**
     * The Robolectric application, used for intents, started services and system services in every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noReminders() throws Exception {
        // The database outlives one test in this JVM: start each test with no data.
        AppState.clear();
        // The reminder list may still be null before the app loads it, which counts as empty too.
        await(() -> AppLiveData.INSTANCE.getRemindsData().getValue() == null
                || AppLiveData.INSTANCE.getRemindsData().getValue().isEmpty());
    }

    /** Midnight of today plus the given days, at the given time. */
    private static Calendar day(int offset, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Time fields are set before the days are added, so day(-13, 0, 0) is midnight thirteen
        // days back and day(13, 9, 0) is 09:00 thirteen days ahead; Calendar carries over month
        // and year ends.
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    private MainActivity openRemindersTab() throws Exception {
        // The start at 13 days back and the end at 9 days back make a five-day period; the two
        // state values are set as the records carry them.
        UserRecord start = new UserRecord(day(-13, 0, 0).getTimeInMillis());
        start.setState(11);
        UserRecord end = new UserRecord(day(-9, 0, 0).getTimeInMillis());
        end.setState(13);
        // As the calendar marks a period: the cache (which recomputes the cycle) and the database.
        for (UserRecord record : new UserRecord[]{start, end}) {
            // getDate is scaled by 1000 back to the milliseconds the record was built from.
            UserDataManager.INSTANCE.saveRecord(CalendarDay.from(record.getDate() * 1000), record);
            RecordsRepository.INSTANCE.insertOrUpdate(record);
        }
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab", 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // idle runs only what is due now; no looper time passes.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the reminder row for that uid straight from the repository; null until it is written.
     */
    private static UserRemind stored(int uid) {
        return RemindsRepository.INSTANCE.get(uid);
    }

    /** Waits until the app's live reminder list holds the reminder switched on. */
    private static void awaitEnabled(int uid) throws InterruptedException {
        await(() -> {
            List<UserRemind> reminds = AppLiveData.INSTANCE.getRemindsData().getValue();
            if (reminds != null) {
                for (UserRemind remind : reminds) {
                    // Boolean.TRUE.equals treats a null enable flag as off.
                    if (remind.getUid() == uid && Boolean.TRUE.equals(remind.getEnable())) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void tabShowsTheDatesOfTheRecordedHistory() throws Exception {
        MainActivity activity = openRemindersTab();
        // Each switch is clicked once from its starting state; the texts below are what the tab
        // shows after these clicks.
        int[] switches = {R.id.switchPeriodStartNotice, R.id.switchPeriodEndNotice, R.id.switchOvulationStartNotice,
                R.id.switchOvulationDayNotice, R.id.switchOvulationEndNotice, R.id.switchTakeDrugNotice};
        for (int id : switches) {
            activity.findViewById(id).performClick();
        }
        // Locale.ENGLISH fixes the month names, giving texts such as "May 17".
        SimpleDateFormat date = new SimpleDateFormat("MMM d", Locale.ENGLISH);
        // With the period 13 to 9 days back and a 28-day cycle, the next start is day -13 + 28 =
        // 15 and its end day -9 + 28 = 19; ovulation day falls on day 1 and its window ends on day
        // 5.
        assertEquals(date.format(day(15, 0, 0).getTime()) + " 09:00     2 days ahead", text(activity, R.id.tvPeriodStartContent));
        assertEquals(date.format(day(19, 0, 0).getTime()) + " 09:00", text(activity, R.id.tvPeriodEndContent));
        assertEquals(date.format(day(24, 0, 0).getTime()) + " 09:00", text(activity, R.id.tvOvulationStartContent));
        assertEquals(date.format(day(1, 0, 0).getTime()) + " 09:00", text(activity, R.id.tvOvulationDayContent));
        assertEquals(date.format(day(5, 0, 0).getTime()) + " 09:00", text(activity, R.id.tvOvulationEndContent));
        // The pill reminder lists three daily times.
        assertEquals("Every day 08:00 12:30 18:30", text(activity, R.id.tvTakeDrugContent));
        // Waits until uid 5, the pill reminder, is on in the live list.
        awaitEnabled(5);
    }

    @Test
    public void editedReminderTimeIsSaved() throws Exception {
        MainActivity activity = openRemindersTab();
        // Tapping the period end row starts RemindEditActivity; the recorded intent is built into
        // it.
        activity.findViewById(R.id.vgPeriodEndContainer).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemindEditActivity.class.getName(), editor.getComponent().getClassName());
        RemindEditActivity edit = Robolectric.buildActivity(RemindEditActivity.class, editor).setup().get();
        edit.findViewById(R.id.vgRemindTimeContainer).performClick();
        ViewGroup wheels = edit.findViewById(R.id.pvRemindTimePickView).findViewById(R.id.llPickBox);
        ((co.melrenex.pinkbird.view.NumberPickerView) wheels.getChildAt(0)).setValue(20);
        ((co.melrenex.pinkbird.view.NumberPickerView) wheels.getChildAt(1)).setValue(15);
        edit.findViewById(R.id.btnSave).performClick();
        // The first wheel is set to 20 and the second to 15, yet the stored time reads "15 20
        // {pe}", so the second wheel's value comes first.
        await(() -> stored(1) != null && "15 20 {pe}".equals(stored(1).getTime()));
        // Saving an edited time also leaves the reminder switched on.
        assertEquals(Boolean.TRUE, stored(1).getEnable());
    }

    @Test
    public void periodStartReminderAlarmsTwoDaysAheadAndNotifies() throws Exception {
        MainActivity activity = openRemindersTab();
        activity.findViewById(R.id.switchPeriodStartNotice).performClick();
        // 0 is the uid the period start switch turns on.
        awaitEnabled(0);
        // A change to the reminders restarts the alarm service.
        Intent service = null;
        // Drains every recorded service start and keeps the last, the one that followed the switch
        // change.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            service = next;
        }
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        // Running the service schedules the alarm on the app's AlarmManager.
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 09:00 on day 13 is two days before the next period on day 15, matching the "2 days
        // ahead" text.
        long expected = day(13, 9, 0).getTimeInMillis();
        assertEquals(expected, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm intent lists each due item as uid, a dash and the trigger millis, here "0-"
        // plus the expected time.
        assertTrue(fired.getStringArrayListExtra("alarm_item_Ids").contains("0-" + expected));

        // Building LaunchRemindServiceActivity with the fired intent plays the part of the alarm
        // going off and posts the notification.
        Robolectric.buildActivity(LaunchRemindServiceActivity.class, fired).setup();
        Notification notification = findNotification("Period starts");
        assertEquals("Your period starts soon.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // send() runs the notification's PendingIntent; the shadow records the activity it starts
        // on the application.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
    }

    @Test
    public void pillReminderNotificationOpensTheDayEditor() throws Exception {
        MainActivity activity = openRemindersTab();
        activity.findViewById(R.id.switchTakeDrugNotice).performClick();
        awaitEnabled(5);
        // The alarm intent for today's 18:30 pill, in the form the scheduler sets it.
        ArrayList<String> ids = new ArrayList<>();
        // Same uid-dash-millis form the scheduler uses: uid 5 and today's 18:30.
        ids.add("5-" + day(0, 18, 30).getTimeInMillis());
        Robolectric.buildActivity(LaunchRemindServiceActivity.class,
                new Intent(app, LaunchRemindServiceActivity.class).putStringArrayListExtra("alarm_item_Ids", ids)).setup();
        Notification notification = findNotification("Take the pill");
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(NotesEditActivity.class.getName(), tapped.getComponent().getClassName());
        // The notification body reaches the editor as an extra.
        assertEquals("Time to take your pill.", tapped.getStringExtra("enter_from_notification_body"));
    }

    @Test
    public void eachPillNotificationOpensTheEditorWithItsOwnText() {
        // Two notifications share the second argument 5 but differ in the first argument and in
        // titles; each content intent must carry its own title.
        NotificationHelper.showNotification(1, 5, "Morning pill", "Take the first pill.");
        NotificationHelper.showNotification(2, 5, "Evening pill", "Take the second pill.");
        for (String title : new String[]{"Morning pill", "Evening pill"}) {
            Intent tapped = shadowOf(findNotification(title).contentIntent).getSavedIntent();
            assertEquals(title, tapped.getStringExtra("enter_from_notification_title"));
        }
    }

    @Test
    public void blockedNotificationsOfferTheSystemSettings() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications reported off, switching a reminder on shows a dialog instead.
        shadowOf(manager).setNotificationsEnabled(false);
        MainActivity activity = openRemindersTab();
        activity.findViewById(R.id.switchOvulationDayNotice).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Skips other activities started along the way until one in the settings package appears.
        while (!"com.android.settings".equals(settings.getComponent().getPackageName())) {
            settings = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("com.android.settings.Settings$AppNotificationSettingsActivity", settings.getComponent().getClassName());
        // The app's own package name is passed to the settings screen as app_package.
        assertEquals(app.getPackageName(), settings.getStringExtra("app_package"));
    }

    @Test
    public void bootRestartsTheAlarmService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is delivered once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
    }

    private Notification findNotification(String title) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // contentEquals compares against any CharSequence title; the first matching posted
            // notification is returned.
            if (title.contentEquals(notification.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        throw new AssertionError("no notification titled " + title);
    }
}
