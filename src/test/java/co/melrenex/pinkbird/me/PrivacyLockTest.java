/*
 * Sets a passcode on the privacy screen reached from the Me tab, sends MainActivity to the
 * background for seven seconds, and checks that coming back starts PatternLockActivity, which
 * rejects a wrong code and finishes on the right one. The flow spans four activities built by hand
 * from intents the shadows record, and it uses MeTabTest.saveProfile and MeTabTest.idle for the
 * stored profile and the looper clock.
 */
package co.melrenex.pinkbird.me;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.PatternLockActivity;
import co.melrenex.pinkbird.activity.PrivacyActivity;
import co.melrenex.pinkbird.start.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me -> privacy (J3): a passcode set there locks the app when it comes back after 7 s away. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyLockTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void passcodeLocksTheAppAfterSevenSecondsAwayAndOnlyTheRightCodeUnlocks() throws Exception {
        MeTabTest.saveProfile();
        // The controller is kept, not just the activity, so the same instance can later be paused,
        // stopped, restarted and resumed.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 3)).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.tvPrivacy).performClick();
        ActivityController<PrivacyActivity> privacyController = Robolectric.buildActivity(PrivacyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        PrivacyActivity privacy = privacyController.get();
        ((EditText) privacy.findViewById(R.id.etPasscode)).setText("2468");
        ((EditText) privacy.findViewById(R.id.etPasscodeConfirm)).setText("2468");
        privacy.findViewById(R.id.btnSetPasscode).performClick();
        // Both fields hold the same code; isFinishing shows the set button accepted them.
        assertTrue(privacy.isFinishing());
        // The privacy screen is torn down so it is not the activity in front when the app returns.
        privacyController.pause().stop().destroy();

        // The user leaves the app for 7 s (App reads the wall clock) and comes back to it.
        mainController.pause().stop();
        // The looper clock and the wall clock are separate: Thread.sleep moves the real one by 7 s
        // and idle(7) moves the looper's by the same span.
        Thread.sleep(7000);
        MeTabTest.idle(7);
        // Drops intents recorded earlier so the next one read is the one started on return.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // restart then resume replays the return to the foreground, which is when the lock screen
        // is expected to start.
        mainController.restart().resume();

        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PatternLockActivity.class.getName(), lock.getComponent().getClassName());
        PatternLockActivity lockScreen = Robolectric.buildActivity(PatternLockActivity.class, lock).setup().get();
        EditText code = lockScreen.findViewById(R.id.etLockPasscode);
        code.setText("1357");
        lockScreen.findViewById(R.id.btnUnlock).performClick();
        // A wrong code keeps the lock screen open and shows the passcode_wrong text in the hint.
        assertFalse(lockScreen.isFinishing());
        assertEquals(lockScreen.getString(R.string.passcode_wrong),
                ((TextView) lockScreen.findViewById(R.id.tvLockHint)).getText().toString());
        code.setText("2468");
        lockScreen.findViewById(R.id.btnUnlock).performClick();
        // Only 2468, the code set on the privacy screen, finishes the lock screen.
        assertTrue(lockScreen.isFinishing());
    }
}
