/*
 * Backs the period note page by forwarding day navigation, symptom toggles, the period mark and
 * its bound fields to a PeriodStore it owns. The click handlers decide what happens when the page
 * is left: More saves and opens the full notes editor, Close saves, and Cancel leaves without
 * saving. More and Cancel also log an analytics event tagged with the store's scene name.
 */
package co.melrenex.pinkbird.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Intent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.os.Bundle;
import android.view.View;

import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.analytics.AnalyticsLogger;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.view.model.BitEditItem;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriodNoteViewModel extends ViewModel {
    private PeriodStore store = new PeriodStore();

    public void goNextDay() {
        store.goNextDay();
    }

    public void goPreviousDay() {
        store.goPreviousDay();
    }

    public void onMoreClick(View v) {
        // The result of save only decides the "Log" parameter of the analytics event at the end of
        // this method.
        boolean flag = store.save();
        // The record for the selected date becomes the current record, which any ChoiceStore built
        // after this binds to.
        UserDataManager.INSTANCE.setCurrentRecord(PeriodRecordPolicy.instance.getRecord(CalendarDay.from(store.getSelectedDate())));
        Intent intent = new Intent(v.getContext(), NotesEditActivity.class);
        Bundle dateBundle = new Bundle();
        dateBundle.putInt("edit_item_id", 0);
        // FromPage is the same extra key that VipViewModel.getFromPage reads.
        dateBundle.putString("FromPage", "LaunchLogMore");
        intent.putExtras(dateBundle);
        v.getContext().startActivity(intent);
        // The page is finished only when the view's context is an Activity; otherwise it stays
        // open behind the editor.
        if (v.getContext() instanceof Activity) {
            ((Activity) v.getContext()).finish();
        }
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("Log", flag ? "Logged" : "None");
        dataMap.put("Scene", getSceneName());
        AnalyticsLogger.logEventWithParams(App.context, "Page_LaunchLog_Click_More", dataMap);
    }

    /**
     * Finishes without calling store.save, so this path does not write edits held in the store.
     */
    public void onCancelClick(View v) {
        if (v.getContext() instanceof Activity) {
            ((Activity) v.getContext()).finish();
        }
        AnalyticsLogger.logEventWithParam(v.getContext(), "Page_LaunchLog_Click_Cancel", "Scene", getSceneName());
    }

    public void onCloseClick(View v) {
        store.save();
        if (v.getContext() instanceof Activity) {
            ((Activity) v.getContext()).finish();
        }
    }

    public void toggleSymptom(BitEditItem item) {
        store.onBitClick(item);
    }

    public LiveData<List<BitEditItem>> getSymptoms() {
        return store.getBitItems();
    }

    /**
     * Exposes the store's date text for binding.
     */
    public ObservableField<String> getNote() {
        return store.getDateText();
    }

    /**
     * Exposes the store's day offset for binding.
     */
    public ObservableInt getFlowLevel() {
        return store.getDayOffset();
    }

    public LiveData<Integer> getPeriodState() {
        return store.getPeriodState();
    }

    public void togglePeriodMark(boolean checked) {
        store.togglePeriodMark(checked);
    }

    public int getDayCount() {
        return store.getPeriodDayIndex();
    }

    public String getSceneName() {
        return store.getSceneName();
    }
}
