/*
 * Shows the rating flow as a full-screen translucent dialog that hosts a RateFragment. It turns
 * the fragment's callbacks into analytics events, stored preferences and a feedback email. The
 * caller sets the context and the initial star through the setters before the dialog is shown.
 * onCreateView then passes the star to the child fragment as an argument and installs the
 * listener. The dialog closes itself whenever it pauses.
 */
package co.melrenex.pinkbird.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.analytics.AppInitializer;
import co.melrenex.pinkbird.util.FeedbackHelper;
import co.melrenex.pinkbird.util.Prefs;

public class RateDialog extends DialogFragment {
    @BindView(R.id.layout_dialog_container)
    FrameLayout layoutDialogContainer;
    /**
     * Passed to RateFragment under the key "default_select". It stays 0 unless setDefaultSelect is
     * called.
     */
    private int defaultSelect;
    /**
     * Used only as the argument to the feedback email helper, which receives whatever setContext
     * stored.
     */
    Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        AppInitializer.trackEvent(311);
    }

    /**
     * Returns this so the call can be chained with other setup before the dialog is shown.
     */
    public RateDialog setDefaultSelect(int star) {
        defaultSelect = star;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate, container, false);
        RateFragment rateFragment = new RateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("default_select", defaultSelect);
        rateFragment.setArguments(bundle);
        // The commit is not immediate, so the listener set on the next lines is in place before
        // the child fragment's views exist. commitAllowingStateLoss avoids an exception if the
        // host has already saved its state.
        getChildFragmentManager().beginTransaction().add(R.id.layout_dialog_container, rateFragment)
                .commitAllowingStateLoss();
        rateFragment.setListener(new RateFragment.RateListener() {
            @Override
            public void onStarSelected(int star) {
                AppInitializer.trackEvent(313);
                // Stores the star exactly as RateFragment reports it, which is the tapped index
                // plus one.
                Prefs.setInt("num_rate_star", star);
            }

            @Override
            public void onOtherActionClick(View view) {
                // Records the current open count at the moment the user chooses the feedback
                // action.
                Prefs.setLastRate3StarOpenCount(Prefs.getOpenCount());
                FeedbackHelper.Companion.sendFeedbackEmail(context);
            }

            @Override
            public void onCancelClick(View view) {
                dismiss();
                AppInitializer.trackEvent(314);
            }
        });
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sizes the dialog window to the full display in pixels, using the metrics just read from
        // the activity's default display.
        getDialog().getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the dialog dismisses on pause, it does not come back after the app returns to
        // the foreground.
        dismiss();
    }
}
