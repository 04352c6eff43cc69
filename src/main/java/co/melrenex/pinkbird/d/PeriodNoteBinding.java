/*
 * Keeps a layout's views in step with a PeriodNoteViewModel using a bitmask of pending changes.
 * Setters and observable callbacks OR bits into dirtyFlags under a lock and request a rebind.
 * executeBindings then snapshots and clears the mask, re-registers the two observed fields, and
 * derives visibility, text and gravity from the note text and the flow level. It writes only the
 * views whose inputs are flagged. The bits are 0x1 for a note text change, 0x2 for a flow level
 * change, 0x4 for a replaced view model and 0x8 for full invalidation, and three nested listener
 * classes forward button clicks to the view model.
 */
package co.melrenex.pinkbird.d;

import android.content.res.Resources;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.PeriodCheckView;
import co.melrenex.pinkbird.viewmodel.PeriodNoteViewModel;

public class PeriodNoteBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Views reached only by id get indices 8 to 13, after the eight tagged views at 0 to 7,
        // which gives the 14 slots that mapBindings is asked for.
        sViewsWithIds.put(R.id.rl_top_bar, 8);
        sViewsWithIds.put(R.id.rl_date, 9);
        sViewsWithIds.put(R.id.tv_title, 10);
        sViewsWithIds.put(R.id.periodCheckView, 11);
        sViewsWithIds.put(R.id.tv_tip, 12);
        sViewsWithIds.put(R.id.recyclerView, 13);
    }

    @NonNull
    public final RelativeLayout layoutLeft;

    @NonNull
    public final ImageView ivIconLeft;

    @NonNull
    public final ImageView ivIconRight;

    @NonNull
    public final RelativeLayout topBar;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    private final TextView textNextButton;

    @NonNull
    public final PeriodCheckView periodCheckView;

    @NonNull
    public final TextView tipText;

    @NonNull
    public final LinearLayout dateLayout;

    @NonNull
    public final TextView textDate;

    @NonNull
    private final TextView textPrefix;

    @NonNull
    public final TextView textPrevButton;

    @NonNull
    public final TextView textTodayButton;

    @Nullable
    private PeriodNoteViewModel viewModel;

    private MoreClickListener moreListener;

    private CloseClickListener closeListener;

    private CancelClickListener cancelListener;

    private long dirtyFlags = -1;

    public PeriodNoteBinding( @NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Declares two observable slots, matching local field ids 0 and 1 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.ivIconLeft = (ImageView) bindings[4];
        this.ivIconLeft.setTag(null);
        this.ivIconRight = (ImageView) bindings[3];
        this.ivIconRight.setTag(null);
        this.layoutLeft = (RelativeLayout) bindings[0];
        this.layoutLeft.setTag(null);
        this.textPrefix = (TextView) bindings[1];
        this.textPrefix.setTag(null);
        this.textNextButton = (TextView) bindings[6];
        this.textNextButton.setTag(null);
        // Views found by id carry no binding tag, so nothing is cleared on them.
        this.periodCheckView = (PeriodCheckView) bindings[11];
        this.recyclerView = (RecyclerView) bindings[13];
        this.dateLayout = (LinearLayout) bindings[9];
        this.topBar = (RelativeLayout) bindings[8];
        this.textDate = (TextView) bindings[2];
        this.textDate.setTag(null);
        this.textPrevButton = (TextView) bindings[7];
        this.textPrevButton.setTag(null);
        this.textTodayButton = (TextView) bindings[5];
        this.textTodayButton.setTag(null);
        this.tipText = (TextView) bindings[12];
        this.titleText = (TextView) bindings[10];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x8 is included in every mask executeBindings tests (0xf, 0xd, 0xc, 0xe), so the
            // first pass after construction computes and writes every bound value.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 holds the note text field and 1
        // the flow level field, and any other id is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDate((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelDayCount((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelDate(ObservableField<String> ViewModelDate, int fieldId) {
        // Only fieldId 0, the whole-value change an observable field reports, marks the text
        // dirty; returning true tells the framework a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDayCount(ObservableInt ViewModelDayCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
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
        if (co.melrenex.pinkbird.BR.viewModel == variableId) {
            setViewModel((co.melrenex.pinkbird.viewmodel.PeriodNoteViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable co.melrenex.pinkbird.viewmodel.PeriodNoteViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x4 lies in all three output masks (0xd, 0xc, 0xe), so a new or null view model
            // refreshes the date text, the click listeners and the icon and prefix state.
            dirtyFlags |= 0x4L;
        }
        // Notifies property id 1 to callbacks on this binding, then schedules the rebind that
        // consumes the new bit.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the mask together means a change arriving mid-pass sets fresh bits
        // and triggers another pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        PeriodNoteViewModel viewModel = this.viewModel;
        int ivIconLeftVisibility;
        int textPrefixVisibility;
        int ivIconRightVisibility;
        String textPrefixText;
        CancelClickListener cancelClickListener;
        int textDateGravity;
        MoreClickListener moreClickListener;
        CloseClickListener closeClickListener;
        String viewModelDateValue;

        // 0xf covers every input bit; if none is set, all locals get placeholders and no view is
        // touched.
        if ((dirtyFlags & 0xfL) != 0) {
            // Fetching the field through the model on each pass lets updateRegistration move the
            // listener to the current field object, or drop it when the model is null, which
            // leaves the text null.
            if ((dirtyFlags & 0xdL) != 0) {
                ObservableField<String> viewModelDate = viewModel != null ? viewModel.getNote() : null;
                updateRegistration(0, viewModelDate);
                viewModelDateValue = viewModelDate != null ? viewModelDate.get() : null;
            } else {
                viewModelDateValue = null;
            }
            // Listeners depend only on the model itself, so they are refreshed for 0x4 or 0x8; the
            // three instances are created once and reused, with setValue pointing them at the
            // current model.
            if ((dirtyFlags & 0xcL) != 0 && viewModel != null) {
                if (moreListener == null) {
                    moreListener = new MoreClickListener();
                }
                moreClickListener = moreListener.setValue(viewModel);
                if (closeListener == null) {
                    closeListener = new CloseClickListener();
                }
                closeClickListener = closeListener.setValue(viewModel);
                if (cancelListener == null) {
                    cancelListener = new CancelClickListener();
                }
                cancelClickListener = cancelListener.setValue(viewModel);
            } else {
                cancelClickListener = null;
                moreClickListener = null;
                closeClickListener = null;
            }
            long dayCountFlags = dirtyFlags & 0xeL;
            if (dayCountFlags != 0) {
                // A null model or field yields a flow level of 0, which shows the right icon,
                // hides the left one and picks the today string.
                ObservableInt viewModelDayCount = viewModel != null ? viewModel.getFlowLevel() : null;
                updateRegistration(1, viewModelDayCount);
                int dayCount = viewModelDayCount != null ? viewModelDayCount.get() : 0;
                boolean aboveMinusTwo = dayCount > -2;
                boolean negative = dayCount < 0;
                boolean isToday = dayCount == 0;
                boolean atLeastMinusOne = dayCount >= -1;
                // The higher bits only record which branch each condition took.
                if (dayCountFlags != 0) {
                    if (aboveMinusTwo) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                if ((dirtyFlags & 0xeL) != 0) {
                    if (negative) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if ((dirtyFlags & 0xeL) != 0) {
                    if (isToday) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                if ((dirtyFlags & 0xeL) != 0) {
                    if (atLeastMinusOne) {
                        dirtyFlags = dirtyFlags | 0x20L | 0x80L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x10L | 0x40L;
                    }
                }
                // Worked values: -1 shows both icons, the yesterday string, TOP gravity and a
                // visible prefix; -2 shows only the left icon, sets the prefix GONE and uses
                // CENTER gravity; 3 shows only the right icon with the yesterday string.
                ivIconLeftVisibility = View.INVISIBLE;
                ivIconRightVisibility = aboveMinusTwo ? View.VISIBLE : View.INVISIBLE;
                if (negative) {
                    ivIconLeftVisibility = View.VISIBLE;
                }
                Resources resources;
                int textId;
                // Any level other than 0 picks the yesterday string, positive levels included, and
                // both branches read resources from the prefix view.
                if (isToday) {
                    resources = textPrefix.getResources();
                    textId = R.string.text_today;
                } else {
                    resources = textPrefix.getResources();
                    textId = R.string.yesterday;
                }
                textPrefixText = resources.getString(textId);
                textDateGravity = atLeastMinusOne ? Gravity.TOP : Gravity.CENTER;
                textPrefixVisibility = atLeastMinusOne ? View.VISIBLE : View.GONE;
            } else {
                // These placeholders are never applied: reaching this branch means only 0x1 is
                // set, and the views they feed are written only under 0xe.
                ivIconLeftVisibility = 0;
                textPrefixVisibility = 0;
                ivIconRightVisibility = 0;
                textPrefixText = null;
                textDateGravity = 0;
            }
        } else {
            ivIconLeftVisibility = 0;
            textPrefixVisibility = 0;
            ivIconRightVisibility = 0;
            textPrefixText = null;
            cancelClickListener = null;
            textDateGravity = 0;
            moreClickListener = null;
            closeClickListener = null;
            viewModelDateValue = null;
        }
        // Each write block uses the same mask its values were computed under, so a note text
        // change alone leaves the icons, the prefix and the listeners as they are.
        if ((dirtyFlags & 0xeL) != 0) {
            this.ivIconLeft.setVisibility(ivIconLeftVisibility);
            this.ivIconRight.setVisibility(ivIconRightVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textPrefix, textPrefixText);
            this.textPrefix.setVisibility(textPrefixVisibility);
            this.textDate.setGravity(textDateGravity);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // The next button gets the cancel listener, previous gets more and today gets close;
            // with a null model all three receive null, which removes their listeners.
            this.textNextButton.setOnClickListener(cancelClickListener);
            this.textPrevButton.setOnClickListener(moreClickListener);
            this.textTodayButton.setOnClickListener(closeClickListener);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Runs for 0x1, 0x4 or 0x8, so clearing the model writes null text to the date view.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textDate, viewModelDateValue);
        }
    }

    /**
     * setValue returns null for a null model so the binding installs no listener; onClick
     * therefore runs only with a model set and forwards the view to onCancelClick.
     */
    public static class CancelClickListener implements android.view.View.OnClickListener{
        private PeriodNoteViewModel value;
        public CancelClickListener setValue( PeriodNoteViewModel value ) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onCancelClick(arg0);
        }
    }
    /**
     * Same pattern as the cancel listener, forwarding to onCloseClick.
     */
    public static class CloseClickListener implements android.view.View.OnClickListener{
        private PeriodNoteViewModel value;
        public CloseClickListener setValue( PeriodNoteViewModel value ) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onCloseClick(arg0);
        }
    }
    /**
     * Same pattern, forwarding to onMoreClick; one instance is kept per binding and re-pointed on
     * each rebind that touches 0xc.
     */
    public static class MoreClickListener implements android.view.View.OnClickListener{
        private PeriodNoteViewModel value;
        public MoreClickListener setValue( PeriodNoteViewModel value ) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onMoreClick(arg0);
        }
    }
}
