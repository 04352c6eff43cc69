/*
 * Binds a layout whose only bound view is a RecyclerView. The constructor maps the view, then
 * invalidateAll marks the binding dirty and requests a rebind, and executeBindings later consumes
 * the dirty bits. The view model is stored through setVariable or setViewModel, but no observable
 * field is registered and executeBindings writes nothing to the view, so a pass only clears the
 * pending state.
 */
package co.melrenex.pinkbird.d;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import co.melrenex.pinkbird.viewmodel.IconChoiceNoteViewModel;

public class IconChoiceNoteBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final RecyclerView recyclerView;

    @Nullable
    private IconChoiceNoteViewModel viewModel;

    /**
     * Starts at -1 so every bit reads as dirty until the constructor calls invalidateAll.
     */
    private long dirtyFlags = -1;

    public IconChoiceNoteBinding( @NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Maps one view with no id-only lookups; the RecyclerView is the root at index 0, and the
        // next line clears the binding tag that mapBindings used to find it.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.recyclerView = (RecyclerView) bindings[0];
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // A single dirty bit is enough to make hasPendingBindings report true until
            // executeBindings zeroes the flags.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super constructor was given 0 observable slots, so no change notification can mark
        // anything dirty here.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the viewModel variable id is accepted; returning false for any other id tells the
        // caller this layout has no such variable.
        if (co.melrenex.pinkbird.BR.viewModel == variableId) {
            setViewModel((co.melrenex.pinkbird.viewmodel.IconChoiceNoteViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable co.melrenex.pinkbird.viewmodel.IconChoiceNoteViewModel ViewModel) {
        // Only stores the reference: it sets no dirty bit and requests no rebind, and
        // executeBindings never reads it.
        this.viewModel = ViewModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the same lock the other methods use, so a bit set
        // concurrently is not lost between the read and the reset.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

}
