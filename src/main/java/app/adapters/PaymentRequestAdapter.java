/*
 * Lists payment requests as pending rows with submit and cancel buttons, finished rows with an
 * accepted or declined status, and an optional loading row at the end. The loading row is a blank
 * PaymentTransaction appended by showProgress and removed by hideProgress; while showingProgress
 * is true, getItemViewType treats the last position as that row. onCreateViewHolder picks the
 * layout from the view type, and onBindViewHolder fills the shared name, date, amount and avatar
 * fields before the type-specific ones. Pending-row taps look up the item at the current position
 * and pass it to the listener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.drawable.AvatarPlaceholder;
import app.model.PaymentTransaction;
import androidx.core.text.HtmlCompat;
import app.color.ImageTransform;

public class PaymentRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int typePending = 1;
    private final int typePayment = 2;
    private final int typeProgress = 3;
    private final ArrayList<PaymentTransaction> items = new ArrayList<>();
    /**
     * True between showProgress and hideProgress; tells getItemViewType that the last entry is the
     * loading placeholder.
     */
    private boolean showingProgress = false;

    private RequestActionListener cardAdapter;

    public void addItems(ArrayList<PaymentTransaction> Items) {
        items.addAll(Items);
        notifyDataSetChanged();
    }

    /**
     * The placeholder has to stay last for getItemViewType to find it, so hideProgress should run
     * before addItems appends more rows.
     */
    public void showProgress() {
        showingProgress = true;
        items.add(new PaymentTransaction());
        notifyItemInserted(items.size() - 1);        //adding progress in different viewType (3) the last position
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void hideProgress() {
        showingProgress = false;
        // Removes whatever entry is last, which is the placeholder when showProgress ran before;
        // an empty list is left alone.
        if (items.size() > 0) {
            int index = items.size() - 1;
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void setCardAdapter(RequestActionListener listener) {
        this.cardAdapter = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any code other than progress or pending gets the finished-request layout.
        if (viewType == typeProgress) {
            return new ProgressViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.partial_progress_small, viewGroup, false));
        } else if (viewType == typePending) {
            return new PendingRequestViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pending_request, viewGroup, false));
        } else {
            return new PaymentRequestViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_payment_request, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();
        PaymentTransaction currentItem = items.get(position);

        // Progress rows have no data to show, so only the two request types are bound.
        if (getItemViewType(position) == typePending || getItemViewType(position) == typePayment) {
            BasePaymentViewHolder itemHolder = (BasePaymentViewHolder) holder;
            itemHolder.tvName.setText(currentItem.getShop().getBusinessName());
            itemHolder.tvDate.setText(currentItem.getCreatedAt());
            // Amount formatting goes through the hosting activity, so the RecyclerView's Context
            // must be a BaseActivity.
            itemHolder.tvAmount.setText(context.getString(R.string.currency_parameter, ((BaseActivity) context).formatAmount(currentItem.getAmount())));
            // The placeholder is an avatar sized to the image view's layout params and drawn from
            // the business name's initials; it is shown both while loading and when loading fails.
            AvatarPlaceholder placeholder = CarloApplication.getComponent().getAvatarFactory()
                    .setWidth(itemHolder.imageView.getLayoutParams().width)
                    .setHeight(itemHolder.imageView.getLayoutParams().height)
                    .build()
                    .createPlaceholder(CarloPreferences.getInitials(currentItem.getShop().getBusinessName()), ImageTransform.DEFAULT.getTransform(currentItem.getShop().getBusinessName()));
            // Exceptions and OutOfMemoryError are swallowed so a failed image request does not
            // stop the rest of the row from binding.
            try {
                Picasso.get().load(currentItem.getShop().getCategory()).placeholder(placeholder).error(placeholder).into(itemHolder.imageView);
            } catch (Exception | OutOfMemoryError ignored) {
            }

            // The info text names whoever split the request, falling back to the shop's business
            // name when that is null, and is parsed as HTML with flags 0.
            if (getItemViewType(position) == typePending) {
                ((PendingRequestViewHolder) holder).tvInfo.setText(HtmlCompat.fromHtml(context.getString(R.string.payment_request_info,
                        currentItem.getSplitByName() == null ? currentItem.getShop().getBusinessName() : currentItem.getSplitByName(),
                        ((BaseActivity) context).formatAmount(currentItem.getAmount())), 0));

            } else {
                PaymentRequestViewHolder vh = ((PaymentRequestViewHolder) holder);
                // Neither approved nor declined clears the status text left by a previous bind on a
                // recycled holder.
                if (currentItem.isApproved()) {
                    vh.tvStatus.setText(context.getString(R.string.status_accepted));
                    vh.tvStatus.setTextColor(context.getResources().getColor(R.color.green));
                } else if (currentItem.isDeclined()) {
                    vh.tvStatus.setText(context.getString(R.string.status_declined));
                    vh.tvStatus.setTextColor(context.getResources().getColor(R.color.orange));
                } else {
                    vh.tvStatus.setText("");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first, so the placeholder is typed as progress whatever its blank fields report.
        if (position == items.size() - 1 && showingProgress) {
            return typeProgress;
        }
        if (items.get(position).isPending()) {
            return typePending;
        }
        return typePayment;
    }

    /**
     * Finds the views the pending and finished layouts share, so onBindViewHolder can fill both
     * through one cast.
     */
    abstract class BasePaymentViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvAmount, tvDate;
        ImageView imageView;

        private BasePaymentViewHolder(View view) {
            super(view);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvDate = itemView.findViewById(R.id.tv_date);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    class PaymentRequestViewHolder extends BasePaymentViewHolder {
        TextView tvStatus;

        private PaymentRequestViewHolder(View view) {
            super(view);
            tvStatus = itemView.findViewById(R.id.tv_status);
        }
    }

    class PendingRequestViewHolder extends BasePaymentViewHolder {
        TextView tvInfo;
        Button buttonSubmit, buttonCancel;

        public PendingRequestViewHolder(View itemView) {
            super(itemView);
            tvInfo = itemView.findViewById(R.id.tv_info);
            buttonSubmit = itemView.findViewById(R.id.button_submit);
            buttonCancel = itemView.findViewById(R.id.cancel_button);

            // Listeners are set once per holder and resolve the item at tap time, so a recycled
            // holder reports the item it currently shows.
            buttonSubmit.setOnClickListener(v -> onSubmitClick(v));
            buttonCancel.setOnClickListener(v -> onCancelClick(v));
        }

        private void onSubmitClick(View view) {
            if (cardAdapter != null) {
                // getAdapterPosition is NO_POSITION (-1) during layout changes, so the click is
                // ignored then.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                cardAdapter.onSubmit(items.get(position));
            }
        }

        /**
         * Same steps as onSubmitClick, but reports onCancel.
         */
        private void onCancelClick(View view) {
            if (cardAdapter != null) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                cardAdapter.onCancel(items.get(position));
            }
        }
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View view) {
            super(view);
            view.findViewById(R.id.proccess_indicator).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives submit and cancel taps from pending rows, together with the tapped request.
     */
    public interface RequestActionListener {
        void onSubmit(PaymentTransaction item);

        void onCancel(PaymentTransaction item);
    }
}
