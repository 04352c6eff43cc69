/*
 * Tests that the day editor saves a chosen flow level and a weight entered in pounds onto the
 * day's record. The test sets the weight unit, marks a past day as a period day, opens the editor
 * through the shared EditScreens helpers, taps the flow row, and sets the weight wheels in a
 * dialog. It then polls with until, because the save and the redisplay happen after the click
 * returns. Finally it checks the stored flow bit, the weight stored in kilograms and the text
 * shown, then leaves with Back.
 */
package co.melrenex.pinkbird.edit;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.units.UnitPrefs;
import co.melrenex.pinkbird.units.WeightUnit;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.view.NumberPickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J14: the flow and the weight picked in the editor are saved on the day, the weight in the user's unit. */
public class FlowAndWeightTest extends EditScreens {

    @Test
    public void flowAndWeightInPoundsAreSavedOnTheDay() {
        // The unit is set before the editor opens, so the weight row and the picker wheels are
        // built in pounds.
        UnitPrefs.INSTANCE.setWeightUnit(WeightUnit.POUNDS);
        CalendarDay day = daysAgo(3);
        // Marks the day as a period day on its current record before the editor loads that record.
        PeriodRecordPolicy.instance.markPeriod(day, PeriodRecordPolicy.instance.getRecord(day));
        Activity editor = openEditor(day).get();

        tapItem(row(editor, "Menstrual flow").findViewById(R.id.egView), "Medium");
        // The tap rebinds every row; the icon rows keep one spacing each.
        assertEquals(1, ((RecyclerView) row(editor, "Menstrual flow").findViewById(R.id.egView)).getItemDecorationCount());
        assertEquals(1, ((RecyclerView) row(editor, "Moods").findViewById(R.id.egView)).getItemDecorationCount());
        row(editor, "Weight").findViewById(R.id.tvEditItemValue).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPickerView> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        // 150.0 lb on the wheels that start at 20 kg in pounds (44 lb).
        wheels.get(0).setValue(150 - 44);
        wheels.get(1).setValue(0);
        picker.findViewById(R.id.btnSave).performClick();
        // Waits for both the stored weight and the row text, since either can lag behind the save
        // click.
        until(() -> stored(day).getWeight() > 0 && weightShown(editor).equals("150.0\nlb"));

        UserRecord record = stored(day);
        // Medium is expected to be stored as bit 6 of the flow field.
        assertEquals(1 << 6, (int) record.getMf());
        // The record keeps kilograms: 150 / 2.2046 ≈ 68.04, compared to within 0.01.
        assertEquals(150 / 2.2046f, record.getWeight(), 0.01f);
        assertEquals("150.0\nlb", weightShown(editor));
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    /**
     * Reads the weight row's value text, where the number and the unit are joined by a newline.
     */
    private static String weightShown(Activity editor) {
        return ((TextView) row(editor, "Weight").findViewById(R.id.tvEditItemValue)).getText().toString();
    }
}
