/*
 * Lists Transaction rows with a store image, name, date, amount, and either a cashback line or a
 * cancellation notice. It can also append a loading row at the end while more entries are fetched.
 * The loading row is a blank Transaction added to transactions by showLoading and flagged by
 * loadingMore. getItemViewType reports the last position as the progress type only while that flag
 * is set, and onCreateViewHolder chooses the progress or purchase layout from it. Binding fills
 * only purchase rows, onViewRecycled cancels any Picasso load for a recycled row, and a tap passes
 * the transaction at the current position to the public clickListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.drawable.AvatarPlaceholder;
import app.format.CurrencyFormatter;
import app.ids.ViewIds;
import app.model.Transaction;
import app.model.TransactionStatus;
import app.color.ImageTransform;
import androidx.core.text.HtmlCompat;

public final class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<Transaction> transactions;
    private final Context context;
    /**
     * Public, and read at tap time through getClickListener, so it can be set after rows exist.
     */
    public OnTransactionClickListener clickListener;
    private final int itemViewType;
    private final int cashbackViewType;
    /**
     * Never assigned, so it stays 0, which is distinct from the item and cashback codes 1 and 2.
     */
    private int progressViewType;
    /**
     * True while the last list entry is the loading placeholder.
     */
    private boolean loadingMore;

    public TransactionAdapter(Context context) {
        this.itemViewType = 1;
        this.cashbackViewType = 2;
        this.context = context;
        transactions = new ArrayList<>();
    }

    public void addTransactions(List<? extends Transaction> transactions) {
        // Entries go after whatever is at the end, including a loading placeholder, so the
        // placeholder stays last only if hideLoading runs before this.
        this.transactions.addAll(transactions);
        notifyDataSetChanged();
    }

    public void showLoading() {
        loadingMore = true;
        // The blank Transaction only fills the last slot; it is bound as a progress row, never as
        // a purchase.
        transactions.add(new Transaction());
        notifyItemInserted(transactions.size() - 1);
    }

    private Transaction getTransaction(int position) {
        return transactions.get(position);
    }

    public void clearTransactions() {
        this.transactions.clear();
        notifyDataSetChanged();
    }

    public final OnTransactionClickListener getClickListener() {
        return clickListener;
    }

    public void hideLoading() {
        loadingMore = false;
        // Drops the last entry, which is where showLoading puts its placeholder; an empty list is
        // left as is.
        if (transactions.size() > 0) {
            int position = transactions.size() - 1;
            transactions.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 transactions and a placeholder, size is 11, and only position 10 is the
        // progress type while loadingMore is true.
        return (position == transactions.size() - 1 && loadingMore)
                ? progressViewType :  itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Progress rows need no binding, since their holder shows the indicator when it is
        // created.
        if (viewType == itemViewType || viewType == cashbackViewType) {
            final TransactionViewHolder viewHolder = (TransactionViewHolder) holder;

            final Transaction transaction = getTransaction(position);
            viewHolder.getShopNameView().setText(transaction.getName());

            // The visibility set here is replaced below by toShowAmount; this step matters only
            // for filling the text when an amount exists.
            if (transaction.getAmount() == null) {
                viewHolder.getAmountView().setVisibility(View.GONE);
            } else {
                viewHolder.getAmountView().setVisibility(View.VISIBLE);
                viewHolder.getAmountView().setText(context.getString(R.string.currency_parameter,
                        CurrencyFormatter.format(transaction.getAmount())));
            }

            // The placeholder is sized from the image view's layout params and built from the
            // name's initials plus a value that ImageTransform.DEFAULT derives from the name.
            int height = viewHolder.getImageView().getLayoutParams().height;
            int width = viewHolder.getImageView().getLayoutParams().width;

            AvatarPlaceholder placeholder = CarloApplication
                    .getInstance().getPlaceholderFactory()
                    .setWidth(width)
                    .setHeight(height)
                    .build()
                    .create(CarloPreferences.getInitials(transaction.getName()),
                            ImageTransform.DEFAULT.transform(transaction.getName()));

            // With no image URL, top-ups get the app logo and all others get the
            // initials placeholder. With a URL, Picasso shows the placeholder until the load
            // finishes.
            if (transaction.getImageUrl() == null || transaction.getImageUrl().isEmpty()) {
                if (transaction.isTopUp())
                    viewHolder.getImageView().setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.ic_logo_padding));
                else
                    viewHolder.getImageView().setImageDrawable(placeholder);
            } else {
                Picasso.get().load(transaction.getImageUrl()).
                        placeholder(placeholder).into(viewHolder.getImageView());
            }

            viewHolder.getDateView().setText(transaction.getDate());

            // Top-ups and money received from a friend never show the amount, even when one is
            // present.
            boolean toShowAmount = !transaction.isTopUp() && !transaction.isFriendReceived() &&
                    transaction.getAmount() != null;

            viewHolder.getAmountView().setVisibility(toShowAmount ? View.VISIBLE : View.GONE);

            // Canceled rows swap the cashback line for the canceled-at text, which is parsed as
            // HTML from the string resource.
            if (transaction.getStatus() == TransactionStatus.Canceled) {
                viewHolder.getCashbackLabel().setVisibility(View.GONE);
                viewHolder.getCashbackView().setVisibility(View.GONE);
                viewHolder.getCancelledAtView().setVisibility(View.VISIBLE);
                viewHolder.getCancelledAtView().setText(HtmlCompat.fromHtml(context.getResources()
                        .getString(R.string.canceled_at, transaction.getCanceledAt()), 0));
            } else {
                viewHolder.getCancelledAtView().setVisibility(View.GONE);

                if (transaction.getCashbackEarned() != null) {
                    viewHolder.getCashbackLabel().setVisibility(View.VISIBLE);
                    viewHolder.getCashbackView().setVisibility(View.VISIBLE);

                    // Zero and positive cashback are green and negative cashback is orange. Only
                    // strictly positive values get a "+" prefix: 2.50 shows "+" followed by the
                    // formatted amount, while 0 and -1.20 show the formatted amount alone.
                    int signum = transaction.getCashbackEarned().compareTo(new BigDecimal(0));
                    viewHolder.getCashbackView().setTextColor(
                            ContextCompat.getColor(context, signum < 0 ? R.color.orange : R.color.green));

                    if (signum > 0) {
                        viewHolder.getCashbackView().setText("+" + context
                                .getString(R.string.currency_parameter,
                                        CurrencyFormatter.format(transaction.getCashbackEarned())));
                    } else {
                        viewHolder.getCashbackView().setText(context
                                .getString(R.string.currency_parameter,
                                        CurrencyFormatter.format(transaction.getCashbackEarned())));
                    }
                } else {
                    viewHolder.getCashbackView().setVisibility(View.GONE);
                    viewHolder.getCashbackLabel().setVisibility(View.GONE);
                }

                // Purchases get the cashback-earned label; top-ups and friend transfers get the
                // amount-received label. The text is set even when the label was hidden just
                // above.
                int resource = !transaction.isTopUp() && !transaction.isFriendReceived()
                        ? R.string.details_cashback_earned :
                        R.string.amount_received;

                viewHolder.getCashbackLabel().setText(resource);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than progressViewType gets the purchase layout, so the item and cashback
        // codes share TransactionViewHolder.
        if (viewType == progressViewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.partial_progress_small, parent, false);

            return new ProgressViewHolder(view);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_purchase, parent, false);
            return new TransactionViewHolder(v);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancelling the pending Picasso request stops a slow load from landing in this view after
        // it has been rebound to another transaction.
        if (holder instanceof TransactionViewHolder) {
            Picasso.get().cancelRequest(((TransactionViewHolder) holder).getImageView());
        }
    }

    public static final class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Forces the progress indicator visible whatever the layout's default is.
         */
        public ProgressViewHolder(View itemView) {
            super(itemView);
            ((ProgressBar) itemView.findViewById(ViewIds.progressIndicator))
                    .setVisibility(View.VISIBLE);
        }
    }

    public final class TransactionViewHolder extends RecyclerView.ViewHolder {
        private final ImageView shopImageView;
        private final TextView shopNameView;
        private final TextView amountView;
        private final TextView cashbackView;
        private final TextView cashbackLabel;
        private final TextView cancelledAtView;
        private final TextView dateView;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            // Views are looked up through ViewIds; the image view must be a ShapeableImageView for
            // the assignment to succeed.
            ShapeableImageView shapeableImageView = itemView
                    .findViewById(ViewIds.shopImageView);
            this.shopImageView = shapeableImageView;
            TextView textView = itemView
                    .findViewById(ViewIds.shopNameView);
            this.shopNameView = textView;
            TextView textView2 = itemView
                    .findViewById(ViewIds.amountTextView);
            this.amountView = textView2;
            TextView textView3 = itemView
                    .findViewById(ViewIds.earnedCashbackTextView);
            this.cashbackView = textView3;
            TextView textView4 = itemView
                    .findViewById(ViewIds.earnedCashbackLabel);
            this.cashbackLabel = textView4;
            TextView textView5 = itemView
                    .findViewById(ViewIds.cancelledAtTextView);
            this.cancelledAtView = textView5;
            TextView textView6 = itemView
                    .findViewById(ViewIds.dateTextView);
            this.dateView = textView6;

            itemView.setOnClickListener((view) -> {
                OnTransactionClickListener listener = TransactionAdapter.this.getClickListener();
                int position = getAdapterPosition();
                // Taps are ignored when there is no listener or while the row has no adapter
                // position, such as mid-removal.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onTransactionClick(getTransaction(position));
                }
            });
        }

        public final ImageView getImageView() {
            return shopImageView;
        }

        public final TextView getCashbackLabel() {
            return cashbackLabel;
        }

        public final TextView getAmountView() {
            return amountView;
        }

        public final TextView getCancelledAtView() {
            return cancelledAtView;
        }

        public final TextView getCashbackView() {
            return cashbackView;
        }

        public final TextView getDateView() {
            return dateView;
        }

        public final TextView getShopNameView() {
            return shopNameView;
        }
    }

    public interface OnTransactionClickListener {
        void onTransactionClick(Transaction transaction);
    }
}
