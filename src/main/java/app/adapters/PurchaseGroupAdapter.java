/*
 * Lists CategoryStats groups; each row shows an icon, a name, a total, a transaction count and a
 * progress bar filled to the group's percentage. Groups are appended with addGroups or removed all
 * at once with clearGroups, and both redraw the whole list. A row tap looks up the group at the
 * holder's current position and passes it to the public listener field through getClickListener.
 * All rows use one layout, so onCreateViewHolder ignores viewType.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.format.CurrencyFormatter;
import app.ids.ViewIds;
import app.model.CategoryStats;

public final class PurchaseGroupAdapter extends RecyclerView.Adapter<PurchaseGroupAdapter.PurchaseGroupViewHolder> {
    private final Context context;
    private final ArrayList<CategoryStats> groups;
    /**
     * Public and settable directly. It is read at tap time, so it may be assigned after rows are
     * created.
     */
    public OnGroupClickListener listener;
    private final int itemViewType;
    private final int progressViewType;

    public PurchaseGroupAdapter(Context context) {
        this.progressViewType = 1;
        this.itemViewType = 2;
        this.context = context;
        groups = new ArrayList<>();
    }

    public void addGroups(List<? extends CategoryStats> groups) {
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    public void clearGroups() {
        this.groups.clear();
        notifyDataSetChanged();
    }

    public final OnGroupClickListener getClickListener() {
        return listener;
    }

    /**
     * Indexes groups directly. Adapter positions match list indices because the list holds no
     * extra rows.
     */
    private CategoryStats getGroup(int position) {
        return groups.get(position);
    }

    @Override
    public void onBindViewHolder(PurchaseGroupAdapter.PurchaseGroupViewHolder holder, int position) {
        CategoryStats purchasesGroup = getGroup(position);
        // A missing or empty icon URL clears the drawable, so a reused holder does not keep the
        // previous group's icon.
        if (purchasesGroup.getIconUrl() == null || purchasesGroup.getIconUrl().isEmpty()) {
            holder.getImageView().setImageDrawable(null);
        } else {
            Picasso.get().load(purchasesGroup.getIconUrl())
                    .into(holder.getImageView());
        }
        holder.getNameView().setText(purchasesGroup.getName());
        // compareTo ignores scale, so a total of 0.00 also counts as zero, whereas
        // BigDecimal.equals would treat 0.00 and 0 as different.
        if (purchasesGroup.getTotal().compareTo(new BigDecimal(0)) == 0) {
            // Zero totals show no amount or percent, the no-transactions text, and an empty bar.
            holder.getAmountView().setText("");
            holder.getCountView().setText(context.getString(R.string.no_transactions));
            holder.getPercentView().setText("");
            holder.getProgressBar().setProgress(0);
        } else {
            holder.getAmountView().setText(context.getString(R.string.currency_parameter,
                    CurrencyFormatter.format(purchasesGroup.getTotal())));
            // Example: a percentage of 37.5 prints as "37.5%", while intValue drops the fraction,
            // so the bar is set to 37.
            holder.getPercentView().setText(purchasesGroup.getPercentage().toString() + "%");
            holder.getProgressBar().setProgress(purchasesGroup.getPercentage().intValue());
            int count = purchasesGroup.getCount();
            // Exactly one transaction picks the singular string; any other count picks the plural
            // form.
            holder.getCountView().setText(count == 1 ? context.getString(R.string.transaction_parameter, purchasesGroup.getCount()) :
                    context.getString(R.string.transactions_parameter, purchasesGroup.getCount()));
        }
    }

    @Override
    public PurchaseGroupAdapter.PurchaseGroupViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_purchases_group, parent, false);
        return new PurchaseGroupViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public interface OnGroupClickListener {
        void onGroupClick(CategoryStats purchasesGroup);
    }

    public final class PurchaseGroupViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView nameView;
        private final TextView amountView;
        private final TextView countView;
        private final TextView percentView;
        private final ProgressBar progressBar;

        public PurchaseGroupViewHolder(View itemView) {
            super(itemView);
            // Views are looked up by ids from ViewIds. The image view must be a ShapeableImageView
            // or the cast fails.
            ShapeableImageView shapeableImageView = (ShapeableImageView) itemView.findViewById(ViewIds.groupImageView);
            this.imageView = shapeableImageView;
            TextView textView = (TextView) itemView.findViewById(ViewIds.groupNameTextView);
            this.nameView = textView;
            TextView textView2 = (TextView) itemView.findViewById(ViewIds.amountTextView);
            this.amountView = textView2;
            TextView textView3 = (TextView) itemView.findViewById(ViewIds.countTextView);
            this.countView = textView3;
            TextView textView4 = (TextView) itemView.findViewById(ViewIds.percentTextView);
            this.percentView = textView4;
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(ViewIds.progressBar);
            this.progressBar = progressBar;

            itemView.setOnClickListener(view -> {
                OnGroupClickListener listener = PurchaseGroupAdapter.this.getClickListener();
                int position = getAdapterPosition();
                // Taps are ignored when there is no listener or while the row has no adapter
                // position.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onGroupClick(getGroup(position));
                }
            });
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final ProgressBar getProgressBar() {
            return progressBar;
        }

        public final TextView getCountView() {
            return countView;
        }

        public final TextView getNameView() {
            return nameView;
        }

        public final TextView getPercentView() {
            return percentView;
        }

        public final TextView getAmountView() {
            return amountView;
        }
    }
}
