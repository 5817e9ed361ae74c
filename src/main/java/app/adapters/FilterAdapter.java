/*
 * Shows a list of named filters with one selected, highlighted by the primary background and white
 * text. The selection is kept as an index into items: the two-argument constructor picks it by id,
 * and a tap on a row moves it, rebinds all rows so the old and new highlights update, then reports
 * the chosen item to the listener. getSelectedId turns the index back into an id.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;

import java.util.ArrayList;
import java.util.List;

import app.model.NamedEntity;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private final ArrayList<NamedEntity> items = new ArrayList<>();
    private OnFilterSelectedListener listener;
    /**
     * Defaults to 0, so the first item is selected unless a matching id is found or a row is
     * tapped.
     */
    private int selectedIndex = 0;

    public FilterAdapter() {
    }

    public FilterAdapter(ArrayList<NamedEntity> items, int filterId) {
        this.items.addAll(items);
        // Scans every item without stopping, so the last match wins: ids 5, 7, 5 with filterId 5
        // leave selectedIndex at 2, and no match keeps 0.
        for (int i = 0; i < getItemCount(); i++) {
            if (this.items.get(i).getId() == filterId) {
                selectedIndex = i;
            }
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new FilterViewHolder(inflater.inflate(R.layout.item_filter, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each position is its own view type, so holders are never shared between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView filterName;
        final View container;

        FilterViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            filterName = view.findViewById(R.id.filterName_textView);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION (-1) during layout changes: the tap is ignored then.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            selectedIndex = position;
            // A full refresh rather than a single-item notification, since both the previously
            // selected row and the new one must be redrawn.
            notifyDataSetChanged();

            if (listener != null) {
                listener.onFilterSelected(items.get(selectedIndex));
            }
        }

    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {
        holder.filterName.setText(items.get(position).getName());
        Context context = holder.itemView.getContext();
        if (position == selectedIndex) {
            holder.container.setBackgroundResource(R.drawable.bg_rounded_primary_18);
            holder.filterName.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.container.setBackgroundResource(R.drawable.bg_card_rounded_18);
            holder.filterName.setTextColor(context.getResources().getColor(R.color.general_text));
        }
    }

    /**
     * Returns the live list, so changes made through it bypass notifyDataSetChanged.
     */
    public ArrayList<NamedEntity> getItems() {
        return items;
    }

    /**
     * Falls back to 0 when the index lies outside the list, as after clear or before any items are
     * added.
     */
    public int getSelectedId() {
        if (selectedIndex >= 0 && selectedIndex < getItemCount()) {
            return items.get(selectedIndex).getId();
        }
        return 0;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Does not notify, so the highlight changes only on the next rebind.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void addItems(List<NamedEntity> Items) {
        items.addAll(Items);
        notifyDataSetChanged();
    }

    /**
     * Leaves selectedIndex as it was; getSelectedId guards against the stale index.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(NamedEntity item);
    }
}
