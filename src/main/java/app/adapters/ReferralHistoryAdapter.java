/*
 * Lists referral history entries, each with a date and a cashback amount, and supports paging.
 * addLoading appends an empty TextTriple as a trailing progress row and removeLoading drops it
 * again, while addAll and clear change the data set. getItemViewType decides which row is the
 * progress row, and onCreateViewHolder and onBindViewHolder both follow that choice, so all three
 * must stay in step.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import androidx.core.text.HtmlCompat;
import app.model.TextTriple;

public class ReferralHistoryAdapter extends RecyclerView.Adapter<ReferralHistoryAdapter.ReferralHistoryViewHolder> {
    private final List<TextTriple> items;
    private Context context;

    /**
     * VIEW_TYPE_ITEM marks the trailing progress row and VIEW_TYPE_LOADING marks every data row,
     * which is how onCreateViewHolder and onBindViewHolder use them.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private boolean loading = false;

    public ReferralHistoryAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    public void addAll(ArrayList<TextTriple> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addLoading() {
        loading = true;
        // The empty TextTriple only holds the progress row's place. It is never bound, because its
        // view type differs from a data row's.
        items.add(new TextTriple());
        notifyItemInserted(items.size()-1);
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ReferralHistoryViewHolder holder, int position) {
        // Only data rows are bound; the progress row shows its indicator from construction.
        if (getItemViewType(position) == VIEW_TYPE_LOADING) {
            TextTriple item = items.get(position);
            holder.dateView.setText(HtmlCompat.fromHtml(item.getThird(), 0));
            // An empty third value falls back to the referral_date string filled with the second
            // value.
            if(item.getThird().isEmpty()){
                holder.dateView.setText(HtmlCompat.fromHtml(context.getString(R.string.referral_date, item.getSecond()), 0));
            }
            // The context must be a BaseActivity, because the cast supplies formatCurrency. The
            // first value is the amount.
            holder.cashbackView.setText(context.getString(R.string.currency_parameter, ((BaseActivity) context).formatCurrency(item.getFirst())));
        }
    }

    @Override
    public ReferralHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING)
            return new ReferralHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_referral, parent, false));
        return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.partial_progress_small, parent, false));
    }

    /**
     * Removes whatever item is last, so call it before addAll appends the next page, while the
     * placeholder is still the final item.
     */
    public void removeLoading() {
        loading = false;
        if (items.size() > 0) {
            int position = items.size() - 1;
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: two entries plus addLoading give size 3 with loading set. Position 2 is the
        // progress row and positions 0 and 1 are data rows.
        if (position == items.size() - 1&& loading)
            return VIEW_TYPE_ITEM;
        return VIEW_TYPE_LOADING;
    }

    class ReferralHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView cashbackView;

        ReferralHistoryViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            cashbackView = itemView.findViewById(R.id.tv_cashback);
        }
    }
    /**
     * Extends the data holder so it fits the adapter's single holder type.
     */
    class ProgressViewHolder extends ReferralHistoryViewHolder{
        public ProgressViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.proccess_indicator).setVisibility(View.VISIBLE);
        }
    }
}
