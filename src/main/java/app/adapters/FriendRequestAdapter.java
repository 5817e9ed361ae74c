/*
 * Shows friend requests in one list that can also hold an add-friends button at the top and a
 * loading row at the bottom. Both extras live inside requests itself: a null entry at index 0
 * marks the button, and a blank Friend2 appended by showProgress marks the loader, so adapter
 * positions equal list indices. getItemViewType tells the three kinds apart from those markers and
 * the showingProgress flag, and onCreateViewHolder picks the layout by that type. The status
 * passed with the last addRequests call decides which action controls every request row shows.
 * Taps are forwarded to one FriendRequestListener along with the row's index.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.drawable.AvatarPlaceholder;
import app.model.Friend2;
import app.model.FriendListType;
import app.color.ImageTransform;

public class FriendRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; each one must
     * be distinct.
     */
    private final int progressViewType = 0;
    private final int itemViewType = 1;
    private final int buttonViewType = 2;
    private final ArrayList<Friend2> requests = new ArrayList<>();
    /**
     * Fixed at construction; clearRequests reads it to put the button marker back.
     */
    private final boolean addFriendsHeader;
    /**
     * True while the last list entry is the loading placeholder rather than a request.
     */
    private boolean showingProgress = false;
    private FriendRequestListener listener;
    /**
     * One status shared by every row; each addRequests call replaces it.
     */
    private FriendListType requestStatus;

    public FriendRequestAdapter(boolean addFriendsHeader) {
        this.addFriendsHeader = addFriendsHeader;
        if (this.addFriendsHeader) {
            // a null entry stands for the add-friends button
            requests.add(null);
            notifyDataSetChanged();
        }
    }

    public void addRequests(ArrayList<Friend2> requests, FriendListType requestStatus) {
        // New requests are appended after whatever is already there, including the header marker.
        this.requests.addAll(requests);
        this.requestStatus = requestStatus;
        notifyDataSetChanged();
    }

    public void showProgress() {
        showingProgress = true;
        // The empty Friend2 only fills the last slot. It is never bound, because getItemViewType
        // reports that slot as the progress type.
        requests.add(new Friend2());
        notifyItemInserted(requests.size() - 1);
    }

    public void clearRequests() {
        requests.clear();
        // Clearing also drops the loading placeholder, so the flag is reset. The header marker is
        // re-added so the button survives a reload.
        showingProgress = false;
        if (addFriendsHeader) {
            requests.add(null);
        }
        notifyDataSetChanged();
    }

    public void removeRequest(int position) {
        // position is a list index that counts the header marker, which is exactly what the
        // listener callbacks supply.
        requests.remove(position);
        notifyItemRemoved(position);
    }

    public void hideProgress() {
        // Removes the last entry only when showProgress put one there, so a second call does not
        // delete a real request.
        if (showingProgress && requests.size() > 0) {
            int position = requests.size() - 1;
            requests.remove(position);
            notifyItemRemoved(position);
        }
        showingProgress = false;
    }

    public void setListener(FriendRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with a header, two requests and a loader: size is 4, position 3 is progress, 0
        // is the button, and 1 and 2 are requests.
        if (position == requests.size() - 1 && showingProgress)
            return progressViewType;
        else {
            if (position == 0 && requests.size() > 0 && requests.get(0) == null) {
                return buttonViewType;
            }
            return itemViewType;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only request rows need binding; the button and loader layouts are fully set up when
        // their holders are created.
        if (getItemViewType(position) == itemViewType) {
            FriendRequestViewHolder viewHolder = (FriendRequestViewHolder) holder;
            Context context = viewHolder.itemView.getContext();
            Friend2 request = requests.get(position);
            viewHolder.nameView.setText(request.getFirstName());
            viewHolder.emailView.setText(request.getLastName());

            String date = request.getPhotoUrl();
            viewHolder.dateView.setText(context.getResources().getString(R.string.sent_on, date));

            // The placeholder is sized from the image view's layout params and built from the
            // first name's initials plus a value that ImageTransform.DEFAULT derives from the
            // first name.
            AvatarPlaceholder placeholder = CarloApplication.getInstance().getPlaceholderFactory().setWidth(viewHolder.friendImageView.getLayoutParams().width).setHeight(viewHolder.friendImageView.getLayoutParams().height).build().
                    create(CarloPreferences.getInitials(request.getFirstName()), ImageTransform.DEFAULT.transform(request.getFirstName()));
            // The placeholder is applied only when starting the Picasso load throws an Exception
            // or OutOfMemoryError; otherwise Picasso fills the image view.
            try {
                Picasso.get().load(request.getEmail())
                        .into(viewHolder.friendImageView);
            } catch (Exception | OutOfMemoryError e) {
                viewHolder.friendImageView.setImageDrawable(placeholder);
            }

            // Pending rows show accept and cancel, Accepted rows show the options icon, and Sent
            // rows show the delete icon and the date. Every control that does not match is set to
            // GONE, so a reused holder does not keep another status's controls.
            viewHolder.acceptButton.setVisibility(requestStatus == FriendListType.Pending ? View.VISIBLE : View.GONE);
            viewHolder.cancelButton.setVisibility(requestStatus == FriendListType.Pending ? View.VISIBLE : View.GONE);
            viewHolder.optionsImageView.setVisibility(requestStatus == FriendListType.Accepted ? View.VISIBLE : View.GONE);
            viewHolder.deleteImageView.setVisibility(requestStatus == FriendListType.Sent ? View.VISIBLE : View.GONE);
            viewHolder.dateView.setVisibility(requestStatus == FriendListType.Sent ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than item or button, which means the progress type, gets the small
        // progress layout.
        if (viewType == itemViewType) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_request, parent, false);
            return new FriendRequestViewHolder(v);
        } else if (viewType == buttonViewType) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_friends_button, parent, false);
            return new AddFriendsButtonViewHolder(v);
        } else {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.partial_progress_small, parent, false);
            return new ProgressIndicatorViewHolder(v);
        }
    }

    public interface FriendRequestListener {
        void onAcceptClick(Friend2 request, int position);

        void onCancelClick(Friend2 request, int position);

        void onOptionsClick(View optionsMemuView, Friend2 request, int position);

        void onDeleteClick(Friend2 request, int position);

        void onAddFriendsClick(View view, int position);
    }

    class ProgressIndicatorViewHolder extends RecyclerView.ViewHolder {

        public ProgressIndicatorViewHolder(View itemView) {
            super(itemView);
            // The indicator is forced visible so the row shows it whatever the layout's default
            // is.
            itemView.findViewById(R.id.proccess_indicator).setVisibility(View.VISIBLE);
        }
    }

    class FriendRequestViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView emailView;
        TextView dateView;
        ImageView friendImageView;
        ImageView optionsImageView;
        ImageView deleteImageView;
        Button acceptButton;
        Button cancelButton;

        private FriendRequestViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name_textView);
            emailView = (TextView) itemView.findViewById(R.id.email_textView);
            dateView = (TextView) itemView.findViewById(R.id.date_textView);
            friendImageView = itemView.findViewById(R.id.imageView_friendImage);
            optionsImageView = itemView.findViewById(R.id.options_imgView);
            deleteImageView = itemView.findViewById(R.id.delete_imgView);
            acceptButton = (Button) itemView.findViewById(R.id.button_submit);
            cancelButton = (Button) itemView.findViewById(R.id.cancel_button);

            // Each control reports the holder's adapter position at the moment of the tap, not the
            // position it was bound with.
            acceptButton.setOnClickListener(this::onSubmitClicked);
            cancelButton.setOnClickListener(this::onCancelClicked);
            optionsImageView.setOnClickListener(this::onOptionsClicked);
            deleteImageView.setOnClickListener(this::onDeleteClicked);
        }

        private void onSubmitClicked(View v) {
            int position = getAdapterPosition();
            // Skips taps when there is no listener or while the row has no position, such as
            // during removal.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onAcceptClick(requests.get(position), position);
            }
        }

        private void onCancelClicked(View v) {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onCancelClick(requests.get(position), position);
            }
        }

        private void onOptionsClicked(View v) {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                // Passes the options icon itself so the listener can anchor a menu to it.
                listener.onOptionsClick(optionsImageView, requests.get(position), position);
            }
        }

        private void onDeleteClicked(View v) {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onDeleteClick(requests.get(position), position);
            }
        }
    }

    class AddFriendsButtonViewHolder extends RecyclerView.ViewHolder {

        public AddFriendsButtonViewHolder(View view) {
            super(view);
            // Only the container inside the row is clickable. The listener receives the whole row
            // view and its position, normally 0.
            view.findViewById(R.id.layout_container)
                    .setOnClickListener((containerView) -> {
                        if (listener != null) {
                            listener.onAddFriendsClick(view, getAdapterPosition());
                        }
                    });
        }
    }
}
