package co.melrenex.pinkbird.data;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.calendar.PeriodCalculator;
import co.melrenex.pinkbird.calendar.RecordCache;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.util.DateUtil;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;

import static co.melrenex.pinkbird.data.AppState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The period rules the home, calendar and reminder jobs rest on, with the default 5/28 profile. */
@RunWith(RobolectricTestRunner.class)
public class PeriodRulesTest {

    private CalendarDay today;

    @Before
    public void setUp() throws Exception {
        // Clears records and caches, since earlier periods would change the lengths computed here.
        AppState.clear();
        today = CalendarDay.today();
    }

    @Test
    public void markedPeriodIsLateAndPredictsNextCycle() throws Exception {
        CalendarDay start = day(-30);
        // With the profile's 5 days, marking a start writes 11 for the start, 12 for period days
        // and 13 for the end.
        PeriodRecordPolicy.instance.markPeriod(start, PeriodRecordPolicy.instance.getRecord(start));

        // Start, three period days and the end, in the cache at once and in the database.
        int[] states = {11, 12, 12, 12, 13};
        // The database write happens on another thread, so it is awaited. The cache is already
        // filled.
        await(() -> RecordsRepository.INSTANCE.getRecordsCount() == 5);
        for (int i = 0; i < 5; i++) {
            assertEquals(Integer.valueOf(states[i]), UserDataManager.INSTANCE.getRecord(day(-30 + i)).getState());
            assertEquals(Integer.valueOf(states[i]), RecordsRepository.INSTANCE.get(day(-30 + i).getDate().getTime()).getState());
        }
        assertEquals(5, RecordCache.instance.getPeriodLength());
        assertEquals(28, RecordCache.instance.getCycleLength());

        // 30 days after the start of a 28-day cycle the period is two days late.
        assertEquals(day(-2), UserDataManager.INSTANCE.findPeriodStart(today));
        // Start at −2 plus 28 gives 26. The end is −2 + 5 − 1 = 2. Ovulation is 26 − 14 = 12. The
        // fertile window runs from ovulation −5 to +4, days 7 to 16. Status 1 is inside the
        // window, 0 the day after.
        assertEquals(day(26), PeriodCalculator.INSTANCE.getNextPeriodStart());
        assertEquals(day(2), PeriodCalculator.INSTANCE.getPeriodEnd());
        assertEquals(day(12), PeriodCalculator.INSTANCE.getOvulationDay());
        assertEquals(day(7), PeriodCalculator.INSTANCE.getFertileStart());
        assertEquals(day(16), PeriodCalculator.INSTANCE.getFertileEnd());
        assertTrue(UserDataManager.INSTANCE.isOvulationDay(day(12)));
        assertEquals(1, PeriodCalculator.INSTANCE.getDayStatus(day(7)));
        assertEquals(0, PeriodCalculator.INSTANCE.getDayStatus(day(17)));
    }

    @Test
    public void earlierStartPullsTheLaterPeriodIn() throws Exception {
        PeriodRecordPolicy.instance.markPeriod(day(-3), PeriodRecordPolicy.instance.getRecord(day(-3)));
        // The second, earlier mark joins the first: day −9 becomes the only start and each later
        // day up to today a period day.
        PeriodRecordPolicy.instance.markPeriod(day(-9), PeriodRecordPolicy.instance.getRecord(day(-9)));

        // One period from 9 days ago to today, with no gap, in the database and in the cache.
        await(() -> {
            for (int i = -9; i <= 0; i++) {
                UserRecord stored = RecordsRepository.INSTANCE.get(day(i).getDate().getTime());
                if (stored == null || stored.getState() != (i == -9 ? 11 : 12)) return false;
            }
            return true;
        });
        for (int i = -9; i <= 0; i++) {
            assertEquals(Integer.valueOf(i == -9 ? 11 : 12), UserDataManager.INSTANCE.getRecord(day(i)).getState());
        }
    }

    @Test
    public void lengthsFollowTheRecordedPeriods() {
        // Periods of 4, 4 and 6 days starting 30 days apart.
        save(-100, 11);
        save(-97, 13);
        save(-70, 11);
        save(-67, 13);
        save(-40, 11);
        save(-35, 13);
        // The most frequent length among the periods and the profile's 5; the median of the
        // cycles and the profile's 28.
        assertEquals(4, RecordCache.instance.getPeriodLength());
        assertEquals(30, RecordCache.instance.getCycleLength());
        // −40 + 30 = −10 has passed, so the next start is −10 + 30 = 20.
        assertEquals(day(20), PeriodCalculator.INSTANCE.getNextPeriodStart());
    }

    @Test
    public void lengthWithNoRepeatIsTheProfiles() {
        // Periods of 3 and 4 days: no length repeats, so the profile's 5 stands.
        save(-70, 11);
        // Lengths 3, 4 and the profile's 5 all differ, so no mode exists.
        save(-68, 13);
        save(-40, 11);
        save(-37, 13);
        assertEquals(5, RecordCache.instance.getPeriodLength());
    }

    private void save(int offset, int state) {
        // save goes through UserDataManager, whose cache the getters above read.
        UserRecord record = PeriodRecordPolicy.instance.getRecord(day(offset));
        record.setState(state);
        UserDataManager.INSTANCE.saveRecord(day(offset), record);
    }

    private CalendarDay day(int offset) {
        return DateUtil.addDays(today, offset);
    }
}
