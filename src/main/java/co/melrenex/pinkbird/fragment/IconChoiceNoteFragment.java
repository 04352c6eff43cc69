/*
 * Shows a four-column grid of toggleable items for a note type read from the hosting activity's
 * intent, and passes each tap to a view model. onCreateView inflates the layout through data
 * binding and keeps the grid view. onActivityCreated then gets the view model, gives it the note
 * type, hands it to the binding, attaches the adapter and starts observing. Each list the view
 * model emits replaces the adapter's items, so the grid shows the view model's state rather than
 * reacting to taps directly.
 */
package co.melrenex.pinkbird.fragment;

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

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.adapter.EditItemAdapter;
import co.melrenex.pinkbird.d.IconChoiceNoteBinding;
import co.melrenex.pinkbird.view.OnEditItemClickListener;
import co.melrenex.pinkbird.view.model.BitEditItem;
import co.melrenex.pinkbird.viewmodel.IconChoiceNoteViewModel;

import java.util.List;

public class IconChoiceNoteFragment extends Fragment implements OnEditItemClickListener {

  private IconChoiceNoteViewModel viewModel;
  private EditItemAdapter adapter;
  private IconChoiceNoteBinding binding;
  private RecyclerView recyclerView;

  public static IconChoiceNoteFragment newInstance() {
    return new IconChoiceNoteFragment();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState) {
    binding = DataBindingUtil
        .inflate(inflater, R.layout.fragment_icon_choice_note, container, false);
    recyclerView = binding.getRoot().findViewById(R.id.recyclerView);
    return binding.getRoot();
  }

  @Override public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    viewModel = ViewModelProviders.of(this).get(IconChoiceNoteViewModel.class);
    // With no activity there is no intent to read, so setup stops here. The view model exists, but
    // no adapter is attached and nothing is observed.
    if(getActivity() == null) return;
    final int type;
    // The type falls back to 3 both when the intent has no "type" extra and when there is no
    // intent at all.
    if (getActivity().getIntent() != null) {
      type = getActivity().getIntent().getIntExtra("type", 3);
    } else {
      type = 3;
    }
    viewModel.setNoteType(type);
    binding.setViewModel(viewModel);
    adapter = new EditItemAdapter(this);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
    recyclerView.setAdapter(adapter);
    observeData();
  }

  private void observeData() {
    // The fragment is the lifecycle owner, so updates stop once it is destroyed. Because the
    // Observer is raw, the value arrives as Object and must be cast back to the item list.
    viewModel.getItems().observe(this, new Observer() {
      @Override public void onChanged(@Nullable final Object o) {
        setItems((List<BitEditItem>) o);
      }

      public void setItems(@Nullable List<BitEditItem> symptoms) {
        adapter.setItems(symptoms);
      }
    });

  }

  /**
   * The adapter is not touched here. The grid changes only through the observer registered in
   * observeData.
   */
  @Override public void onItemClick(final BitEditItem item) {
    viewModel.toggleItem(item);
  }
}
