/*
 * Opens MainActivity on the Records tab and taps its empty notes area. It then follows the intents
 * it started, first to NotesEditActivity and then to TextNotesEditActivity, where it types a note.
 * Both editors are closed by lifecycle steps, and the note must reach the database and the day
 * summary on the resumed main screen. The editor is then opened again and left unchanged; pausing
 * it must leave RecordCache's revision where it was.
 */
package co.melrenex.pinkbird.edit;

import android.content.Intent;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.activity.TextNotesEditActivity;
import co.melrenex.pinkbird.calendar.RecordCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: a note typed for today is saved and shown in the Records tab's day summary. */
public class DaySummaryNoteTest extends EditScreens {

    @Test
    public void aNoteTypedForTheDayIsShownInTheDaySummary() {
        // The "tab" extra of 1 opens the Records tab.
        Intent records = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, records).setup();
        idle();
        main.get().findViewById(R.id.flNotesEmptyArea).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Other activities may be started first; their intents are skipped until the editor's
        // comes up.
        while (!NotesEditActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main.get()).getNextStartedActivity();
        }
        // Main is paused while the editors are in front and resumed once they are gone, as it
        // would be on a device.
        main.pause();
        ActivityController<NotesEditActivity> editor = Robolectric.buildActivity(NotesEditActivity.class, intent).setup();
        until(() -> row(editor.get(), "Notes") != null);

        row(editor.get(), "Notes").findViewById(R.id.tvEditItemValue).performClick();
        ActivityController<TextNotesEditActivity> notes = Robolectric.buildActivity(TextNotesEditActivity.class,
                shadowOf(editor.get()).getNextStartedActivity()).setup();
        ((TextView) notes.get().findViewById(R.id.etNoteContent)).setText("Long walk, felt fine");
        notes.pause().stop().destroy();
        editor.pause().stop().destroy();
        main.resume();
        // until ends quietly when time runs out, so the asserts below repeat both conditions.
        until(() -> stored(CalendarDay.today()).getNote().length() > 0
                && texts(main.get().findViewById(R.id.calendarEditItemsContainer)).contains("Long walk, felt fine"));

        assertTrue(stored(CalendarDay.today()).getNote().length() > 0);
        List<String> shown = texts(main.get().findViewById(R.id.calendarEditItemsContainer));
        assertTrue(shown.toString(), shown.contains("Long walk, felt fine"));
        main.pause().stop().destroy();

        // Opened again and left unedited, the note is not saved again.
        ActivityController<NotesEditActivity> again = openEditor(CalendarDay.today());
        row(again.get(), "Notes").findViewById(R.id.tvEditItemValue).performClick();
        ActivityController<TextNotesEditActivity> reopened = Robolectric.buildActivity(TextNotesEditActivity.class,
                shadowOf(again.get()).getNextStartedActivity()).setup();
        TextView field = reopened.get().findViewById(R.id.etNoteContent);
        until(() -> field.getText().toString().equals("Long walk, felt fine"));
        // The revision is read after the old note has loaded, so a pause with no edit must leave
        // it the same.
        int revision = RecordCache.instance.getRevision();
        reopened.pause();
        assertEquals(revision, RecordCache.instance.getRevision());
    }
}
