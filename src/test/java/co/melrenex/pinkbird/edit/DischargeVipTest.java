package co.melrenex.pinkbird.edit;

import android.app.Activity;
import android.content.Intent;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.VipActivity;
import co.melrenex.pinkbird.local.model.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: vaginal discharge is a VIP row: an unpaid user is sent to the VIP page and nothing is saved. */
public class DischargeVipTest extends EditScreens {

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
}
