/*
 * Binds a list of BitEditItem to grid cells showing a name, an icon, a background and a selected
 * mark. setItems replaces the list and redraws everything. A click hands the item to the listener
 * and then redraws only that cell, so whatever the listener changed on the item, such as its
 * selection, becomes visible.
 */
package co.melrenex.pinkbird.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.OnEditItemClickListener;
import co.melrenex.pinkbird.view.model.BitEditItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of BitEditItem icons with their selected state; a click goes to the listener.
 */
public class EditItemAdapter extends RecyclerView.Adapter<EditItemAdapter.ViewHolder> {

    private final OnEditItemClickListener listener;
    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    private List<BitEditItem> items = new ArrayList<>();

    public EditItemAdapter(OnEditItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<BitEditItem> items) {
        // Null becomes an empty list; any other list is held as given, not copied.
        this.items = items == null ? new ArrayList<BitEditItem>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_edit_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final BitEditItem item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.iconView.setImageDrawable(item.getIconDrawable());
        // A background id of 0 means none, and the cell falls back to transparent.
        holder.iconView.setBackgroundResource(item.getBgDrawableResId() == 0 ? R.color.transparent : item.getBgDrawableResId());
        holder.iconView.setSelected(item.isSelected());
        // The selected mark and the icon's selected state both follow isSelected.
        holder.selectView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
                // Uses the holder's current position, not the bound one, because the cell may have
                // moved since it was bound.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ImageView iconView;
        final ImageView selectView;

        ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvEditItemName);
            iconView = view.findViewById(R.id.ivEditItemIcon);
            selectView = view.findViewById(R.id.ivSelected);
        }
    }
}
