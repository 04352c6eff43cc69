package co.melrenex.pinkbird.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.IconChoiceNoteActivity;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.MoodsEditActivity;
import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.activity.SymptomsEditActivity;
import co.melrenex.pinkbird.activity.TextNotesEditActivity;
import co.melrenex.pinkbird.activity.TrackingOptionsActivity;
import co.melrenex.pinkbird.activity.VipActivity;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.units.UnitPrefs;
import co.melrenex.pinkbird.units.WeightUnit;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.view.NumberPickerView;
import co.melrenex.pinkbird.viewmodel.PeriodStore;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing a day's record (J14-J18): the editor and the sub-editors it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EditRecordTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        PeriodStore.isShowing = true;
        // A period length no earlier test used tells this test's profile from the last one.
        UserProfile profile = new UserProfile();
        profile.setLop(3 + tests++);
        ProfileRepository.INSTANCE.insert(profile);
        for (int i = 0; i < 100 && !isLoaded(profile.getLop()); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static int tests;

    private static boolean isLoaded(int periodLength) {
        UserProfile profile = AppLiveData.INSTANCE.getProfileData().getValue();
        return profile != null && profile.getLop() == periodLength;
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static CalendarDay daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return CalendarDay.from(c);
    }

    static UserRecord stored(CalendarDay day) {
        return RecordsRepository.INSTANCE.get(day.getCalendar().getTimeInMillis());
    }

    /** The editor for a day, as the Records tab opens it for the day picked in the calendar. */
    static ActivityController<NotesEditActivity> openEditor(CalendarDay day) {
        UserDataManager.INSTANCE.setCurrentRecord(PeriodRecordPolicy.instance.getRecord(day));
        ActivityController<NotesEditActivity> editor = Robolectric.buildActivity(NotesEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotesEditActivity.class)).setup();
        idle();
        return editor;
    }

    /** The editor's row whose title is the given text. */
    static View row(Activity editor, String title) {
        RecyclerView rows = editor.findViewById(R.id.rvEditViews);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tvEditItemName);
            if (name != null && title.equals(name.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the item named so in a grid or chip list. */
    static void tapItem(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.tvEditItemName)).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    /** Follows the intent the activity started last. */
    static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(to, intent).setup().get();
        idle();
        return next;
    }

    @Test
    public void flowAndWeightInPoundsAreSavedOnTheDay() {
        UnitPrefs.INSTANCE.setWeightUnit(WeightUnit.POUNDS);
        CalendarDay day = daysAgo(3);
        PeriodRecordPolicy.instance.markPeriod(day, PeriodRecordPolicy.instance.getRecord(day));
        Activity editor = openEditor(day).get();

        tapItem(row(editor, "Menstrual flow").findViewById(R.id.egView), "Medium");
        row(editor, "Weight").findViewById(R.id.tvEditItemValue).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPickerView> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        // 150.0 lb on the wheels that start at 20 kg in pounds (44 lb).
        wheels.get(0).setValue(150 - 44);
        wheels.get(1).setValue(0);
        picker.findViewById(R.id.btnSave).performClick();
        idle();

        UserRecord record = stored(day);
        assertEquals(1 << 6, (int) record.getMf());
        assertEquals(150 / 2.2046f, record.getWeight(), 0.01f);
        assertEquals("150.0\nlb", ((TextView) row(editor, "Weight").findViewById(R.id.tvEditItemValue)).getText().toString());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    static void collect(View view, List<NumberPickerView> out) {
        if (view instanceof NumberPickerView) {
            out.add((NumberPickerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void twoMoodsAndNoSymptomAreSavedAsTheirBits() {
        CalendarDay day = daysAgo(2);
        Activity editor = openEditor(day).get();

        row(editor, "Moods").findViewById(R.id.tvEditItemName).performClick();
        MoodsEditActivity moods = follow(editor, MoodsEditActivity.class);
        tapItem(moods.findViewById(R.id.rvEditListView), "Happy");
        tapItem(moods.findViewById(R.id.rvEditListView), "Sad");
        assertEquals(64 | 256, (int) stored(day).getMood());

        row(editor, "Symptoms").findViewById(R.id.tvEditItemName).performClick();
        SymptomsEditActivity symptoms = follow(editor, SymptomsEditActivity.class);
        tapItem(symptoms.findViewById(R.id.rvEditListView), "Cramps");
        assertEquals(64, (int) stored(day).getSymptom());
        tapItem(symptoms.findViewById(R.id.rvEditListView), "Everything is fine");
        assertEquals(32, (int) stored(day).getSymptom());
    }

    @Test
    public void aNoteTypedForTheDayIsShownInTheDaySummary() {
        Intent records = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, records).setup();
        idle();
        main.get().findViewById(R.id.flNotesEmptyArea).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        while (!NotesEditActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main.get()).getNextStartedActivity();
        }
        main.pause();
        ActivityController<NotesEditActivity> editor = Robolectric.buildActivity(NotesEditActivity.class, intent).setup();
        idle();

        row(editor.get(), "Notes").findViewById(R.id.tvEditItemValue).performClick();
        ActivityController<TextNotesEditActivity> notes = Robolectric.buildActivity(TextNotesEditActivity.class,
                shadowOf(editor.get()).getNextStartedActivity()).setup();
        ((TextView) notes.get().findViewById(R.id.etNoteContent)).setText("Long walk, felt fine");
        notes.pause().stop().destroy();
        editor.pause().stop().destroy();
        main.resume();
        idle();

        assertTrue(stored(CalendarDay.today()).getNote().length() > 0);
        List<String> shown = texts(main.get().findViewById(R.id.calendarEditItemsContainer));
        assertTrue(shown.toString(), shown.contains("Long walk, felt fine"));
        main.pause().stop().destroy();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void activityIconsAreSavedOnTheDayTheEditorShows() {
        CalendarDay day = daysAgo(4);
        Activity editor = openEditor(day).get();

        row(editor, "Physical activities").findViewById(R.id.tvEditItemName).performClick();
        IconChoiceNoteActivity icons = follow(editor, IconChoiceNoteActivity.class);
        tapItem(icons.findViewById(R.id.recyclerView), "Running");
        tapItem(icons.findViewById(R.id.recyclerView), "Gym");

        assertEquals(4 | 16, (int) stored(day).getExercise());
        UserRecord today = stored(CalendarDay.today());
        assertTrue(today == null || today.getExercise() == null || today.getExercise() == 0);
    }

    @Test
    public void dischargeOpensTheVipPageForAnUnpaidUser() {
        CalendarDay day = daysAgo(1);
        Activity editor = openEditor(day).get();

        row(editor, "Vaginal discharge").findViewById(R.id.tvEditItemName).performClick();
        Intent vip = shadowOf(editor).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("PageEditRecords_Discharge", vip.getStringExtra("FromPage"));

        tapItem(row(editor, "Vaginal discharge").findViewById(R.id.egView), "Spotting");
        assertEquals(VipActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        UserRecord record = stored(day);
        assertTrue(record == null || record.getVd() == null || record.getVd() == 0);
    }

    @Test
    public void aRowHiddenInTrackingOptionsIsGoneFromTheEditor() {
        ActivityController<NotesEditActivity> editor = openEditor(daysAgo(2));
        assertNotNull(row(editor.get(), "Moods"));

        row(editor.get(), "Edit options").performClick();
        Intent intent = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(TrackingOptionsActivity.class.getName(), intent.getComponent().getClassName());
        editor.pause();
        ActivityController<TrackingOptionsActivity> options = Robolectric.buildActivity(TrackingOptionsActivity.class, intent).setup();
        idle();
        RecyclerView active = options.get().findViewById(R.id.rvActiveTrackingOptionsListView);
        for (int i = 0; i < active.getChildCount(); i++) {
            View item = active.getChildAt(i);
            if ("Moods".equals(((TextView) item.findViewById(R.id.tvOption)).getText().toString())) {
                item.findViewById(R.id.ivAction).performClick();
            }
        }
        idle();
        options.get().onBackPressed();
        options.pause().stop().destroy();
        editor.resume();
        idle();

        assertEquals(0, AppLiveData.INSTANCE.getProfileData().getValue().getEditVisibility() & 2);
        assertEquals(null, row(editor.get(), "Moods"));
        assertNotNull(row(editor.get(), "Symptoms"));
    }
}
