/*
 * Holds the state of a one-day log editor: a selected date that steps a day at a time, a period
 * state worked out for that date, and toggleable bit items that show moods in state 3 and the
 * first eight symptoms in any other state. Each visited day's record, bit mask and state are
 * cached in three maps keyed by that day's time in milliseconds. save then writes every cached
 * mask into its record as a mood or a symptom, persists it, applies any period mark to today's
 * record and posts change notifications. Analytics events are labelled by the scene taken at
 * construction and by the day offset from today.
 */
package co.melrenex.pinkbird.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.LongSparseArray;

import co.melrenex.pinkbird.activity.MoodsEditActivity;
import co.melrenex.pinkbird.activity.SymptomsEditActivity;
import co.melrenex.pinkbird.analytics.AnalyticsLogger;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.bean.PeriodData;
import co.melrenex.pinkbird.calendar.PeriodCalculator;
import co.melrenex.pinkbird.util.AppUtils;
import co.melrenex.pinkbird.util.BitEditHelper;
import co.melrenex.pinkbird.util.DateFormatter;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.view.model.BitEditItem;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriodStore {

    public static boolean isShowing;

    /**
     * Items for the selected day; replaced by loadBits and set again with the same list after each
     * toggle so observers refresh.
     */
    private final MutableLiveData<List<BitEditItem>> bitItems = new MutableLiveData<>();

    private final ObservableField<String> dateText = new ObservableField<>();
    /**
     * Holds codes 0 to 5; state 3 selects the mood items, every other state the symptom items, and
     * togglePeriodMark moves 1 to 2 and 5 to 0.
     */
    private final MutableLiveData<Integer> periodState = new MutableLiveData<>();

    /**
     * 0 for today, -1 or -2 for earlier days; read by dayLabel to label analytics.
     */
    private final ObservableInt dayOffset = new ObservableInt();
    /**
     * Snapshot of periodState taken once in the constructor and not assigned again, so
     * getSceneName reports the state the editor opened with.
     */
    private int scene = 3;
    /**
     * Day offsets from the selected date, written only when PeriodData is complete; otherwise the
     * previous values stay.
     */
    private int periodStartOffset;
    private int periodEndOffset;
    private int nextPeriodOffset;
    /**
     * The four flags are set by user actions and never cleared; save returns true only if one of
     * them is set.
     */
    private boolean moodChanged = false;
    private boolean symptomChanged = false;
    private boolean periodStartMarked = false;
    private boolean periodEndMarked = false;

    /**
     * recordsByTime may hold a null record for a day with none, which makes save stop and return
     * false.
     */
    private Map<Long, UserRecord> recordsByTime = new HashMap<>();
    /**
     * Bit mask per day, mood or symptom depending on typesByTime for the same key; -1 marks a
     * missing entry.
     */
    private LongSparseArray<Integer> valuesByTime = new LongSparseArray<>();
    private LongSparseArray<Integer> typesByTime = new LongSparseArray<>();

    private Calendar selectedDate;
    private Calendar todayDate;

    public PeriodStore() {
        // Both calendars start from the same instant so shiftDate's exact equality test can tell
        // when the user is back on today.
        long currentTimeMillis = System.currentTimeMillis();
        selectedDate = Calendar.getInstance();
        todayDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(currentTimeMillis);
        todayDate.setTimeInMillis(currentTimeMillis);

        CalendarDay day = CalendarDay.from(selectedDate);
        dateText.set(DateFormatter.format(selectedDate));
        UserRecord record = PeriodRecordPolicy.instance.getRecord(day);
        loadPeriodData(record);
        // Falls back to 3 only if updatePeriodState left the value null.
        scene = periodState.getValue() != null ? periodState.getValue() : 3;
        loadBits(record);
        // always initialize to 0
        dayOffset.set(0);
    }

    private void loadPeriodData(UserRecord record) {
        CalendarDay day = CalendarDay.from(selectedDate);
        PeriodData periodData = PeriodCalculator.INSTANCE.getPeriodData(day);
        updatePeriodState(record, periodData);
    }

    /**
     * Missing PeriodData or any null boundary gives state 5. Otherwise the record's state picks
     * the branch; a null state becomes -1 and takes the default branch.
     */
    private void updatePeriodState(UserRecord record, PeriodData periodData) {
        if (periodData == null
                || periodData.getPeriodStart() == null
                || periodData.getPeriodEnd() == null
                || periodData.getNextPeriodStart() == null) {
            periodState.setValue(5);
        } else {
            Calendar pStart = periodData.getPeriodStart();
            Calendar pEnd = periodData.getPeriodEnd();
            Calendar nPStart = periodData.getNextPeriodStart();
            periodStartOffset = DateFormatter.daysBetween(selectedDate, pStart);
            periodEndOffset = DateFormatter.daysBetween(selectedDate, pEnd);
            nextPeriodOffset = DateFormatter.daysBetween(selectedDate, nPStart);

            switch (AppUtils.unboxOrDefault(record.getState(), -1)) {
                case 11:
                    if (periodStartOffset == 0) {
                        periodState.setValue(0);
                    } else {
                        periodState.setValue(1);
                    }
                    break;
                case 12:
                    periodState.setValue(1);
                    break;
                // If none of this case's three conditions hold, periodState keeps whatever value
                // it had before.
                case 13:
                    if (periodEndOffset == 0) {
                        periodState.setValue(2);
                    } else if (nextPeriodOffset <= -14) {
                        periodState.setValue(3);
                    } else if (nextPeriodOffset <= -7) {
                        periodState.setValue(4);
                    }
                    break;
                default:
                    // Example: nextPeriodOffset -10 fails the -14 test, passes the -7 test and
                    // yields 4; an offset of -3 falls through to 5.
                    if (nextPeriodOffset <= -14) {
                        periodState.setValue(3);
                        break;
                    } else if (nextPeriodOffset <= -7) {
                        periodState.setValue(4);
                        break;
                    }
                    periodState.setValue(5);
            }
        }
    }

    /**
     * Reads the mask cached for the day if present, so unsaved toggles survive moving away and
     * back. On the first visit it takes the record's mood or symptom, 0 when absent, and caches
     * it.
     */
    private void loadBits(UserRecord record) {
        long date = selectedDate.getTimeInMillis();
        int periodState = AppUtils.unboxOrDefault(this.periodState.getValue(), -1);

        if (periodState == 3) {
            int mood;
            if (valuesByTime.get(date, -1) != -1) {
                mood = valuesByTime.get(date, -1);
            } else {
                mood = record != null && record.getMood() != null ? record.getMood() : 0;
                valuesByTime.put(date, mood);
            }
            List<BitEditItem> bitEditItems = BitEditHelper.INSTANCE.markSelected(mood, MoodsEditActivity.Companion.getBIT_ITEMS());
            bitItems.setValue(bitEditItems);
        } else {
            int symptom;
            if (valuesByTime.get(date, -1) != -1) {
                symptom = valuesByTime.get(date, -1);
            } else {
                symptom = record != null && record.getSymptom() != null ? record.getSymptom() : 0;
                valuesByTime.put(date, symptom);
            }
            List<BitEditItem> bitEditItems =
                    BitEditHelper.INSTANCE.markSelected(symptom,
                            SymptomsEditActivity.SymptomsEditCompanion.getAllSymptomItems().subList(0, 8)
                    );
            bitItems.setValue(bitEditItems);
        }

        // Record and type are stored on every load, overwriting the same day's entries, so save
        // uses the latest state seen for each day.
        recordsByTime.put(date, record);
        typesByTime.put(date, periodState);
    }

    public ObservableField<String> getDateText() {
        return dateText;
    }

    public MutableLiveData<List<BitEditItem>> getBitItems() {
        return bitItems;
    }

    public void goPreviousDay() {
        shiftDate(-DateUtils.DAY_IN_MILLIS);
    }

    public void goNextDay() {
        shiftDate(DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Any day other than today gets state 4 without recomputing PeriodData, so only today can show
     * the symptom layout of a period state.
     */
    private void shiftDate(long diff) {
        if (selectedDate == null) {
            return;
        }

        selectedDate.setTimeInMillis(selectedDate.getTimeInMillis() + diff);
        dateText.set(DateFormatter.format(selectedDate));
        CalendarDay day = CalendarDay.from(selectedDate);
        UserRecord record = PeriodRecordPolicy.instance.getRecord(day);

        // Exact millisecond equality holds because both calendars share a start time and moves are
        // whole days.
        if (selectedDate.getTimeInMillis() != todayDate.getTimeInMillis()) {
            periodState.setValue(4);

            // Example: two days before today gives -2. If the date is later than today, neither
            // branch runs and dayOffset keeps its previous value.
            if (DateFormatter.daysBetween(selectedDate, todayDate) <= -2) {
                dayOffset.set(-2);
            } else if (DateFormatter.daysBetween(selectedDate, todayDate) <= -1) {
                dayOffset.set(-1);
            }
        } else {
            loadPeriodData(record);
            // always take 0 as offset
            dayOffset.set(0);
        }

        loadBits(record);
    }

    /**
     * After toggling, the mask is rebuilt from the whole list and cached for the current day, so
     * save sees the edit.
     */
    public void onBitClick(BitEditItem item) {
        int periodState = AppUtils.unboxOrDefault(this.periodState.getValue(), -1);

        if (periodState == 3) {
            toggleMood(item);
            moodChanged = true;
        } else {
            toggleSymptom(item);
            symptomChanged = true;
        }

        if (bitItems.getValue() != null) {
            valuesByTime.put(selectedDate.getTimeInMillis(), BitEditHelper.INSTANCE.toMask(bitItems.getValue()));
        }
    }

    private void toggleMood(BitEditItem item) {
        List<BitEditItem> editItems = bitItems.getValue();

        if (editItems != null) {
            // The clicked item is flipped in place; setValue with the same list only notifies
            // observers.
            item.setSelected(!item.isSelected());
            bitItems.setValue(editItems);
        }

        AnalyticsLogger.logEventWithParam(App.context, "Page_LaunchLog_Click_Mood", "Scene", getSceneName());
    }

    private void toggleSymptom(BitEditItem item) {
        List<BitEditItem> editItems = bitItems.getValue();

        if (editItems != null) {
            // Bit id 32 is exclusive: choosing it clears every other symptom and choosing any
            // other clears it. Example: with two symptoms selected, clicking 32 deselects both,
            // then the flip below selects 32.
            for (BitEditItem i : editItems) {
                if (item.getBitId() == 32) {
                    if (i.getBitId() != 32) {
                        i.setSelected(false);
                    }
                } else {
                    if (i.getBitId() == 32) {
                        i.setSelected(false);
                    }
                }
            }

            item.setSelected(!item.isSelected());
            bitItems.setValue(editItems);
        }

        AnalyticsLogger.logEventWithParam(App.context, "Page_LaunchLog_Click_Symptom", "Scene", getSceneName());
    }

    public ObservableInt getDayOffset() {
        return dayOffset;
    }

    /**
     * Returns false with nothing written when there are no items or no cached days.
     */
    public boolean save() {
        final List<BitEditItem> editItems = bitItems.getValue();
        if (editItems == null || recordsByTime == null || recordsByTime.isEmpty()) {
            return false;
        }

        trackSaveClick();
        trackSave();
        for (Map.Entry<Long, UserRecord> entry : recordsByTime.entrySet()) {
            final UserRecord record = entry.getValue();
            long dateTime = entry.getKey();

            if (record != null) {
                int type = typesByTime.get(dateTime);
                int value = valuesByTime.get(dateTime);

                // The state cached when the day was loaded decides whether the mask goes into mood
                // or symptom.
                if (type == 3) {
                    // save mood to record
                    record.setMood(value);
                } else {
                    // save symptom to record
                    record.setSymptom(value);
                }

                // Saved through UserDataManager on the calling thread, then inserted or updated in
                // the repository on the RxJava io scheduler.
                UserDataManager.INSTANCE.saveRecord(CalendarDay.from(record.getDate()), record);
                io.reactivex.Observable.just(record)
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe((prev) -> {
                                    if (prev != null) {
                                        RecordsRepository.INSTANCE.insertOrUpdate(prev);
                                    }
                                }
                        );
            } else {
                // Stops at the first null record; entries handled earlier stay written, but period
                // state and notifications are skipped.
                return false;
            }
        }

        // postValue lets these notifications be sent from any thread; observers receive them on
        // the main thread.
        savePeriodState();
        AppLiveData.INSTANCE.getInvalidatedEditId().postValue(2);
        AppLiveData.INSTANCE.getEditedItemId().postValue(2);
        AppLiveData.INSTANCE.getInvalidatedEditId().postValue(4);
        AppLiveData.INSTANCE.getEditedItemId().postValue(4);
        AppLiveData.INSTANCE.getRecordEdited().postValue(true);
        AppLiveData.INSTANCE.getLaunchLogSaved().postValue(true);
        return (periodStartMarked || periodEndMarked || symptomChanged || moodChanged);
    }

    /**
     * The check argument is not read. Nothing changes unless today has a record and the state is 1
     * or 5.
     */
    public void togglePeriodMark(boolean check) {
        UserRecord todayRecord = PeriodRecordPolicy.instance.getRecord(CalendarDay.from(todayDate));
        int periodState = AppUtils.unboxOrDefault(this.periodState.getValue(), -1);

        if (todayRecord != null) {
            if (periodState == 1) {
                this.periodState.setValue(2);
                periodEndMarked = true;
                AnalyticsLogger.logEventWithParam(App.context, "Page_LaunchLog_Click_PeriodEnd", "Scene", getSceneName());
            } else if (periodState == 5) {
                this.periodState.setValue(0);
                periodStartMarked = true;
                AnalyticsLogger.logEventWithParam(App.context, "Page_LaunchLog_Click_PeriodStart", "Scene", getSceneName());
            }
        }
    }

    /**
     * A period end mark takes precedence over a start mark. Today's record is saved, and its day
     * state set (0 when null), even when neither flag is set.
     */
    private void savePeriodState() {
        UserRecord todayRecord = PeriodRecordPolicy.instance.getRecord(CalendarDay.from(todayDate));
        if (todayRecord != null) {
            if (periodEndMarked) {
                todayRecord.setState(13);
            } else if (periodStartMarked) {
                todayRecord.setState(11);
            }
            CalendarDay day = CalendarDay.from(todayDate);
            UserDataManager.INSTANCE.saveRecord(day, todayRecord);
            UserDataManager.INSTANCE.setDayState(day, AppUtils.unboxOrDefault(todayRecord.getState(), 0));
            AppLiveData.INSTANCE.getPeriodStateChanged().postValue(true);
        }
    }

    private void trackSave() {
        String scene = getSceneName();
        // Example: scene Scene2 gives the event "Page_LaunchLog_Save_InScene2".
        String eventName = "Page_LaunchLog_Save_In" + scene;
        String log;

        if (TextUtils.equals(scene, "Scene1")) {
            log = symptomChanged ? "Symptoms" : "None";
        } else if (TextUtils.equals(scene, "Scene2")) {
            if (symptomChanged && periodEndMarked) {
                log = "Both";
            } else if (symptomChanged) {
                log = "Symptoms";
            } else {
                log = periodEndMarked ? "PeriodEnd" : "None";
            }
        } else if (TextUtils.equals(scene, "Scene3")) {
            log = moodChanged ? "Moods" : "None";
        } else if (TextUtils.equals(scene, "Scene4")) {
            log = symptomChanged ? "Symptoms" : "None";
        } else {
            if (symptomChanged && periodEndMarked) {
                log = "Both";
            } else if (symptomChanged) {
                log = "Symptoms";
            } else {
                log = periodEndMarked ? "PeriodEnd" : "None";
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put("Log", log);
        map.put("Date", dayLabel());

        AnalyticsLogger.logEventWithParams(App.context, eventName, map);
    }

    private void trackSaveClick() {
        // "Logged" if any mood, symptom or period mark change happened in this session, otherwise
        // "None".
        String log = (!moodChanged && !symptomChanged && !periodStartMarked && !periodEndMarked) ? "None" : "Logged";
        Map<String, Object> map = new HashMap<>();
        map.put("Log", log);
        map.put("Date", dayLabel());

        AnalyticsLogger.logEventWithParams(App.context, "Page_LaunchLog_Click_Save", map);
    }

    private String dayLabel() {
        if (dayOffset.get() == 0) {
            return "Today";
        } else if (dayOffset.get() == -1) {
            return "Yesterday";
        } else if (dayOffset.get() == -2) {
            return "BeforeYesterday";
        }

        // Any other offset is also reported as "Today".
        return "Today";
    }

    public MutableLiveData<Integer> getPeriodState() {
        return periodState;
    }

    /**
     * Converts the zero-based start offset to a one-based index, for example offset 0 gives day 1;
     * it uses the offset from the last complete PeriodData.
     */
    public int getPeriodDayIndex() {
        return periodStartOffset + 1;
    }

    public String getSceneName() {
        // PeriodData is recomputed for the current date, so a missing value gives Scene6 whatever
        // the stored scene is.
        PeriodData periodData = PeriodCalculator.INSTANCE.getPeriodData(CalendarDay.from(selectedDate));

        if (periodData == null) {
            return "Scene6";
        }

        if (scene == 0) {
            return "Scene1";
        } else if (scene == 1 || scene == 2) {
            return "Scene2";
        } else if (scene == 3) {
            return "Scene3";
        } else if (scene == 4) {
            return "Scene4";
        } else if (scene == 5) {
            return "Scene5";
        } else {
            return "Scene6";
        }
    }

    /**
     * Returns the field itself, which shiftDate changes in place.
     */
    public Calendar getSelectedDate() {
        return selectedDate;
    }
}
