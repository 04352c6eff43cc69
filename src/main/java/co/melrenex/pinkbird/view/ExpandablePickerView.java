/*
 * A collapsible panel that holds a row of wheel pickers with save and cancel buttons. The XML
 * column count decides how many NumberPickerView columns initViews inflates into llPickBox during
 * construction. Each column then takes its entries, its selected position and its change listener
 * through index-based setters, and these setters ignore indexes that are out of range. Callers
 * read back the chosen position or its text for each column. The save button runs the caller's
 * listener and then collapses the panel, while the cancel button collapses the panel unless a
 * custom listener is given.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import net.cachapa.expandablelayout.ExpandableLayout;

import co.melrenex.pinkbird.R;

/**
 * 可展开/收回的多列选择器
 */
public class ExpandablePickerView extends ExpandableLayout {

    private LinearLayout llPickBox;
    private TextView btnSave;
    private TextView btnCancel;
    /**
     * One entry per column, created in initViews. It stays null when the column count is zero or
     * less, so every index check fails.
     */
    private NumberPickerView[] pickerViews;
    /**
     * Runs parallel to pickerViews and keeps the listener last registered for each column.
     */
    private NumberPickerView.OnValueChangeListener[] pickerViewValueChangeListeners;

    /**
     * Horizontal margins of the picker row in pixels, read from XML. They stay 0 when the
     * attribute set is null.
     */
    private int marginLeft;
    private int marginRight;

    public ExpandablePickerView(Context context) {
        // Built without attributes, so the column count stays 0 and no picker columns are created.
        this(context, null);
    }

    public ExpandablePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pickerNum = 0;
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandablePickerView);
            // Defaults to one column when the attribute set lacks a count. Both margins default to
            // 0.
            pickerNum = ta.getInteger(R.styleable.ExpandablePickerView_epv_columnCount, 1);
            marginLeft = ta.getDimensionPixelSize(R.styleable.ExpandablePickerView_epv_marginLeft, 0);
            marginRight = ta.getDimensionPixelSize(R.styleable.ExpandablePickerView_epv_marginRight, 0);
            ta.recycle();
        }
        // The margins must be read before this call, because initViews applies them to the row.
        initViews(context, pickerNum);
    }

    /**
     * 设置指定列的信息
     * @param index 位置
     * @param displayValues 值
     * @param value 初始选中的
     */
    public void setPickerData(int index, String[] displayValues, int value) {
        if (pickerViews != null && pickerViews.length > 0 && isPickerIndexValid(index)) {
            // Entries are set first so that the maximum set next matches them; for example, 3
            // strings give a maximum of 2.
            pickerViews[index].setDisplayedValues(displayValues, false);
            pickerViews[index].setMaxValue(displayValues.length - 1);
            // An out-of-range value, such as 5 for that 3-entry column, is skipped, and the wheel
            // keeps its current position.
            if (isValidIndex(pickerViews[index].getMinValue(), pickerViews[index].getMaxValue(), value)) {
                pickerViews[index].setValue(value);
            }
        }
    }

    /**
     * 设置 index=0的时候,点向上滚动能否返回到有后面的滚动
     * @param wrapSelectorWheel
     */
    public void setPickerWheelEnable(boolean wrapSelectorWheel) {
        // Does nothing while no columns exist; otherwise it applies to every column.
        if (pickerViews == null || pickerViews.length == 0) return;
        for (NumberPickerView pickerView : pickerViews) {
            if (pickerView != null) {
                pickerView.setWrapSelectorWheel(wrapSelectorWheel);
            }
        }
    }

    public int getPickerSelected(int index) {
        // Returns 0 for an index outside the columns, which is the same value as a selection of
        // the first row.
        return isPickerIndexValid(index) ? pickerViews[index].getValue() : 0;
    }

    public String getContentByCurrValue(int index) {
        // Returns an empty string for an index outside the columns.
        return  isPickerIndexValid(index) ? pickerViews[index].getContentByCurrValue() : "";
    }

    public void setOnCancelClickListener(final View.OnClickListener listener) {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A given listener replaces the default behaviour, so it must collapse the panel
                // itself if that is wanted.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    if (isExpanded()) {
                        collapse(true);
                    }
                }
            }
        });
    }

    public void setOnSaveClickListener(final View.OnClickListener listener) {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives this whole picker view rather than the button, so it
                    // can read the selections. The panel then collapses whether or not a listener
                    // was given.
                    listener.onClick(ExpandablePickerView.this);
                }
                if (isExpanded()) {
                    collapse(true);
                }
            }
        });
    }

    /**
     * 指定位置 index 设置滚轮值改变的监听
     */
    public void setOnPickerViewValueChangeListener(int index, NumberPickerView.OnValueChangeListener listener) {
        if (pickerViewValueChangeListeners != null && pickerViewValueChangeListeners.length > 0 && isPickerIndexValid(index)) {
            // Stored in the array and also attached to the column's wheel.
            pickerViewValueChangeListeners[index] = listener;
            pickerViews[index].setOnValueChangedListener(listener);
        }
    }

    private void initViews(Context context, int pickerNum) {
        // Inflates into this view, so the layout must contain the llPickBox, btnSave and btnCancel
        // ids. Subclasses can swap the layout through getPickerFrameLayoutResId.
        View.inflate(context, getPickerFrameLayoutResId(), this);
        llPickBox = (LinearLayout) findViewById(R.id.llPickBox);
        btnSave = (TextView) findViewById(R.id.btnSave);
        btnCancel = (TextView) findViewById(R.id.btnCancel);
        if (pickerNum > 0) {
            pickerViews = new NumberPickerView[pickerNum];
            pickerViewValueChangeListeners = new NumberPickerView.OnValueChangeListener[pickerNum];
            if (marginLeft > 0 || marginRight > 0) {
                // The row's existing params must support margins. When none are set, match-parent
                // width and wrap-content height are used, and the top and bottom margins are kept.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) llPickBox.getLayoutParams();
                if (lp == null) lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(marginLeft, lp.topMargin, marginRight, lp.bottomMargin);
                llPickBox.setLayoutParams(lp);
            }
            for (int i = 0; i < pickerNum; i++) {
                pickerViews[i] = makeNumberPickerView(context);
                // Zero width with weight 1 shares the row equally, so three columns each get a
                // third.
                llPickBox.addView(pickerViews[i], makeSpaceLayoutParams());
                if (pickerViewValueChangeListeners[i] != null) {
                    pickerViews[i].setOnValueChangedListener(pickerViewValueChangeListeners[i]);
                }
            }
        }
        // Installs the default cancel behaviour, which collapses the panel only while it is
        // expanded.
        setOnCancelClickListener(null);
    }

    private NumberPickerView makeNumberPickerView(Context context) {
        return (NumberPickerView) View.inflate(context, R.layout.expandable_picker_item_layout, null);
    }

    private Space makeSpace(Context context) {
        Space space = new Space(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        space.setLayoutParams(lp);
        return space;
    }

    private LinearLayout.LayoutParams makeSpaceLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        return lp;
    }

    private boolean isPickerIndexValid(int pickerIndex) {
        // Valid indexes run from 0 to length minus 1, for example 0 to 2 for three columns.
        return pickerViews != null && isValidIndex(0, pickerViews.length - 1, pickerIndex);
    }

    private boolean isValidIndex(int min, int max, int now) {
        // Both ends are inclusive.
        return now >= min && now <= max;
    }

    /**
     * Layout for the panel frame, which subclasses can override.
     */
    protected int getPickerFrameLayoutResId() {
        return R.layout.expandable_picker_view_layout;
    }
}
