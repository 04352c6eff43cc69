/*
 * Maps the app's three data-binding layouts to their generated binding classes, and maps tags and
 * bindable ids back to names. A view is bound only when both the requested layout id and the root
 * view's tag name the same layout; any other combination gives null. getLayoutId and
 * convertBrIdToString are the reverse lookups over the same tags and the BR ids.
 */
package co.melrenex.pinkbird;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import co.melrenex.pinkbird.d.IconChoiceNoteBinding;
import co.melrenex.pinkbird.d.PeriodNoteBinding;
import co.melrenex.pinkbird.d.VipBinding;

/**
 * What the data-binding processor generates for the app: its binding layouts and their binding classes.
 * Each layout's root view carries the tag "layout/NAME_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag is the only proof of which layout produced the view, so an untagged view is
        // rejected outright rather than given a null binding.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Both checks must agree: passing R.layout.vip_fragment for a view whose tag is
        // "layout/fragment_period_note_edit_0" falls through every branch and returns null.
        if (layoutId == R.layout.vip_fragment && "layout/vip_fragment_0".equals(tag)) {
            return new VipBinding(component, view);
        }
        if (layoutId == R.layout.fragment_period_note_edit && "layout/fragment_period_note_edit_0".equals(tag)) {
            return new PeriodNoteBinding(component, view);
        }
        if (layoutId == R.layout.fragment_icon_choice_note && "layout/fragment_icon_choice_note_0".equals(tag)) {
            return new IconChoiceNoteBinding(component, view);
        }
        return null;
    }

    /**
     * No layout here has several root views, so the multi-view form never produces a binding.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A Java switch on a null String throws NullPointerException, so callers must pass a tag;
        // an unknown tag ends at the 0 below.
        switch (tag) {
            case "layout/vip_fragment_0":
                return R.layout.vip_fragment;
            case "layout/fragment_period_note_edit_0":
                return R.layout.fragment_period_note_edit;
            case "layout/fragment_icon_choice_note_0":
                return R.layout.fragment_icon_choice_note;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Only the two ids declared in BR have names; any other id gives null.
        return id == BR.viewModel ? "viewModel" : id == BR._all ? "_all" : null;
    }
}
