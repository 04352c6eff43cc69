/*
 * Checks two plain conversions: the reminder time string to and from a list of RemindTime, and
 * weight, temperature and height values between their units. It also checks that an old JSON time
 * form turns into the plain string form.
 */
package co.melrenex.pinkbird.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import co.melrenex.pinkbird.local.model.RemindTime;
import co.melrenex.pinkbird.local.model.UserRemind;
import co.melrenex.pinkbird.local.model.UserRemindKtKt;
import co.melrenex.pinkbird.room.DBMigrateHelper;
import co.melrenex.pinkbird.units.HeightUnit;
import co.melrenex.pinkbird.units.TemperatureUnit;
import co.melrenex.pinkbird.units.WeightUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConversionsTest {

    @Test
    public void reminderTimesAreParsedAndFormatted() {
        // The time string has minutes, hours and a day field, with a comma between values; the
        // i-th minute goes with the i-th hour, so "30,0 8,20 *" is 8:30 and 20:00.
        UserRemind remind = new UserRemind(true, "Pill", "", "30,0 8,20 *", 0L, 2);
        List<RemindTime> times = UserRemindKtKt.getTimeList(remind);
        assertEquals(Arrays.asList(new RemindTime(30, 8, "*"), new RemindTime(0, 20, "*")), times);

        // Writing the list back puts each minute and hour in its own field, in list order: 7:05
        // and 21:45 become "5,45 7,21 *".
        UserRemindKtKt.setTimeList(remind, Arrays.asList(new RemindTime(5, 7, "*"), new RemindTime(45, 21, "*")));
        assertEquals("5,45 7,21 *", remind.getTime());
        // The older JSON form, as the old database stored it, becomes the plain form.
        assertEquals("15 9 *", DBMigrateHelper.Companion.getRemindValidTimeStr("[{\"min\":15,\"hour\":9,\"day\":\"*\"}]"));
    }

    @Test
    public void unitsConvertBothWays() {
        // Each check allows 0.01 either way: 60 kg is about 132.28 lb, 37 °C × 9/5 + 32 = 98.6 °F,
        // and 6 ft × 30.48 = 182.88 cm.
        assertEquals(132.28f, WeightUnit.KILOGRAMS.withFactor(60f).convertTo(WeightUnit.POUNDS).getValue(), 0.01f);
        assertEquals(60f, WeightUnit.POUNDS.withFactor(132.28f).convertTo(WeightUnit.KILOGRAMS).getValue(), 0.01f);
        assertEquals(98.6f, TemperatureUnit.CELSIUS.withFactor(37f).convertTo(TemperatureUnit.FAHRENHEIT).getValue(), 0.01f);
        assertEquals(37f, TemperatureUnit.FAHRENHEIT.withFactor(98.6f).convertTo(TemperatureUnit.CELSIUS).getValue(), 0.01f);
        assertEquals(182.88f, HeightUnit.FEET.withFactor(6f).toCentimeters().getValue(), 0.01f);
        // 180 cm / 30.48 is about 5.905 ft, which is 70.87 in; the display shows 5'10", so the
        // 0.87 in is dropped, not rounded up to 11.
        HeightUnit feet = HeightUnit.CM.withFactor(180f).toFeet();
        assertEquals(5.91f, feet.getValue(), 0.01f);
        assertEquals("5'10\"", feet.getDisplayText());
    }
}
