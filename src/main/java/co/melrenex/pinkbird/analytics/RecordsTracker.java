/*
 * Sends Firebase events for reminders and for the screen that edits daily records.
 * trackReminderStates checks six reminder types in RemindsRepository. trackEditRecordsShow logs
 * one show event per section on screen, trackEditRecordsLog logs one event per section through
 * logPageWithSource, and trackTotalLog logs once when any section holds data. Sections use
 * bit-flag ids (1, 2, 4 … 1024), and 96 is a combined section whose children, weight 32 and
 * temperature 64, are checked against the profile's visibility mask. The "FromPage" value is icon
 * or button, depending on currentClickItem, and a "FromPage" extra on the launching intent can
 * replace it.
 */
package co.melrenex.pinkbird.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.fragment.NotesEditFragment.CalendarEditItem;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.local.model.UserRemind;
import co.melrenex.pinkbird.room.RemindsRepository;
import co.melrenex.pinkbird.util.ActivityTracker;
import co.melrenex.pinkbird.view.model.BitEditItem;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordsTracker {
    public static String formatDate(CalendarDay calendar){
        int year = calendar.getYear();
        int month = calendar.getMonth()+1;
        int day = calendar.getDay();
        return String.format("",year,month,day);
    }

    /**
     * Logs an open event for every reminder type that is enabled.
     */
    public static void trackReminderStates(){
        trackReminder(0);
        trackReminder(1);
        trackReminder(2);
        trackReminder(3);
        trackReminder(4);
        trackReminder(5);
    }

    private static void trackReminder(int type){
        // Nothing is logged until the repository singleton exists.
        if(RemindsRepository.INSTANCE == null) return;
        String remindLog = null;
        // Only types 0 to 5 get an event name. Any other type leaves remindLog null, and the check
        // below rejects it.
        switch (type) {
            case 0:
                remindLog = "Page_Reminders_PeriodStart_Open";
                break;
            case 1:
                remindLog = "Page_Reminders_Periodend_Open";
                break;
            case 2:
                remindLog = "Page_Reminders_FertileStart_Open";
                break;
            case 3:
                remindLog = "Page_Reminders_Ovalution_Open";
                break;
            case 4:
                remindLog = "Page_Reminders_FertileEnd_Open";
                break;
            case 5:
                remindLog = "Page_Reminders_Pill_Open";
                break;
        }

        UserRemind userRemind = RemindsRepository.INSTANCE.get(type);
        // getEnable returns a Boolean, and null counts as disabled.
        if(!TextUtils.isEmpty(remindLog) && userRemind!= null
                && userRemind.getEnable()!=null && userRemind.getEnable()){
            // The event goes to the current tracked activity; if there is none, the null context
            // makes AnalyticsLogger drop it.
            AnalyticsLogger.logEvent(ActivityTracker.getInstance().getCurrentActivity(), remindLog);
        }
    }

    public static void trackEditRecordsShow(Context context, List<CalendarEditItem> items, UserProfile profile, int currentClickItem){
        // A missing profile or an empty section list logs nothing.
        if(profile == null || items == null || items.size() == 0){
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // 从哪里打开的，非0是icon，0是button
        if(currentClickItem != 0){
            params.put("FromPage", "TabRecordsIcon");
        }else{
            params.put("FromPage", "TabRecordsButton");
        }

        // Show events are only logged from NotesEditActivity; any other context returns after the
        // map is built. A non-empty intent extra replaces the icon/button value.
        if(context instanceof NotesEditActivity){
            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();
            if(!TextUtils.isEmpty(intent.getStringExtra("FromPage"))){
                params.put("FromPage", intent.getStringExtra("FromPage"));
            }
        }else{
            return;
        }
        // Every section's event shares the same params map. Ids not listed here, such as 32 or 64
        // at top level, log nothing.
        for(CalendarEditItem editItem : items){
            switch (editItem.getId()){
                case 1:
                    AnalyticsLogger.logEventWithParams(context, "Page_EditRecords_Bleeding_Show", params);
                    break;
                case 2:
                    AnalyticsLogger.logEventWithParams(context, "Page_EditRecords_Mood_Show", params);
                    break;
                case 4:
                    AnalyticsLogger.logEventWithParams(context, "Page_EditRecords_Symptoms_Show", params);
                    break;
                case 8:
                    AnalyticsLogger.logEventWithParams(context, "Page_EditRecords_Sex_Show", params);
                    break;
                case 96:
                    // combined weight (32) and temperature (64) item
                    if(editItem.getData() == null){
                        break;
                    }
                    for(Object item : editItem.getData()){
                        if(item instanceof CalendarEditItem){
                            CalendarEditItem editChild = (CalendarEditItem) item;
                            if(editChild.getId() == 64){
                                // A child is logged only when its bit is set in the visibility
                                // mask. A mask with 96 logs both children, and a mask with only 32
                                // logs weight alone.
                                if((profile.getEditVisibility() & 64) != 0){
                                    AnalyticsLogger.logEventWithParams(context, "Page_EditRecords_Temperature_Show", params);
                                }
                            }else if(editChild.getId() == 32){
                                if((profile.getEditVisibility() & 32) != 0){
                                    AnalyticsLogger.logEventWithParams(context, "Page_EditRecords_Weight_Show", params);
                                }
                            }
                        }
                    }
                    break;
                case 512:
                    AnalyticsLogger.logEventWithParams(context, "Page_EditRecords_Exercises_Show", params);
                    break;
                case 1024:
                    AnalyticsLogger.logEventWithParams(context, "Page_EditRecords_Others_Show", params);
                    break;
                case 256:
                    AnalyticsLogger.logEventWithParams(context, "Page_EditRecords_Discharge_Show", params);
                    break;
                case 16:
                    AnalyticsLogger.logEventWithParams(context, "Page_EditRecords_Medicine_Show", params);
                    break;
                case 128:
                    AnalyticsLogger.logEventWithParams(context, "Page_EditRecords_Notes_Show", params);
                    break;
            }
        }
    }

    public static void trackEditRecordsLog(Context context, int editItem, int currentClickItem){
        // Ids 96 and 128 and any unlisted id log nothing here.
        switch (editItem){
            case 1:
                logPageWithSource(context, "Page_EditRecords_Bleeding_Log", currentClickItem);
                break;
            case 2:
                logPageWithSource(context, "Page_EditRecords_Mood_Log", currentClickItem);
                break;
            case 4:
                logPageWithSource(context, "Page_EditRecords_Symptoms_Log", currentClickItem);
                break;
            case 8:
                logPageWithSource(context, "Page_EditRecords_Sex_Log", currentClickItem);
                break;
            case 512:
                logPageWithSource(context, "Page_EditRecords_Exercises_Log", currentClickItem);
                break;
            case 1024:
                logPageWithSource(context, "Page_EditRecords_Others_Log", currentClickItem);
                break;
            case 256:
                logPageWithSource(context, "Page_EditRecords_Discharge_Log", currentClickItem);
                break;
            case 16:
                logPageWithSource(context, "Page_EditRecords_Medicine_Log", currentClickItem);
                break;
        }
    }

    /**
     * Unlike trackEditRecordsShow, any Activity may supply the intent extra, and a context that is
     * not an activity still logs with the icon/button value.
     */
    public static void logPageWithSource(Context context, String event, int currentClickItem){
        Map<String, Object> params = new HashMap<>();
        // 从哪里打开的，非0是icon，0是button
        if(currentClickItem != 0){
            params.put("FromPage", "TabRecordsIcon");
        }else{
            params.put("FromPage", "TabRecordsButton");
        }
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();
            if(!TextUtils.isEmpty(intent.getStringExtra("FromPage"))){
                params.put("FromPage", intent.getStringExtra("FromPage"));
            }
        }
        AnalyticsLogger.logEventWithParams(context, event, params);
    }

    /**
     * Logs the total-log event when any of the items holds recorded data.
     */
    public static void trackTotalLog(Context context,  List<CalendarEditItem> items,  UserRecord record, int currentClickItem){
        // A missing record or an empty item list logs nothing; null items inside the list are
        // skipped.
        if(record == null || items == null || items.isEmpty())return;
        boolean hasValidLog = false;
        for(CalendarEditItem editItem: items){
            if (editItem == null)continue;
            switch (editItem.getId()){
                // Choice sections count when any BitEditItem child is selected. The inner break
                // only leaves the child loop, and the check at the end of the outer loop stops it.
                case 1:
                case 2:
                case 4:
                case 8:
                case 16:
                case 256:
                case 512:
                case 1024:
                    if(editItem.getData() == null){
                        break;
                    }
                    for(Object editChild : editItem.getData()){
                        if(editChild instanceof BitEditItem && ((BitEditItem) editChild).isSelected()){
                            hasValidLog = true;
                            break;
                        }
                    }
                    break;
                // Each child overwrites hasValidLog, so the loop stops at the first child with
                // data. With children [32, 64], weight 0 and temperature 36.5, the weight child
                // sets false, the temperature child sets true, and the loop breaks.
                case 96:
                    if(editItem.getData() == null){
                        break;
                    }
                    for(Object item : editItem.getData()){
                        if(item instanceof CalendarEditItem){
                            CalendarEditItem editChild = (CalendarEditItem) item;
                            if(editChild.getId() == 64){
                                hasValidLog = record.getTemp() > 0;
                            }else if(editChild.getId() == 32) {
                                hasValidLog = record.getWeight() > 0;
                            }
                            if(hasValidLog){
                                break;
                            }
                        }
                    }
                    break;
                case 128:
                    // Notes count when the record's note is non-empty.
                    hasValidLog = !TextUtils.isEmpty(record.getNote());
                    break;

            }
            if(hasValidLog){
                break;
            }

        }
        if(hasValidLog){
            // Unlike the other methods, this one does not read FromPage from the intent extra.
            Map<String, Object> params = new HashMap<>();
            if(currentClickItem != 0){
                params.put("FromPage", "TabRecordsIcon");
            }else{
                params.put("FromPage", "TabRecordsButton");
            }
            AnalyticsLogger.logEventWithParams(context, "Page_EditRecords_TotalLog", params);
        }

    }
}
