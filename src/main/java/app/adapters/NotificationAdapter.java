/*
 * Shows WalletTransaction entries as notification rows with a title, an HTML body, a date and an
 * optional action button, plus a loading row at the end while more entries are fetched.
 * showProgress appends an empty entry and sets showingProgress, getItemViewType treats the last
 * position as the loading row only while that flag is set, and hideProgress removes the last
 * entry. A tap on a row's button goes to an optional NotificationActionListener, together with the
 * entry at that row.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import java.util.ArrayList;
import java.util.List;

import app.model.NotificationType;
import app.model.WalletTransaction;
import androidx.core.text.HtmlCompat;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int progressViewType = 0;
    private final int itemViewType = 1;
    /**
     * Set by showProgress and cleared by hideProgress; clearNotifications leaves it unchanged.
     */
    private boolean showingProgress = false;

    private NotificationActionListener listener;

    private final List<WalletTransaction> notifications;

    public NotificationAdapter() {
        notifications = new ArrayList<>();
    }

    public void addNotifications(ArrayList<WalletTransaction> notifications) {
        this.notifications.addAll(notifications);
        notifyDataSetChanged();
    }

    public void showProgress() {
        showingProgress = true;
        // The empty entry only holds the last slot for the spinner row.
        notifications.add(new WalletTransaction());
        notifyItemInserted(notifications.size() - 1);
    }

    public void clearNotifications() {
        notifications.clear();
        notifyDataSetChanged();
    }

    /**
     * Reports whether the spinner row is currently counted as the last item in the list.
     */
    public boolean isShowingProgress() {
        return showingProgress;
    }

    public void hideProgress() {
        showingProgress = false;
        // Removes the last entry, which is the placeholder when this follows showProgress; an
        // empty list is left alone.
        if (notifications.size() > 0) {
            int position = notifications.size() - 1;
            notifications.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setListener(NotificationActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 entries and the flag set, position 4 is the spinner row.
        return (position == notifications.size() - 1 && showingProgress) ? progressViewType : itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spinner rows need no binding.
        if (getItemViewType(position) == itemViewType) {
            NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
            Context context = viewHolder.itemView.getContext();
            WalletTransaction notification = notifications.get(position);
            viewHolder.titleText.setText(notification.getDescription());
            // getDescription (the title) must not be null, or isEmpty throws.
            viewHolder.titleText.setVisibility(notification.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
            // The message is parsed as HTML, then trailing newlines are trimmed so the body does
            // not end in blank space.
            viewHolder.bodyText.setText(CarloPreferences.getInstance(context).trimTrailingNewlines(HtmlCompat.fromHtml(notification.getMessage(), Html.FROM_HTML_MODE_LEGACY)));
            viewHolder.dateText.setText(notification.getDate());
            // Only general news makes links in the body tappable. Other types reset clickability
            // and the movement method, because a recycled holder may still carry them from a news
            // row.
            if (notification.getType() == NotificationType.TYPE_GENERAL_NEWS) {
                viewHolder.bodyText.setClickable(true);
                viewHolder.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                viewHolder.bodyText.setClickable(false);
                viewHolder.bodyText.setMovementMethod(null);
            }

            // Friend request, accepted friend request and payment request notifications always get
            // the request action. Other types get a details action only when referenceId or
            // relatedId is non-zero, for example a referenceId of 0 with a relatedId of 12.
            // Otherwise the button is hidden.
            if (notification.getType() == NotificationType.TYPE_NEW_FRIEND_REQUEST || notification.getType() == NotificationType.TYPE_ACCEPT_FRIEND_REQUEST || notification.getType() == NotificationType.TYPE_NEW_PAYMENT_REQUEST) {
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setText(context.getString(R.string.action_request));
            } else {
                if (notification.getReferenceId() != 0 || notification.getRelatedId() != 0) {
                    viewHolder.actionButton.setVisibility(View.VISIBLE);
                    viewHolder.actionButton.setText(context.getString(R.string.action_details));
                } else {
                    viewHolder.actionButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The literal 1 matches itemViewType; every other type, progressViewType included, gets
        // the spinner row.
        if (viewType == 1) {
            return new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
        }
        return new NotificationProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.partial_progress_small, parent, false));
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView bodyText;
        TextView dateText;
        Button actionButton;

        NotificationViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_name);
            bodyText = view.findViewById(R.id.textView);
            dateText = view.findViewById(R.id.tv_date);
            actionButton = view.findViewById(R.id.button_submit);
            // The click listener is set once per holder; the entry is looked up when the button is
            // clicked.
            actionButton.setOnClickListener(this::onButtonClicked);
        }

        private void onButtonClicked(View view) {
            // The position is NO_POSITION while the row is being removed or has not been laid out.
            // A tap then does nothing, just as it does when no listener is set.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onActionClick(notifications.get(position));
            }
        }

    }

    /**
     * Spinner row; it makes its progress indicator visible.
     */
    class NotificationProgressViewHolder extends RecyclerView.ViewHolder {
        public NotificationProgressViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.proccess_indicator).setVisibility(View.VISIBLE);
        }
    }

    public interface NotificationActionListener {
        void onActionClick(WalletTransaction notification);
    }

}
