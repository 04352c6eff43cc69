/*
 * Holds the state behind an icon-choice note editor for discharge, exercise or other notes. For
 * the chosen type it takes the matching item list, lets BitEditHelper mark it from the bit mask
 * stored in the current record, and publishes it through a LiveData. Toggling an item applies the
 * exclusive "none" rule for discharge and exercise, flips the item, posts change signals to
 * AppLiveData, saves the new mask to the record and republishes. Nothing is published until
 * setNoteType or toggleItem runs. The item lists are static, so their selected flags are shared by
 * every ChoiceStore.
 */
package co.melrenex.pinkbird.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.util.Log;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.util.BitEditHelper;
import co.melrenex.pinkbird.view.model.BitEditItem;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

public class ChoiceStore {
    /**
     * Bit values start at 1 << 1 in each list; 1 << 1 is the exclusive "none" item for discharge and
     * exercise.
     */
    public static final List<BitEditItem> dischargeItems = Arrays.asList(
            BitEditHelper.INSTANCE.createItem(1 << 1, R.mipmap.no_discharge, R.string.no_discharge, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 2, R.mipmap.spotting, R.string.spotting, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 3, R.mipmap.sticky, R.string.sticky, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 4, R.mipmap.creamy, R.string.creamy, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 5, R.mipmap.eggwhite, R.string.eggwhite, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 6, R.mipmap.watery, R.string.watery, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 7, R.mipmap.unusual, R.string.unusual, android.R.color.transparent)
    );
    public static final List<BitEditItem> exerciseItems = Arrays.asList(
            BitEditHelper.INSTANCE.createItem(1 << 1, R.mipmap.didnt_exercise, R.string.did_not_exercise, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 2, R.mipmap.running, R.string.running, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 3, R.mipmap.cycling, R.string.cycling, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 4, R.mipmap.gym, R.string.gym, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 5, R.mipmap.aerobics_dancing, R.string.aerobics_dancing, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 6, R.mipmap.yoga, R.string.yoga, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 7, R.mipmap.teamsports, R.string.team_sports, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 8, R.mipmap.swimming, R.string.swimming, android.R.color.transparent)
    );
    public static final List<BitEditItem> otherItems = Arrays.asList(
            BitEditHelper.INSTANCE.createItem(1 << 1, R.mipmap.travel, R.string.travel, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 2, R.mipmap.stress, R.string.stress, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 3, R.mipmap.disease_or_injury, R.string.disease, android.R.color.transparent),
            BitEditHelper.INSTANCE.createItem(1 << 4, R.mipmap.alcohol, R.string.alcohol, android.R.color.transparent)
    );
    /**
     * Written with setValue, so setNoteType and toggleItem must run on the main thread.
     */
    private final MutableLiveData<List<BitEditItem>> items = new MutableLiveData<>();
    // 1 discharge, 2 exercise, 3 other
    private int noteType = 3;
    /**
     * Bound to the record the editor shows when the store is built; all edits go to that one record.
     */
    private final UserRecord userRecord = UserDataManager.INSTANCE.getCurrentRecord();

    public void setNoteType(int type) {
        this.noteType = type;
        refreshItems();
    }

    private void refreshItems() {
        List<BitEditItem> itemList = getItemsForType();
        // With no current record, or an unknown type, items are not published.
        if (userRecord == null || itemList == null) return;
        // A null field counts as the mask 0.
        int value = getRecordValue();
        BitEditHelper.INSTANCE.markSelected(value, itemList);
        items.setValue(itemList);
    }

    private int getRecordValue() {
        switch (noteType) {
            case 1 :
                return userRecord.getVd() != null ? userRecord.getVd() : 0;
            case 2 :
                return userRecord.getExercise() != null ? userRecord.getExercise() : 0;
            case 3 :
                return userRecord.getOther() != null ? userRecord.getOther() : 0;
            default: return 0;
        }
    }
    private List<BitEditItem> getItemsForType() {
        switch (noteType) {
            case 1 :
                return dischargeItems;
            case 2 :
                return exerciseItems;
            case 3 :
                return otherItems;
            default: return null;
        }
    }

    public MutableLiveData<List<BitEditItem>> getItems() {
        return items;
    }

    public void toggleItem(BitEditItem item) {
        List<BitEditItem> itemList = getItemsForType();
        // For an unknown type nothing is saved or posted, and refreshItems then returns without
        // publishing.
        if (itemList != null) {
            // The exclusive rule runs before the flip, so the tapped item's own flag is flipped
            // from its state before the tap.
            applyExclusiveSelection(itemList, item);
            item.setSelected(!item.isSelected());
            // Each signal carries the type's flag: 256 for discharge, 512 for exercise, 1024 for
            // other.
            AppLiveData.INSTANCE.getInvalidatedEditId().postValue(getFlagForType());
            AppLiveData.INSTANCE.getEditedItemId().postValue(getFlagForType());
            // Even when there is no current record the flags in the static list stay flipped; only
            // the save and the republish are skipped.
            saveValue(BitEditHelper.INSTANCE.toMask(itemList));
            AppLiveData.INSTANCE.getRecordEdited().postValue(true);
        }
        // Rebuilds the published list from the value just saved, so observers see the new
        // selection.
        refreshItems();
    }

    /**
     * Example for exercise with running and gym selected: tapping "did not exercise" clears
     * running and gym, and the flip then selects it. Tapping running while "did not exercise" is
     * selected clears that item, and the flip then selects running. Items of the other type are
     * never cleared here.
     */
    private void applyExclusiveSelection(List<BitEditItem> itemList, BitEditItem item) {
        if (noteType == 1
                || noteType == 2) {
            //仅流量和运动按钮支持未选中按钮
            for (BitEditItem edit : itemList) {
                if (item.getBitId() == 1 << 1) {
                    if (edit.getBitId() != 1 << 1) edit.setSelected(false);
                } else {
                    if (edit.getBitId() == 1 << 1) edit.setSelected(false);
                }
            }
        }

    }

    /**
     * Returns 0 for an unknown type.
     */
    private Integer getFlagForType() {
        switch (noteType) {
            case 1 :
                return 256;
            case 2 :
                return 512;
            case 3 :
                return 1024;
            default: return 0;
        }
    }

    /**
     * Does nothing without a current record. For an unknown type no field changes, but the record
     * is still saved.
     */
    public void saveValue(int value) {
        if (userRecord == null) return;
        switch (noteType) {
            case 1:
                userRecord.setVd(value);
                break;
            case 2:
                userRecord.setExercise(value);
                break;
            case 3:
                userRecord.setOther(value);
                break;
        }
        // The record is stored in UserDataManager under its own date before the database write is
        // started.
        UserDataManager.INSTANCE.saveRecord(CalendarDay.from(userRecord.getDate()), userRecord);
        // observeOn moves the emission to the io scheduler, so insertOrUpdate runs off the calling
        // thread while this method returns at once.
        Observable.just(userRecord)
                .observeOn(Schedulers.io())
        .subscribe(record -> {
            if (record != null) {
                Log.d("pinkBird::", "applyChanges: userRecord=" + userRecord);
                RecordsRepository.INSTANCE.insertOrUpdate(record);
            }
        });
    }
}
