/*
 * Shows a full-screen translucent prompt with cancel and restore buttons that act on the hosting
 * RecoveryActivity. Cancel dismisses the dialog and finishes that activity. Restore asks the
 * activity to handle the action and then dismisses. Under any other host, both buttons only
 * dismiss.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.RecoveryActivity;

public class RecoveryDialog extends DialogFragment {

    @BindView(R.id.tvCancelBtn)
    TextView tvCancelBtn;
    @BindView(R.id.tvRestoreBtn)
    TextView tvRestoreBtn;

    Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recovery, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stretches the window to the display size in pixels, using metrics read from the host
        // activity's default display.
        getDialog().getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);
    }

    @OnClick({R.id.tvCancelBtn, R.id.tvRestoreBtn})
    void onBtnClick(View view) {
        int id = view.getId();
        if (id == R.id.tvCancelBtn) {
            dismiss();
            // The instanceof check keeps the dialog usable under other hosts, where cancel only
            // dismisses.
            if (getActivity() instanceof RecoveryActivity) {
                getActivity().finish();
            }
        } else if (id == R.id.tvRestoreBtn) {
            // The activity's handleAction runs before the dialog closes, and the activity itself
            // is left open.
            if (getActivity() instanceof RecoveryActivity) {
                ((RecoveryActivity) getActivity()).handleAction();
            }
            dismiss();
        }
    }
}
