/*
 * Shows a five-star rating bar that plays a guide animation to invite a tap, then sends the chosen
 * rating either to an in-app feedback step or to the app's market page. startClickGuideAnim pops
 * the stars in one by one, then resets them and posts rateGuiderRunnable, which shows a pulsing
 * dot. The clickSomething and isPause flags, checked inside every posted step, stop this chain
 * once the user clicks or the view detaches. onClick sends star taps to clickStar, which compares
 * the rating with a threshold read at setup and either shows the cancel/feedback buttons or opens
 * the market; both paths end in resetView.
 */
package co.melrenex.pinkbird.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.analytics.AnalyticsLogger;
import co.melrenex.pinkbird.analytics.AppInitializer;
import co.melrenex.pinkbird.util.UiUtils;
import co.melrenex.pinkbird.util.Prefs;
import co.melrenex.pinkbird.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RateMiniBar extends LinearLayout implements View.OnClickListener {

    /**
     * Holds the five stars in left-to-right order, so a list index plus one is the star count the
     * user picked.
     */
    List<ImageView> starsIv = new ArrayList<>();

    private onRateClickListener rateClickListener;
    private OnClickListener onPositiveBtnClickListener;

    /**
     * Last rating chosen; gotoFeedback reads it to store the score.
     */
    private int userSelectStars = 0;

    LinearLayout llBtnArea;
    TextView tvCancel;
    TextView tvFeedback;

    private ImageView dotIv;
    private AnimatorSet dotAnimatorSet;

    public void setOnRateClickListener(onRateClickListener rateClickListener) {
        this.rateClickListener = rateClickListener;
    }

    /**
     * Counts the guide pop animations that have finished in the current round; postStartAnim
     * resets it to 0.
     */
    private int animatedStars = 0;

    public void setOnPositiveBtnClickListener(OnClickListener onPositiveBtnClickListener) {
        this.onPositiveBtnClickListener = onPositiveBtnClickListener;
    }

    public interface onRateClickListener {
        void onRatesClick(int num);
        void onCancel();
    }

    public RateMiniBar(Context context) {
        this(context, null);
    }

    public RateMiniBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateMiniBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);


    }


    private void setupViews(Context context) {
        // Overwrites the field default of 5, which is already assigned by the time the constructor
        // body calls this.
        gotoMarketRateNum = AppUtils.getGoToMarketMinStar();
        inflate(context, getViewLayout(), this);
        ImageView star1 = (ImageView) findViewById(R.id.star1_iv);
        ImageView star2 = (ImageView) findViewById(R.id.star2_iv);
        ImageView star3 = (ImageView) findViewById(R.id.star3_iv);
        ImageView star4 = (ImageView) findViewById(R.id.star4_iv);
        ImageView star5 = (ImageView) findViewById(R.id.star5_iv);

        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);

        tvCancel = (TextView) findViewById(R.id.tvCancelBtn);
        tvFeedback = (TextView) findViewById(R.id.tvFeedbackBtn);

        tvCancel.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);

        dotIv = (ImageView) findViewById(R.id.iv_dot);
        llBtnArea = (LinearLayout) findViewById(R.id.llRateBtnArea);

        starsIv.add(star1);
        starsIv.add(star2);
        starsIv.add(star3);
        starsIv.add(star4);
        starsIv.add(star5);

    }

    /**
     * Final stage of the guide: redraws the stars in their normal state and starts a pulse
     * animation on the dot, unless the user has clicked since the guide began.
     */
    private Runnable rateGuiderRunnable = new Runnable() {
        @Override
        public void run() {
            if (clickSomething) return;
            rebaseStars();
            dotIv.setVisibility(VISIBLE);
            dotAnimatorSet = UiUtils.createPulseAnimator(dotIv);
            dotAnimatorSet.cancel();
            dotAnimatorSet.start();
        }
    };



    @Override
    public void onClick(View v) {
        // Setting this makes every pending guide step return early, so the animations stay stopped
        // until startClickGuideAnim clears it.
        clickSomething = true;
        dotIv.setVisibility(INVISIBLE);
        dotIv.clearAnimation();
        if (dotAnimatorSet != null) dotAnimatorSet.cancel();
        // The stars are the only ImageViews given this listener in setupViews; the cancel and
        // feedback buttons are TextViews and go to onViewClick.
        if (v instanceof ImageView) {
            onStarClick((ImageView) v);
        } else {
            onViewClick(v);
        }
    }

    void onStarClick(ImageView starIv) {
        // Stays -1 for an unknown id; clickStar then computes rate 0, skips the listener, and
        // updateStarIcon draws every star as normal.
        int starIndex = -1;
        switch (starIv.getId()) {
            case R.id.star1_iv:
                starIndex = 0;
                break;
            case R.id.star2_iv:
                starIndex = 1;
                break;
            case R.id.star3_iv:
                starIndex = 2;
                break;
            case R.id.star4_iv:
                starIndex = 3;
                break;
            case R.id.star5_iv:
                starIndex = 4;
                break;
            default:
                break;
        }
        clickStar(starIndex);
    }

    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancelBtn: {
                if (rateClickListener != null)
                    rateClickListener.onCancel();
                AppInitializer.trackEvent(413, new Object[0]);
            } break;
            // gotoFeedback stores the chosen rating and the current open count, then clears the
            // stars.
            case R.id.tvFeedbackBtn: {
                gotoFeedback();
                AppInitializer.trackEvent(414, new Object[0]);
            }
            default:

                break;
        }
    }

    private int gotoMarketRateNum = 5;
    private boolean isPause = false;
    private void clickStar(int index) {
        int rate = index + 1;
        if (rateClickListener != null && index != -1)
            rateClickListener.onRatesClick(rate);
        userSelectStars = rate;

        AppInitializer.trackEvent(412, new Object[]{});

        AnalyticsLogger.logEvent(getContext(), "Rate_Click");

        // With a threshold of 4, tapping the third star gives rate 3 < 4, so stars one to three
        // show the crying icon and the feedback buttons appear. Tapping the fourth star gives rate
        // 4, so four stars show as pressed and the market page opens.
        if (enableFeedback && rate < gotoMarketRateNum) {
            updateStarIcon(index, R.drawable.ic_star_cry, R.drawable.ic_star_normal);
            if (llBtnArea != null) {
                llBtnArea.setVisibility(VISIBLE);
                tvFeedback.setText(R.string.text_feedback);
            }
        } else {
            if (llBtnArea != null) llBtnArea.setVisibility(GONE);
            updateStarIcon(index, R.drawable.ic_star_pressed, R.drawable.ic_star_normal);
            // Posting lets the pressed icons be applied before the market page opens and the view
            // resets.
            post(() -> gotoMarketToRate());
        }
    }
    private boolean clickSomething = false;
    private boolean enableFeedback = true;
    /**
     * Gives every star at or below selectIndex the selected icon and the rest the normal icon;
     * index 2 fills the first three.
     */
    private void updateStarIcon(int selectIndex, @DrawableRes int selectedIcon, @DrawableRes int normalIcon) {
        for (int i = 0; i < starsIv.size(); i++) {
            starsIv.get(i).setImageResource(selectIndex >= i ? selectedIcon : normalIcon);
        }
    }

    private void gotoFeedback() {
        Prefs.setNumRateStar(userSelectStars);
        Prefs.setLastRate3StarOpenCount(Prefs.getOpenCount());
        AppUtils.notifyAppOpened(getContext());
        resetView();
    }

    private void gotoMarketToRate() {
        AppUtils.openOwnMarketPage(getContext());
        resetView();
    }


    /**
     * The reset is posted, so it runs after icon updates queued in the same click, leaving all
     * five stars normal and the button area hidden.
     */
    public void resetView() {
        post(() -> {
            for (int i = 0; i < starsIv.size(); i++) {
                starsIv.get(i).setImageResource(R.drawable.ic_star_normal);
            }
            if (llBtnArea != null) {
                llBtnArea.setVisibility(View.GONE);
            }
        });
    }

    protected int getViewLayout() {return R.layout.layout_mini_rate_bar;}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending star steps and the delayed round restart test isPause, so they stop even though
        // only rateGuiderRunnable is removed here.
        isPause = true;
        dotIv.clearAnimation();
        removeCallbacks(rateGuiderRunnable);
    }

    /**
     * Clears both stop flags, then starts the star pops 100 ms later, but only if the bar is
     * visible at the time of the call.
     */
    public void startClickGuideAnim() {
        isPause = false;
        clickSomething = false;
        if (getVisibility() == VISIBLE) {
            postDelayed(() -> kickOffStarAnim(), 100);
        }
    }

    private void rebaseStars() {
        for (ImageView starIv : starsIv) {
            starIv.setVisibility(View.VISIBLE);
            starIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_normal));
        }
    }

    private void postStartAnim() {
        // Checks the stop flags again because this runs after a 480 ms delay, during which the
        // user may have clicked.
        if (clickSomething || isPause) return;
        animatedStars = 0;
        postDelayed(rateGuiderRunnable, 300);
    }

    private void kickOffStarAnim() {
        // Stars start 90 ms apart, at 200, 290, 380, 470 and 560 ms, and each runs a 500 ms pop.
        long delay = 200;
        for (ImageView star : starsIv) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (clickSomething || isPause) return;
                    scaleAnimator = scaleAnimatorSet(star);
                    scaleAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            star.setImageResource(R.drawable.ic_star_pressed);
                            star.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Post-increment: within one round the first four finished pops see 0
                            // to 3 and the fifth sees 4, so the reset is scheduled 480 ms after
                            // the last star ends.
                            if (animatedStars++ >= 4) {
                                postDelayed(() -> {
                                    if (!isPause && getVisibility() == VISIBLE) {
                                        rebaseStars();
                                        postStartAnim();
                                    }
                                }, 480);
                            }
                        }
                    });
                    scaleAnimator.start();
                }
            }, delay);
            delay += 90;
        }
    }

    private Animator scaleAnimator;
    /**
     * Builds a pop effect in which X and Y scale run together from 0 past 1.1 back to 1.0, each
     * over 500 ms; it is not started here.
     */
    public static AnimatorSet scaleAnimatorSet(View view) {
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(view, SCALE_X, 0, 1.1f, 1.0f).setDuration(500);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(view, SCALE_Y, 0, 1.1f, 1.0f).setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleAnimatorX, scaleAnimatorY);
        return animatorSet;
    }

}
