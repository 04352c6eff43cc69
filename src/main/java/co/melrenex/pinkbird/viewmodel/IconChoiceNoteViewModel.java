/*
 * A ViewModel that forwards the note type, item toggles and the item LiveData to a ChoiceStore it
 * owns.
 */
package co.melrenex.pinkbird.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import co.melrenex.pinkbird.view.model.BitEditItem;

import java.util.List;

public class IconChoiceNoteViewModel extends ViewModel {
    /**
     * Built with the ViewModel, so the store binds to whatever record is current at that moment.
     */
    private ChoiceStore store = new ChoiceStore();

    public void setNoteType(int type) {
        store.setNoteType(type);
    }

    public void toggleItem(BitEditItem item) {
        store.toggleItem(item);
    }

    public LiveData<List<BitEditItem>> getItems() {
        return store.getItems();
    }
}
