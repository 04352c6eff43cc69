/*
 * Shows a titleless loading dialog with two spinning images: one turns in its own plane and the
 * other flips around its vertical axis. Touches outside the dialog don't close it, and its window
 * is made transparent. show creates both animators anew each time, and onStop cancels them.
 */
package co.melrenex.pinkbird.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import co.melrenex.pinkbird.R;

public class LoadingDialog extends Dialog {

  private ImageView circleView;
  private ImageView progressView;
  private ObjectAnimator animation;
  private ObjectAnimator animationProgress;

  public LoadingDialog(@NonNull final Context context) {
    super(context);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_loading_layout);
    setCanceledOnTouchOutside(false);
    if(getWindow() != null) {
      getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    circleView = findViewById(R.id.ivLoadingCircle);
    progressView = findViewById(R.id.ivLoadingPb);
  }

  @Override
  public void show() {
    super.show();
    // Animations start on every show, because the views only exist once onCreate has run; onStop
    // cancels them.
    startAnimations();
  }

  private void startAnimations() {
    // Each turn takes 1.5 s and repeats 1000 times, giving 1001 runs, so the spin ends by itself
    // after about 1501 s, roughly 25 minutes.
    animation = ObjectAnimator.ofFloat(circleView, "rotation", 0.0f, 360.0f);
    animation.setDuration(1500);
    animation.setRepeatCount(1000);
    animation.setInterpolator(new LinearInterpolator());
    // A hardware layer lets each frame of the rotation be drawn from a cached texture instead of
    // redrawing the image.
    circleView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    animation.start();

    // This flip counts down from 360 to 0 degrees at 3 s per run. Over 1001 runs it lasts about 50
    // minutes.
    animationProgress = ObjectAnimator.ofFloat(progressView, "rotationY", 360.0f, 0f);
    animationProgress.setDuration(3000);
    animationProgress.setRepeatCount(1000);
    animationProgress.setInterpolator(new LinearInterpolator());
    progressView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    animationProgress.start();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Dismissing stops the spinners; the next show starts new ones.
    animation.cancel();
    animationProgress.cancel();
  }
}
