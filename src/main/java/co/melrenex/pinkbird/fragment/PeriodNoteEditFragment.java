/*
 * Edits the note for one day. It shows a four-column grid of toggleable symptoms, a header whose
 * texts depend on a period state code, a two-choice period check control, and arrows that move to
 * the previous or next day. onCreateView looks up the views and attaches their listeners.
 * onActivityCreated gets the view model, hands it to the binding and observes two streams: the
 * symptom list fills the adapter, and the state code decides which of title, tip and check control
 * are shown and what they say. Taps on symptoms, the check control and the arrows all go to the
 * view model, and the arrows also slide the grid aside.
 */
package co.melrenex.pinkbird.fragment;

import android.animation.Animator;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.adapter.EditItemAdapter;
import co.melrenex.pinkbird.analytics.AnalyticsLogger;
import co.melrenex.pinkbird.d.PeriodNoteBinding;
import co.melrenex.pinkbird.view.OnEditItemClickListener;
import co.melrenex.pinkbird.view.PeriodCheckView;
import co.melrenex.pinkbird.view.model.BitEditItem;
import co.melrenex.pinkbird.viewmodel.PeriodNoteViewModel;

import com.github.sundeepk.compactcalendarview.AnimatorListener;

import java.util.List;

public class PeriodNoteEditFragment extends Fragment implements View.OnClickListener, OnEditItemClickListener {

  private PeriodNoteViewModel viewModel;
  private PeriodNoteBinding binding;
  private EditItemAdapter adapter;

  private RecyclerView recyclerView;
  private TextView titleView;
  private TextView tipView;
  private PeriodCheckView checkView;

  /**
   * Value 100 marks the period and any other value unmarks it; the control is then told which
   * button to show as checked. The null check ignores taps that arrive before onActivityCreated
   * has created the view model.
   */
  private PeriodCheckView.OnPeriodRadioBtnClickListener radioListener = value -> {
    if (viewModel != null) {
      viewModel.togglePeriodMark(value == 100);
      checkView.checkButton(value);
    }
  };
  private View previousDayView;
  private View nextDayView;
  /**
   * Ensures the launch analytics event is logged only once per fragment instance, on the first
   * non-null state.
   */
  private boolean launchLogTracked = false;

  public static PeriodNoteEditFragment newInstance() {
    return new PeriodNoteEditFragment();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_period_note_edit, container, false);
    recyclerView = binding.getRoot().findViewById(R.id.recyclerView);
    titleView = binding.getRoot().findViewById(R.id.tv_title);
    tipView = binding.getRoot().findViewById(R.id.tv_tip);
    checkView = binding.getRoot().findViewById(R.id.periodCheckView);
    checkView.setOnPeriodRadioBtnClickListener(radioListener);
    previousDayView = binding.getRoot().findViewById(R.id.iv_previous_day);
    nextDayView = binding.getRoot().findViewById(R.id.iv_next_day);
    // Both arrows use this fragment as their listener, and onClick tells them apart by view id.
    previousDayView.setOnClickListener(this);
    nextDayView.setOnClickListener(this);
    return binding.getRoot();
  }

  @Override
  public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    viewModel = ViewModelProviders.of(this).get(PeriodNoteViewModel.class);
    binding.setViewModel(viewModel);
    adapter = new EditItemAdapter(this);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
    recyclerView.setAdapter(adapter);
    observeData();
  }

  private void observeData() {
    // Each emitted symptom list replaces the adapter's items. Because the Observer is raw, the
    // value must be cast back to the list.
    viewModel.getSymptoms().observe(this, new Observer() {
      @Override public void onChanged(@Nullable final Object o) {
        setItems((List<BitEditItem>) o);
      }

      public void setItems(@Nullable List<BitEditItem> symptoms) {
        adapter.setItems(symptoms);
      }
    });

    viewModel.getPeriodState().observe(this, new Observer<Integer>() {
      @Override public void onChanged(@Nullable final Integer val) {
        updateState(val);
      }

      public void updateState(@Nullable Integer status) {
        // A null state leaves the views unchanged and does not count as the first state for the
        // analytics event.
        if (status == null) return;
        if(launchLogTracked == false) {
          launchLogTracked = true;
          AnalyticsLogger.logEventWithParam(getActivity(), "Page_LaunchLog_Show",
              "Scene", viewModel.getSceneName());
        }
        // Codes 0 and 2 show a title: day 1 of menstruation, or how many days the period lasted.
        // Codes 1 and 5 show the check control, labelled with the end or start text. Code 3 asks a
        // different question in the tip, and code 4 shows only the tip. Any other code leaves
        // every view as it was.
        switch (status) {
          case 0:
            titleView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            checkView.setVisibility(View.GONE);
            // The day number is fixed at 1 here, whereas case 2 asks the view model for its day
            // count.
            titleView.setText(
                getString(R.string.text_menstruation) + ": " + getString(R.string.text_period_day,
                    1));
            tipView.setText(R.string.do_you_feel_well_today);
            break;
          case 1:
            titleView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.do_you_feel_well_today);
            checkView.setVisibility(View.VISIBLE);
            checkView.setStateText(getString(R.string.text_menstruation_end));
            break;
          case 2:
            titleView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            checkView.setVisibility(View.GONE);
            titleView.setText(
                getString(R.string.period_lasted, viewModel.getDayCount()));
            tipView.setText(R.string.do_you_feel_well_today);
            break;
          case 3:
            titleView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            checkView.setVisibility(View.GONE);
            tipView.setText(R.string.are_you_happy_today);
            break;
          case 4:
            titleView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            checkView.setVisibility(View.GONE);
            tipView.setText(R.string.do_you_feel_well_today);
            break;
          case 5:
            titleView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.do_you_feel_well_today);
            checkView.setVisibility(View.VISIBLE);
            checkView.setStateText(getString(R.string.text_menstruation_start));
            break;
          default:
            break;
        }
      }
    });
  }

  @Override public void onItemClick(final BitEditItem item) {
    viewModel.toggleSymptom(item);
  }

  @Override
  public void onClick(View view) {
    // Only the two arrow ids are handled; a click on any other view with this listener does
    // nothing.
    switch (view.getId()) {
      case R.id.iv_next_day:
        // Moving forward slides the grid to the left and moving back slides it to the right, so
        // the content seems to follow the direction of travel.
        viewModel.goNextDay();
        slideLeft();
        break;
      case R.id.iv_previous_day:
        viewModel.goPreviousDay();
        slideRight();
        break;
    }
  }

  private void slideRight() {
    // Slides the grid one full width to the right, then snaps it back to offset 0 when the
    // animation ends, so the next move starts from rest. Setting a listener on the view's shared
    // animator replaces any listener set earlier.
    ViewPropertyAnimator animate = recyclerView.animate();
    animate.translationX(recyclerView.getWidth()).setListener(new AnimatorListener() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        recyclerView.setTranslationX(0);
      }
    }).start();
  }

  private void slideLeft() {
    // This is the mirror of slideRight. For a grid 1080 px wide, it animates translationX to -1080
    // and then resets it to 0.
    ViewPropertyAnimator animate = recyclerView.animate();
    animate.translationX(-recyclerView.getWidth()).setListener(new AnimatorListener() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        recyclerView.setTranslationX(0);
      }
    }).start();
  }
}
