/*
 * Tests the settings reached from the Me tab. One test picks pounds and Fahrenheit on the units
 * screen, then opens the day editor on today's record holding kilograms and Celsius and checks the
 * converted texts. Another picks Spanish and checks that main restarts in that locale, and the
 * third checks the language used when none is saved on a Ukrainian-locale device. The helper
 * openFromSettings goes Me, settings, then a row, and builds the screen that row started.
 */
package co.melrenex.pinkbird.me;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.AppSettingsActivity;
import co.melrenex.pinkbird.activity.ChangeLanguageActivity;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.activity.UnitsSettingActivity;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.edit.EditScreens;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.util.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me -> settings (J29): the units the day editor shows, and the app language. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /** Opens Me -> settings -> the row with this id, and returns the screen that row starts. */
    private static <T extends Activity> T openFromSettings(int rowId, Class<T> type) throws Exception {
        // openMe is expected to return main with the Me tab showing, so the settings entry can be
        // clicked.
        MainActivity main = MeTabTest.openMe();
        main.findViewById(R.id.tvSettings).performClick();
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(rowId).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the started screen as the requested type, so callers can use its views without a
        // cast.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void poundsAndFahrenheitChosenAreShownInTheDayEditor() throws Exception {
        UnitsSettingActivity units = openFromSettings(R.id.tvUnits, UnitsSettingActivity.class);
        units.findViewById(R.id.tvWeightUnit).performClick();
        // The unit is chosen on a picker shown by tapping the row, and the row text is then
        // expected to show the chosen unit.
        MeTabTest.pick(units.findViewById(R.id.epvWeight), "lb");
        units.findViewById(R.id.tvTemperatureUnit).performClick();
        MeTabTest.pick(units.findViewById(R.id.epvTemperature), "°F");
        assertEquals("lb", ((TextView) units.findViewById(R.id.tvWeightUnit)).getText().toString());

        // Today's record holds 50 kg and 37 °C; the home card opens the editor on it.
        UserRecord today = PeriodRecordPolicy.instance.getRecord(App.today);
        // Values are stored in kilograms and Celsius whatever unit is shown.
        today.setWeight(50f);
        today.setTemp(37f);
        // The editor built below reads the current record from UserDataManager rather than from an
        // intent extra.
        UserDataManager.INSTANCE.setCurrentRecord(today);
        NotesEditActivity editor = Robolectric.buildActivity(NotesEditActivity.class,
                new Intent(App.context, NotesEditActivity.class)).setup().get();
        MeTabTest.idle(1);

        List<String> texts = EditScreens.texts(editor.findViewById(R.id.rvEditViews));
        // 50 kg × 2.2046 ≈ 110.23, shown to one decimal as 110.2 lb; 37 °C × 9/5 + 32 = 98.6 °F.
        assertTrue(texts.toString(), texts.contains("110.2\nlb"));
        assertTrue(texts.toString(), texts.contains("98.6\n°F"));
    }

    @Test
    public void choosingALanguageRestartsMainInThatLocale() throws Exception {
        ChangeLanguageActivity languages = openFromSettings(R.id.tvChangeLanguage, ChangeLanguageActivity.class);
        ListView list = languages.findViewById(R.id.lvLanguages);
        // Only laid-out rows are searched, and each row is itself a TextView.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Español".equals(((TextView) row).getText().toString())) {
                // performItemClick passes the row, its position and its id to the list's item
                // click listener, as a touch would.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
            }
        }
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The language screen starts main anew and finishes itself.
        assertTrue(languages.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // Main built from the restart intent is expected to carry Spanish as its first locale.
        assertEquals("es", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aUkrainianDeviceWithNoLanguageChosenShowsRussian() throws Exception {
        Locale device = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally to keep later tests
        // unaffected.
        Locale.setDefault(new Locale("uk", "UA"));
        try {
            Prefs.setAppLang("");
            MainActivity main = MeTabTest.openMe();
            // With the device locale uk_UA and no chosen language, main is expected to load
            // Russian resources.
            assertEquals("ru", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(device);
        }
    }
}
