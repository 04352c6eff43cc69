/*
 * Shows a message in a titleless confirm dialog with a transparent window and one OK button that
 * closes it. The caller supplies the text through the chained setMessage before showing, and
 * onCreateView puts it into the text view. On each resume, the window is sized to fit its content.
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
import android.view.WindowManager;
import android.widget.TextView;

import co.melrenex.pinkbird.R;

public class PromptDialogFragment extends DialogFragment {

  private String message;

  public PromptDialogFragment() {
  }

  /**
   * Returns this so that creating the dialog and setting the message can be chained. The message
   * is held only in this field.
   */
  public PromptDialogFragment setMessage(final String message) {
    this.message = message;
    return this;
  }

  @Nullable
  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState) {
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    View view = inflater.inflate(R.layout.dialog_no_title_confirm, container, false);
    ((TextView)(view.findViewById(R.id.tvPromptText))).setText(message);
    view.findViewById(R.id.tvOkBtn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        dismiss();
      }
    });
    return view;
  }

  @Override
  public void onResume() {
    // super.onResume() sits inside this check, so it runs only when both the dialog and its window
    // exist.
    if (getDialog() != null && getDialog().getWindow() != null) {
      WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
      // Setting both dimensions to wrap content makes the window the size of the inflated layout
      // instead of the default dialog width.
      params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      getDialog().getWindow().setAttributes(params);
      super.onResume();
    }
  }
}
