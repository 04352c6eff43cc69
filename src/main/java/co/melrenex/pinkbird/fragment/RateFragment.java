/*
 * Drives a five-star rating screen. A pulsing dot invites a tap, and a star tap repaints the
 * stars. Depending on the rating, it then either opens the app's market page or switches the
 * secondary button into a feedback action. Results leave through the RateListener set by the host
 * and through an analytics event. The dot appears 300 ms after each resume and stops on pause or
 * on a star tap.
 */
package co.melrenex.pinkbird.fragment;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.analytics.StatisAgent;
import co.melrenex.pinkbird.util.UiUtils;
import co.melrenex.pinkbird.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RateFragment extends BaseFragment {
    @BindViews({R.id.star1_iv, R.id.star2_iv, R.id.star3_iv, R.id.star4_iv, R.id.star5_iv})
    List<ImageView> starsIv;
    @BindView(R.id.rate_title_tv)
    TextView rateTitleTv;
    @BindView(R.id.rate_tips_tv)
    TextView rateTipsTv;
    @BindView(R.id.cancel_tv)
    TextView cancelTv;
    @BindView(R.id.other_action_tv)
    TextView otherActionTv;
    /**
     * Looked up directly in onViewCreated rather than bound. It must exist before onResume
     * schedules the dot.
     */
    private ImageView dotView;
    private AnimatorSet dotAnimator;
    private boolean paused = false;
    RateListener listener;
    /**
     * Never changed in this class. While it is true, ratings below ratingThreshold take the
     * feedback path.
     */
    private boolean feedbackEnabled = true;
    /**
     * The default of 5 is replaced by AppUtils.getGoToMarketMinStar() in onViewCreated.
     */
    private int ratingThreshold = 5;

    /**
     * Runs on the UI thread through dotView.postDelayed. It rechecks paused because a pause may
     * have happened after the task was posted.
     */
    private Runnable showDotTask = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                return;
            }
            dotView.setVisibility(View.VISIBLE);
            // A new animator is created on each run; cancelling before start resets it.
            dotAnimator = UiUtils.createPulseAnimator(dotView);
            dotAnimator.cancel();
            dotAnimator.start();
        }
    };


    /**
     * True only between a below-threshold rating and the next tap on the other-action button, so
     * one rating sends at most one onOtherActionClick.
     */
    boolean awaitingFeedback = false;


    @Override
    int getLayoutId() {
        return R.layout.fragment_rate;
    }

    public static interface RateListener {
        void onStarSelected(int star);

        void onOtherActionClick(View view);

        void onCancelClick(View view);
    }

    public void setListener(RateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dotView = view.findViewById(R.id.iv_dot);
        // Stays disabled until applyRating enables it, so the button cannot be used before a
        // rating.
        otherActionTv.setEnabled(false);
        ratingThreshold = AppUtils.getGoToMarketMinStar();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        scheduleDot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume sets paused back and schedules the dot, which starts a new pulse.
        paused = true;
        dotView.clearAnimation();
        if (dotAnimator != null) {
            dotAnimator.cancel();
        }
        dotView.removeCallbacks(showDotTask);
    }


    private void scheduleDot() {
        if (paused) {
            return;
        }
        // onPause removes this pending task, so a pause within 300 ms shows no dot.
        dotView.postDelayed(showDotTask, 300L);
    }


    @OnClick
    void onStarClick(ImageView view) {
        int index = -1;
        dotView.setVisibility(View.INVISIBLE);
        dotView.clearAnimation();
        if (dotAnimator != null) {
            dotAnimator.cancel();
        }
        // Maps the tapped star to a 0-based index matching the order of starsIv. An unknown id
        // leaves the index at -1, which skips the listener.
        switch (view.getId()) {
            case R.id.star1_iv: {
                index = 0;
                break;
            }
            case R.id.star2_iv: {
                index = 1;
                break;
            }
            case R.id.star3_iv: {
                index = 2;
                break;
            }
            case R.id.star4_iv: {
                index = 3;
                break;
            }
            case R.id.star5_iv: {
                index = 4;
                break;
            }
            default:
                break;
        }
        applyRating(index);
    }

    @OnClick
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv: {
                if (listener != null) {
                    listener.onCancelClick(view);
                }
                break;
            }
            case R.id.other_action_tv: {
                // Other-action taps after a market-path rating, or a second tap after a feedback
                // rating, do nothing here.
                if (awaitingFeedback) {
                    awaitingFeedback = false;
                    if (listener != null) {
                        listener.onOtherActionClick(view);
                    }
                }
            }
        }
    }

    void applyRating(int index) {
        if (listener != null && index != -1) {
            listener.onStarSelected(index + 1);
        }
        Map<String, String> params = new HashMap<>();
        params.put("star", String.valueOf(index + 1));
        StatisAgent.onEventWithParams("100_rate", params);
        // With a threshold of 4, tapping star3 gives index 2, and 3 < 4 takes the feedback branch
        // with stars 1 to 3 shown crying. Tapping star4 gives index 3, and 4 >= 4 takes this
        // branch, which fills stars 1 to 4 and opens the market page.
        if (!feedbackEnabled || index + 1 >= ratingThreshold) {
            //GO TO MARKET
            for (int i = 0; i < starsIv.size(); i++) {
                if (index >= i) {
                    starsIv.get(i).setImageResource(R.drawable.ic_star_pressed);
                } else {
                    starsIv.get(i).setImageResource(R.drawable.ic_star_normal);
                }
            }
            otherActionTv.setText(getString(R.string.text_rate));
            rateTipsTv.setText(getString(R.string.text_tips_normal));
            AppUtils.openOwnMarketPage(mContext);         //go to market

        } else {
            // FEEDBACK;
            for (int i = 0; i < starsIv.size(); i++) {
                if (index >= i) {
                    starsIv.get(i).setImageResource(R.drawable.ic_star_cry);
                } else {
                    starsIv.get(i).setImageResource(R.drawable.ic_star_normal);
                }
            }
            awaitingFeedback = true;
            otherActionTv.setText(getString(R.string.text_feedback));
            rateTipsTv.setText(getString(R.string.text_tips_feedback));
        }
        // Both buttons become visible and clickable after any rating, whichever branch ran.
        cancelTv.setVisibility(View.VISIBLE);
        otherActionTv.setVisibility(View.VISIBLE);
        otherActionTv.setEnabled(true);
    }
}
