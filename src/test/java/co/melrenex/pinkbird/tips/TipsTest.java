/*
 * Robolectric tests for the tips chat screen. One test reaches it from the home tip card and
 * follows a question, its answer, a dislike and a reason through to the thank-you text. The other
 * puts a question list in English only into Remote Config while the app locale is Spanish. Views
 * are found by their visible text through a depth-first walk of the window's view tree. Each tap
 * idles the main looper for two seconds of clock time, so delayed replies appear before the next
 * check.
 */
package co.melrenex.pinkbird.tips;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.TipsActivity;
import co.melrenex.pinkbird.calendar.RecordCache;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.data.AppState;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.util.Prefs;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prolificinteractive.materialcalendarview.LocaleConfig;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The tips assistant chat (issue 17, J32). */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @Before
    public void clearHistory() throws Exception {
        AppState.clear();
        // The chat history is process-wide; the app clears it after ten sessions.
        TipsActivity.Companion.incrementSessionCount(10);
    }

    /** Opens the chat from the home tip card, which shows a tip once a period is recorded. */
    private TipsActivity open() throws Exception {
        // A state-11 record dated thirteen days back is stored.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -13);
        UserRecord start = new UserRecord(day.getTimeInMillis());
        start.setState(11);
        RecordsRepository.INSTANCE.insertOrUpdate(start);
        // The loop waits up to 200 rounds of idle plus 20 ms, about four seconds, for the record
        // cache to fill, and goes on without failing if it never does.
        for (int i = 0; i < 200 && !RecordCache.instance.hasRecords(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.tips_ll).performClick();
        Intent intent;
        // Skips any other activities the main screen started until it reaches the TipsActivity
        // intent.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!TipsActivity.class.getName().equals(intent.getComponent().getClassName()));
        TipsActivity activity = Robolectric.buildActivity(TipsActivity.class, intent).setup().get();
        idle();
        // The tip passed in the content extra must be visible in the chat when it opens.
        assertNotNull(find(activity.getWindow().getDecorView(), intent.getStringExtra("content")));
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Returns the first TextView in depth-first order whose text matches and which is itself
     * VISIBLE, or null if none matches. contentEquals lets styled text match too. A parent's
     * visibility is not checked.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.getVisibility() == View.VISIBLE) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(TipsActivity activity, String text) {
        TextView view = find(activity.getWindow().getDecorView(), text);
        // Fails with the missing text in the message, then clicks and idles so the chat can reply.
        assertNotNull("no visible \"" + text + "\"", view);
        view.performClick();
        idle();
    }

    @Test
    public void questionGetsItsAnswerThenADislikeReasonEndsWithThanks() throws Exception {
        TipsActivity activity = open();
        tap(activity, "When will my next period start?");
        assertNotNull(find(activity.getWindow().getDecorView(), "Your next period is predicted from the start days "
                + "and cycle length you logged. The home page shows how many days are left."));
        // The reply steps are tapped in this order: the i_got_it button, the dislike button, then
        // a reason.
        tap(activity, activity.getString(R.string.i_got_it));
        tap(activity, activity.getString(R.string.dislike));
        tap(activity, "The answer did not help me");
        assertNotNull(find(activity.getWindow().getDecorView(), activity.getString(R.string.thanks_for_feedback)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void questionsWithoutTheAppLanguageShowTheirFirstLanguage() throws Exception {
        // The server's questions come in English only, and the app is in Spanish.
        Field active = FirebaseRemoteConfig.class.getDeclaredField("active");
        // FirebaseRemoteConfig's private active map is reached by reflection. faq_contents is set
        // to one title in language en and an empty contents list.
        active.setAccessible(true);
        Map<String, String> config = (Map<String, String>) active.get(FirebaseRemoteConfig.getInstance());
        config.put("faq_contents", "{\"title\":[{\"id\":1,\"language\":\"en\",\"content\":\"Ask me\"}],\"contents\":[]}");
        // With no Spanish entry, the screen has to fall back to the only language given and show
        // Ask me.
        LocaleConfig.setAppLocale(LocaleConfig.SPANISH);
        try {
            TipsActivity activity = Robolectric.buildActivity(TipsActivity.class).setup().get();
            idle();
            assertNotNull(find(activity.getWindow().getDecorView(), "Ask me"));
        } finally {
            // The finally block removes the injected key and resets the language preference, so
            // later tests see the defaults.
            config.remove("faq_contents");
            Prefs.setAppLang("");
        }
    }
}
