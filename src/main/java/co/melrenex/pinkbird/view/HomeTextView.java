/*
 * A home-screen header that shows a date line and one of three panels chosen by an integer state
 * code. The panels are a cycle-state panel with a day count and a rate tip, an ovulation-day
 * panel, and a no-answer message with a link to record data. setupViewVisible switches panels and
 * stores the code in mState, which setTimeInterval later reads to pick its text. For that reason
 * the state must be set before the interval. Tapping the link moves MainActivity to its calendar
 * tab and logs an analytics event.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.analytics.StatisAgent;
import co.melrenex.pinkbird.util.DateFormatter;

import com.prolificinteractive.materialcalendarview.LocaleConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeTextView extends LinearLayout implements View.OnClickListener {
    private TextView mDateTv, mStateTv,
            mStateDaysTv,mNormalRateTipTv,
            mOvulationDayTv,mOvulateRateTipTv,
            mNoAnswerTv;
    private LinearLayout mGotoRecordLl;
    private LinearLayout mNormalStateLl, mOvulationDayLl;
    /**
     * Kept for string lookups and to reach MainActivity when the link is clicked.
     */
    private Context mContext;
    /**
     * Last code passed to setupViewVisible. It starts at 0, which no switch case matches, so the
     * first handled state always applies its visibility.
     */
    private int mState;
    private String[] months;

    public HomeTextView(Context context) {
        this(context, null);
    }

    public HomeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        // Attaches the layout to this view, so every id looked up below must exist in it.
        LayoutInflater.from(mContext).inflate(R.layout.layout_home_textview, this, true);

        mDateTv = (TextView) findViewById(R.id.date_tv);
        mNormalStateLl = (LinearLayout) findViewById(R.id.normal_state_ll);
        mStateTv = (TextView) findViewById(R.id.state_tv);
        mStateDaysTv = (TextView) findViewById(R.id.state_days_tv);
        mNormalRateTipTv = (TextView) findViewById(R.id.normal_rate_tip_tv);

        mOvulationDayLl = (LinearLayout) findViewById(R.id.ovulation_day_ll);
        mOvulationDayTv = (TextView) findViewById(R.id.ovulation_day_tv);
        mOvulateRateTipTv = (TextView) findViewById(R.id.ovulate_rate_tip_tv);

        mNoAnswerTv = (TextView) findViewById(R.id.no_answer_tv);
        
        mGotoRecordLl = (LinearLayout) findViewById(R.id.goto_record_ll);
        mGotoRecordLl.setOnClickListener(this);
    }

    /**
     * Colours every text field except the no-answer message.
     */
    public void setTextColor(int numColor) {
        mDateTv.setTextColor(numColor);
        mStateTv.setTextColor(numColor);
        mStateDaysTv.setTextColor(numColor);
        mNormalRateTipTv.setTextColor(numColor);
        mOvulationDayTv.setTextColor(numColor);
        mOvulateRateTipTv.setTextColor(numColor);
    }

    public void setDate(Date date) {
        // The pattern gives a short weekday, a two-digit day of month and a short month name in
        // the app's locale. The text is built from the moment of the call.
        DateFormat format = new SimpleDateFormat("EEE, dd MMM", LocaleConfig.getAppLocale());
        mDateTv.setText(format.format(new Date()));
    }

    public void setTimeInterval(int day) {
        // States 1 and 6 use the period-day string. States 2 and 5 use the plural days resource
        // with day as both count and argument, so a day of 1 picks the singular form. Other states
        // leave the text as it is.
        if(mState == 1 || mState == 6) {
            mStateDaysTv.setText(mContext.getString(R.string.text_period_day, day));
        }else if(mState == 5 || mState == 2) {
            mStateDaysTv.setText(getResources().getQuantityString(R.plurals.text_days, day, day));

        }
    }

    public void setStateStr(String str) {
        mStateTv.setText(str);
    }

    public void setPregnancyRate(String str) {
        mNormalRateTipTv.setText(str);
    }

    public void setupViewVisible(int s) {
        // States 1, 2, 5 and 6 share the normal panel, 4 shows the no-answer message with the
        // record link, and 7 shows the ovulation panel. Any other code changes no visibility.
        switch (s) {
            case 1:
            case 2:
            case 5:
            case 6:
                // Visibility changes only when the state differs from the last one, so repeated
                // calls with the same code do nothing.
                if(mState != s) {
                    mNormalStateLl.setVisibility(VISIBLE);
                    mOvulationDayLl.setVisibility(GONE);
                    mNoAnswerTv.setVisibility(GONE);
                    mGotoRecordLl.setVisibility(GONE);
                }
                break;
            case 4:
                if(mState != s) {
                    mNormalStateLl.setVisibility(GONE);
                    mOvulationDayLl.setVisibility(GONE);
                    mNoAnswerTv.setVisibility(VISIBLE);
                    mGotoRecordLl.setVisibility(VISIBLE);
                }
                break;
            case 7:
                if(mState != s) {
                    mNormalStateLl.setVisibility(GONE);
                    mOvulationDayLl.setVisibility(VISIBLE);
                    mNoAnswerTv.setVisibility(GONE);
                    mGotoRecordLl.setVisibility(GONE);
                }
                break;
        }
        // Stored for every code, including those the switch ignores, so setTimeInterval follows
        // the latest call.
        mState = s;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goto_record_ll:
                // The record link is only shown in state 4.
                if (mContext instanceof MainActivity) {
                    ((MainActivity)mContext).selectCalendarTab();
                }
                // Logs one of two event names, chosen by DateFormatter.isNewFormat().
                if (DateFormatter.isNewFormat()){
                    StatisAgent.logMessage("new_home_goto_record_100");
                } else {
                    StatisAgent.logMessage("home_goto_record_100");
                }
                break;
        }
    }
}
