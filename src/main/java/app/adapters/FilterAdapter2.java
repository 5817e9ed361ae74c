/*
 * Shows a list of MonthlySummary entries as selectable chips, with exactly one position
 * highlighted at a time. The selected index lives in selectedPosition. A tap in FilterViewHolder
 * moves that index, redraws every row so the old and new chips swap styles, and then reports the
 * tapped summary to the listener. Callers can append or clear entries and read back the selected
 * index or summary. When showCashbackAmount is set, each chip's title gets a bold, signed total
 * appended.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.model.MonthlySummary;

public class FilterAdapter2 extends RecyclerView.Adapter<FilterAdapter2.FilterViewHolder> {

    private final ArrayList<MonthlySummary> items = new ArrayList<>();
    private OnFilterSelectedListener filterListener;
    private final boolean showCashbackAmount;
    /**
     * Index into items of the highlighted chip. addItems and clearItems do not adjust it, so it
     * can point past the end of the list.
     */
    private int selectedPosition = 0;

    public FilterAdapter2(ArrayList<MonthlySummary> defaultItems, int position, boolean showCashbackAmount) {
        this.showCashbackAmount = showCashbackAmount;
        items.addAll(defaultItems);
        // A negative position falls back to the first chip, so -1 becomes 0.
        selectedPosition = position >= 0 ? position : 0;
    }

    public void addItems(List<MonthlySummary> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public ArrayList<MonthlySummary> getItems() {
        return items;
    }

    public MonthlySummary getSelectedItem() {
        // Returns null when the list is empty or the stored index is out of range, for example
        // index 3 after clearItems.
        if (selectedPosition < 0 || selectedPosition >= getItemCount())
            return null;
        return items.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        MonthlySummary item = items.get(position);

        String displayName = item.getTitle();
        // the hosting context is expected to be a BaseActivity
        if (showCashbackAmount)
            displayName += "<b> | " + (Double.parseDouble(item.getTotal()) > 0 ? "+" : "") + ((BaseActivity) context).formatAmount(item.getTotal()) + " " + context.getResources().getString(R.string.currency) + "</b>";

        holder.filterNameView.setText(Html.fromHtml(displayName));

        // Both branches set the background and the text colour, so a reused holder never keeps the
        // other state's style.
        if (position == selectedPosition) {
            holder.container.setBackgroundResource(R.drawable.bg_rounded_primary_18);
            holder.filterNameView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.container.setBackgroundResource(R.drawable.bg_card_rounded_18);
            holder.filterNameView.setTextColor(context.getResources().getColor(R.color.general_text));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so holders are not shared
        // between rows.
        return position;
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener filterListener) {
        this.filterListener = filterListener;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView filterNameView;
        final View container;

        FilterViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            filterNameView = (TextView) itemView.findViewById(R.id.filterName_textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Ignores taps on a row that is being removed or has not been laid out yet.
            if (position == RecyclerView.NO_POSITION) return;
            selectedPosition = position;
            // A full redraw restyles both the previously selected chip and the new one. The
            // listener runs after the index is updated, so getSelectedItem inside the callback
            // already returns the new summary.
            notifyDataSetChanged();
            if (FilterAdapter2.this.filterListener != null)
                FilterAdapter2.this.filterListener.onFilterSelected(items.get(selectedPosition));
        }
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(MonthlySummary summary);
    }
}
