/*
 * Keeps a layout's price, unit text, renew button and clickable area in step with a VipViewModel
 * through a dirty bitmask. Observable callbacks and setViewModel OR bits into dirtyFlags under a
 * lock and request a rebind. executeBindings snapshots and clears the mask, re-registers the
 * observed fields, and writes each view only when a bit it depends on is set. The bits are 0x1 for
 * vip, 0x2 for price-available, 0x4 for price text, 0x8 for a replaced view model and 0x10 for
 * full invalidation, and 0x40 is added during a pass when the price should be read.
 */
package co.melrenex.pinkbird.d;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.viewmodel.VipViewModel;

public class VipBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The seven id-only views take indices 6 to 12, after the six tagged views at 0 to 5, for
        // the 13 slots passed to mapBindings.
        sViewsWithIds.put(R.id.iv_bg_img, 6);
        sViewsWithIds.put(R.id.message, 7);
        sViewsWithIds.put(R.id.iv_icon, 8);
        sViewsWithIds.put(R.id.vip_fun1, 9);
        sViewsWithIds.put(R.id.vip_fun2, 10);
        sViewsWithIds.put(R.id.tv_auto_renew, 11);
        sViewsWithIds.put(R.id.iv_close, 12);
    }

    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    private final TextView textUnit;

    @NonNull
    public final TextView autoRenewText;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    private final TextView textMonth;

    @NonNull
    public final LinearLayout funLayout;

    @NonNull
    public final ImageView ivBgImage;

    @NonNull
    public final ImageView ivIcon;

    @NonNull
    public final TextView messageText;

    @NonNull
    private final TextView renewButton;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final TextView vipFun1Text;

    @NonNull
    public final TextView vipFun2Text;

    @Nullable
    private VipViewModel viewModel;

    private SubscribeClickListener subscribeListener;

    private RestoreClickListener restoreListener;

    private long dirtyFlags = -1;

    public VipBinding( @NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three observable slots: 0 for vip, 1 for price-available and 2 for price, as registered
        // in executeBindings.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.ivBgImage = (ImageView) bindings[6];
        this.ivClose = (ImageView) bindings[12];
        this.ivIcon = (ImageView) bindings[8];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textUnit = (TextView) bindings[3];
        this.textUnit.setTag(null);
        this.textMonth = (TextView) bindings[4];
        this.textMonth.setTag(null);
        this.renewButton = (TextView) bindings[5];
        this.renewButton.setTag(null);
        this.messageText = (TextView) bindings[7];
        this.funLayout = (LinearLayout) bindings[1];
        this.funLayout.setTag(null);
        this.autoRenewText = (TextView) bindings[11];
        this.priceText = (TextView) bindings[2];
        this.priceText.setTag(null);
        this.vipFun1Text = (TextView) bindings[9];
        this.vipFun2Text = (TextView) bindings[10];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x10 is in every input mask (0x1f, 0x19, 0x1a, 0x1e, 0x18), so the first pass
            // computes and writes all bound values, reading the price too when it is available.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelVip((ObservableBoolean) object, fieldId);
            case 1 :
                // Slot 1 holds the observable returned by getPriceAvailable, so this handler sets
                // the price-available bit 0x2.
                return onChangeViewModelAutoRenew((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelPrice((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelVip(ObservableBoolean ViewModelVip, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            // Returning true asks the framework to rebind; any fieldId other than 0 is ignored.
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAutoRenew(ObservableBoolean ViewModelAutoRenew, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPrice(ObservableField<String> ViewModelPrice, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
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
            setViewModel((co.melrenex.pinkbird.viewmodel.VipViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable co.melrenex.pinkbird.viewmodel.VipViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x8 belongs to masks 0x19, 0x1a, 0x18 and 0x1e, so replacing or clearing the model
            // refreshes every bound view.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear together, so a change during the pass sets new bits and schedules
            // another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        VipViewModel viewModel = this.viewModel;
        boolean priceAvailable;
        SubscribeClickListener subscribeClickListener;
        String textUnitText;
        String textMonthText;
        RestoreClickListener restoreClickListener;
        int renewButtonVisibility;

        if ((dirtyFlags & 0x1fL) != 0) {
            // Vip status drives only the renew button's visibility; a null model or field counts
            // as not vip and leaves the button INVISIBLE.
            long vipFlags = dirtyFlags & 0x19L;
            if (vipFlags != 0) {
                ObservableBoolean viewModelVip = viewModel != null ? viewModel.getVip() : null;
                updateRegistration(0, viewModelVip);
                boolean vip = viewModelVip != null ? viewModelVip.get() : false;
                if (vipFlags != 0) {
                    dirtyFlags = vip ? dirtyFlags | 0x1000L : dirtyFlags | 0x800L;
                }
                if (!vip) {
                    renewButtonVisibility = View.INVISIBLE;
                } else {
                    renewButtonVisibility = View.VISIBLE;
                }
            } else {
                renewButtonVisibility = 0;
            }
            // The subscribe listener is refreshed under 0x1a because it is written together with
            // the price-available outputs, and only when a model exists; the instance is created
            // once and re-pointed.
            if ((dirtyFlags & 0x1aL) != 0 && viewModel != null) {
                if (this.subscribeListener == null) {
                    this.subscribeListener = new SubscribeClickListener();
                }
                subscribeClickListener = this.subscribeListener.setValue(viewModel);
            } else {
                subscribeClickListener = null;
            }
            long priceAvailableFlags = dirtyFlags & 0x1eL;
            if (priceAvailableFlags != 0) {
                ObservableBoolean viewModelPriceAvailable = viewModel != null ? viewModel.getPriceAvailable() : null;
                updateRegistration(1, viewModelPriceAvailable);
                // A null model or field counts as no price available.
                priceAvailable = viewModelPriceAvailable != null ? viewModelPriceAvailable.get() : false;
                // Bit 0x40 decides below whether the price is read at all.
                if (priceAvailableFlags != 0) {
                    if (priceAvailable) {
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x20L;
                    }
                }
                if ((dirtyFlags & 0x1aL) != 0) {
                    if (priceAvailable) {
                        dirtyFlags = dirtyFlags | 0x100L | 0x400L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x80L | 0x200L;
                    }
                }
                // Example: when a price is available the unit shows "/" and the month view shows
                // the month string; otherwise both get empty strings.
                if ((dirtyFlags & 0x1aL) != 0) {
                    textUnitText = priceAvailable ? "/" : "";
                    textMonthText = priceAvailable ? textMonth.getResources().getString(R.string.month) : "";
                } else {
                    textUnitText = null;
                    textMonthText = null;
                }
            } else {
                textUnitText = null;
                textMonthText = null;
                priceAvailable = false;
            }
            // The restore listener depends only on the model, so it is refreshed for 0x8 or 0x10
            // alone.
            if ((dirtyFlags & 0x18L) != 0 && viewModel != null) {
                if (restoreListener == null) {
                    restoreListener = new RestoreClickListener();
                }
                restoreClickListener = restoreListener.setValue(viewModel);
            } else {
                restoreClickListener = null;
            }
        } else {
            priceAvailable = false;
            subscribeClickListener = null;
            textUnitText = null;
            textMonthText = null;
            restoreClickListener = null;
            renewButtonVisibility = 0;
        }
        String priceValue;
        // The price field is read and registered only when 0x40 was set, that is when the flag
        // said a price is available; otherwise it is not read at all.
        if ((dirtyFlags & 0x40L) != 0) {
            ObservableField<String> viewModelPrice = viewModel != null ? viewModel.getPrice() : null;
            updateRegistration(2, viewModelPrice);
            priceValue = viewModelPrice != null ? viewModelPrice.get() : null;
        } else {
            priceValue = null;
        }
        // Worked cases: unavailable shows "--"; available with a null field or null value shows
        // null text; a pass for 0x1 alone leaves priceFlags at zero and the price view untouched.
        long priceFlags = dirtyFlags & 0x1eL;
        if (priceFlags != 0) {
            if (!priceAvailable) {
                priceValue = "--";
            }
        } else {
            priceValue = null;
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textUnit, textUnitText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textMonth, textMonthText);
            // Passing priceAvailable as the clickable flag makes the area non-clickable while no
            // price is available, even though the listener is still set.
            android.databinding.adapters.ViewBindingAdapter.setOnClick(this.funLayout, subscribeClickListener, priceAvailable);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // The renew button triggers the restore action, not subscribe, and a null model
            // removes its listener.
            this.renewButton.setOnClickListener(restoreClickListener);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // Written under 0x19, so a vip change alone updates visibility without touching the
            // listeners or the price text.
            this.renewButton.setVisibility(renewButtonVisibility);
        }
        if (priceFlags != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.priceText, priceValue);
        }
    }

    /**
     * setValue returns null for a null model so no listener is installed; onClick therefore runs
     * only with a model set and forwards to onRestoreClick.
     */
    public static class RestoreClickListener implements android.view.View.OnClickListener{
        private VipViewModel value;
        public RestoreClickListener setValue( VipViewModel value ) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onRestoreClick(arg0);
        }
    }
    /**
     * Same pattern, forwarding to onSubscribeClick; the single instance is re-pointed on each
     * rebind that touches 0x1a.
     */
    public static class SubscribeClickListener implements android.view.View.OnClickListener{
        private VipViewModel value;
        public SubscribeClickListener setValue( VipViewModel value ) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSubscribeClick(arg0);
        }
    }
}
