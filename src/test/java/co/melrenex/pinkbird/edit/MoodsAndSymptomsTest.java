/*
 * Tests the moods and symptoms editors reached from the day editor. Each tap there is expected to
 * change the day's stored bit mask, which the test polls through stored(day) until it matches.
 * Moods add up, while choosing the no-symptom item replaces an earlier symptom.
 */
package co.melrenex.pinkbird.edit;

import android.app.Activity;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MoodsEditActivity;
import co.melrenex.pinkbird.activity.SymptomsEditActivity;

import static org.junit.Assert.assertEquals;

/** J15: moods and symptoms tapped in their editors are saved on the day as their bits. */
public class MoodsAndSymptomsTest extends EditScreens {

    @Test
    public void twoMoodsAndNoSymptomAreSavedAsTheirBits() {
        CalendarDay day = daysAgo(2);
        Activity editor = openEditor(day).get();

        row(editor, "Moods").findViewById(R.id.tvEditItemName).performClick();
        // follow is expected to take the activity the tap started and build it, so the taps below
        // land on the moods list.
        MoodsEditActivity moods = follow(editor, MoodsEditActivity.class);
        tapItem(moods.findViewById(R.id.rvEditListView), "Happy");
        tapItem(moods.findViewById(R.id.rvEditListView), "Sad");
        // Happy and Sad are expected as bits 64 and 256, so together they make 320.
        until(() -> stored(day).getMood() == (64 | 256));
        assertEquals(64 | 256, (int) stored(day).getMood());

        row(editor, "Symptoms").findViewById(R.id.tvEditItemName).performClick();
        SymptomsEditActivity symptoms = follow(editor, SymptomsEditActivity.class);
        tapItem(symptoms.findViewById(R.id.rvEditListView), "Cramps");
        until(() -> stored(day).getSymptom() == 64);
        assertEquals(64, (int) stored(day).getSymptom());
        tapItem(symptoms.findViewById(R.id.rvEditListView), "Everything is fine");
        // Only 32 is left, not 32 | 64 = 96: picking the no-symptom item clears Cramps.
        until(() -> stored(day).getSymptom() == 32);
        assertEquals(32, (int) stored(day).getSymptom());
    }
}
