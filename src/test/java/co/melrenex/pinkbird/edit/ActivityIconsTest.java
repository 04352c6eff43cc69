/*
 * Opens the day editor for a day four days back, picks "Running" and "Gym" under physical
 * activities, and checks that they are stored on that day's record and not on today's. The editor,
 * taps and waits come from EditScreens.
 */
package co.melrenex.pinkbird.edit;

import android.app.Activity;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.IconChoiceNoteActivity;
import co.melrenex.pinkbird.local.model.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J17: physical activities picked as icons are saved on the day the editor shows, not on today. */
public class ActivityIconsTest extends EditScreens {

    @Test
    public void activityIconsAreSavedOnTheDayTheEditorShows() {
        CalendarDay day = daysAgo(4);
        // openEditor first makes this day's record the current one, as the Records tab does for a
        // picked day.
        Activity editor = openEditor(day).get();

        row(editor, "Physical activities").findViewById(R.id.tvEditItemName).performClick();
        IconChoiceNoteActivity icons = follow(editor, IconChoiceNoteActivity.class);
        tapItem(icons.findViewById(R.id.recyclerView), "Running");
        tapItem(icons.findViewById(R.id.recyclerView), "Gym");
        // Exercise is a bit set: Running is 4 and Gym is 16, so both together give 20.
        until(() -> stored(day).getExercise() == (4 | 16));

        // until returns quietly when time runs out, so this assert is what fails the test.
        assertEquals(4 | 16, (int) stored(day).getExercise());
        UserRecord today = stored(CalendarDay.today());
        // Today may have no row, a null exercise, or 0; any of these means today was left alone.
        assertTrue(today == null || today.getExercise() == null || today.getExercise() == 0);
    }
}
