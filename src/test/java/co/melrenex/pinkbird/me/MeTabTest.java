/*
 * Drives MainActivity opened on its Me tab under Robolectric and checks three flows end to end:
 * the period and cycle length wheels writing to the stored profile, the profile screen saving a
 * nickname and birthday, and delete all emptying the records both locally and on the API server.
 * The static helpers openMe, saveProfile, idle and pick are package-visible and also used by
 * PrivacyLockTest. openMe inserts a profile and waits for AppLiveData to see it before the
 * activity is built. Work posted to the main looper is run by idle, so most clicks that post work
 * are followed by an idle or an await before the asserts.
 */
package co.melrenex.pinkbird.me;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.SettingActivity;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.sync.DataSyncService;
import co.melrenex.pinkbird.util.Prefs;
import co.melrenex.pinkbird.view.ExpandablePickerView;
import co.melrenex.pinkbird.view.NumberPickerView;

import static co.melrenex.pinkbird.data.AppState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab (J26): the length wheels, the profile screen and delete all. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * StandIns.start is guarded by a null check, so when another test class in the same JVM has
     * already called it, this call does nothing more.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /** Main opened on the Me tab, as the tab bar does, with the profile the setup guide saves. */
    static MainActivity openMe() throws InterruptedException {
        // The profile must already be visible in AppLiveData when MainActivity is created, so the
        // tab starts with one loaded.
        saveProfile();
        // Extra "tab" 3 selects the Me tab, just as RemindersTest passes 2 for the reminders tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // One second of looper time lets the delayed and posted startup work of the tab run before
        // the caller touches views.
        idle(1);
        return main;
    }

    /** The profile the setup guide saves, once the app has read it. */
    static void saveProfile() throws InterruptedException {
        ProfileRepository.INSTANCE.insert(new UserProfile());
        // The insert is not read back at once, so asserting straight after it could see no
        // profile; await blocks until the live data holds one.
        await(() -> AppLiveData.INSTANCE.getProfileData().getValue() != null);
    }

    static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs everything due in that
        // span; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Turns a wheel to the row showing the given label, then taps its save button. */
    static void pick(ExpandablePickerView wheel, String label) {
        // The picker is taken as the first child of the wheel's llPickBox, so a layout that puts
        // another view first there breaks this cast.
        NumberPickerView picker = (NumberPickerView) ((ViewGroup) wheel.findViewById(R.id.llPickBox)).getChildAt(0);
        // Matches by the shown text rather than by index: each value from min to max is set in
        // turn until the displayed content equals the label.
        for (int value = picker.getMinValue(); value <= picker.getMaxValue(); value++) {
            picker.setValue(value);
            if (label.equals(picker.getContentByCurrValue())) {
                // Save is tapped only on a match, so a missing label changes nothing before the
                // AssertionError.
                wheel.findViewById(R.id.btnSave).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void lengthsChangedWithTheWheelsAreSavedToTheProfile() throws Exception {
        MainActivity main = openMe();
        // Tapping each length text opens its wheel; period goes to "7" and cycle to "33", which
        // later must read back as getLop 7 and getLoc 33.
        main.findViewById(R.id.tvPeriodLength).performClick();
        pick(main.findViewById(R.id.epvPeriodLength), "7");
        main.findViewById(R.id.tvCycleLength).performClick();
        pick(main.findViewById(R.id.epvCycleLength), "33");
        idle(1);

        // The cycle save is waited for, then the period value and the label text are read
        // directly.
        await(() -> ProfileRepository.INSTANCE.get().getLoc() == 33);
        assertEquals(7, (int) ProfileRepository.INSTANCE.get().getLop());
        assertEquals("7 days", ((TextView) main.findViewById(R.id.tvPeriodLength)).getText().toString());
    }

    @Test
    public void nicknameAndBirthdaySavedFromTheProfileScreen() throws Exception {
        MainActivity main = openMe();
        main.findViewById(R.id.rlUserInfo).performClick();
        // The profile row starts SettingActivity for a result; the shadow only records the intent,
        // so the test builds the activity from it.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        ((EditText) setting.findViewById(R.id.etSettingNickname)).setText("Mia");
        setting.findViewById(R.id.tvSettingBirthday).performClick();
        // The birthday tap shows a DatePickerDialog, taken here as the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1995, Calendar.MAY, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs work posted by the date callback before Save is tapped.
        idle(0);
        setting.findViewById(R.id.btnSettingSave).performClick();
        idle(1);

        // isFinishing true shows that Save accepted the input and closed the screen.
        assertTrue(setting.isFinishing());
        UserProfile saved = ProfileRepository.INSTANCE.get();
        assertEquals("Mia", saved.getNickname());
        Calendar birth = Calendar.getInstance();
        // getBirth is read as seconds since the epoch, so it is scaled by 1000 to milliseconds for
        // Calendar.
        birth.setTimeInMillis(saved.getBirth() * 1000);
        // Year, month and day are compared in the default time zone, the same one the dialog date
        // was set in, so the time of day does not matter.
        assertEquals(1995, birth.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, birth.get(Calendar.MONTH));
        assertEquals(17, birth.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void deleteAllEmptiesTheRecordsHereAndOnTheServer() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        // A record three days back gives the sync something to upload, so the server's row count
        // can be seen to drop later.
        RecordsRepository.INSTANCE.insert(new UserRecord(day.getTimeInMillis()));
        MainActivity main = openMe();
        // The Me tab starts a sync: run the service it started and wait for the server's copy.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DataSyncService.class.getName(), sync.getComponent().getClassName());
        // The recorded intent is run by hand: startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(DataSyncService.class, sync).create().startCommand(0, 1);
        // Waits until the API server holds at least one record row for the current session, which
        // proves the upload happened before delete all.
        await(() -> StandIns.api.rowCount(Prefs.getPkSession(), "record") > 0);

        main.findViewById(R.id.tvDeleteAll).performClick();
        // The confirm prompt is the latest dialog; its positive button confirms the delete.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Both stores must end empty: the server's record rows for the session and the local
        // record count.
        await(() -> StandIns.api.rowCount(Prefs.getPkSession(), "record") == 0);
        assertEquals(0, RecordsRepository.INSTANCE.getRecordsCount());
    }
}
