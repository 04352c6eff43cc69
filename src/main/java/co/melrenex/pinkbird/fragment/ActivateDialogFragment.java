/*
 * Shows a dialog whose window background is made transparent so that only the activation layout is
 * visible. Its single button closes the dialog.
 */
package co.melrenex.pinkbird.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.melrenex.pinkbird.R;

public class ActivateDialogFragment extends DialogFragment {

  @Nullable
  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState) {
    // This runs before the layout is inflated and relies on the fragment being shown as a dialog,
    // because getDialog() supplies the window whose background is cleared.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    View view = inflater.inflate(R.layout.dialog_activate, container, false);

    view.findViewById(R.id.tvOkBtn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        dismiss();
      }
    });
    return view;
  }
}
