/*
 * Holds an editable list of friends, each shown with a name, an avatar and a remove button.
 * addFriend and removeFriend change the list and send matching insert and remove notifications.
 * Tapping a row's remove button deletes that row the same way, then reports the removed Friend to
 * the FriendRemovedListener. Avatars fall back to an initials placeholder when the URL is missing
 * or the image fails to load.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.color.ImageTransform;
import app.drawable.AvatarPlaceholder;
import app.ids.ViewIds;
import app.model.Friend;

public final class RemovableFriendAdapter extends RecyclerView.Adapter<RemovableFriendAdapter.FriendViewHolder> {

    /**
     * Owned by the adapter and starts empty.
     */
    private final ArrayList<Friend> friends;
    private FriendRemovedListener listener;

    public RemovableFriendAdapter() {
        this.friends = new ArrayList<>();
    }

    private Friend getFriend(int position) {
        return this.friends.get(position);
    }

    /**
     * Removal by button and by removeFriend both go through here, so the list and the remove
     * notification stay in step.
     */
    private void removeAt(int position) {
        this.friends.remove(position);
        this.notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public final void setListener(FriendRemovedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        Friend friend = getFriend(position);
        holder.getNameView().setText(friend.getName());
        // The placeholder is sized from the avatar view's layout params and colored from the
        // friend's name through ImageTransform.DEFAULT.
        AvatarPlaceholder placeHolder = CarloApplication.getInstance().beginConfig()
                .width(holder.getAvatarView().getLayoutParams().width)
                .height((holder.getAvatarView().getLayoutParams().height)).endConfig()
                .build(CarloPreferences.getInitials(friend.getName()), ImageTransform.DEFAULT.createTransform(friend.getName()));
        // Null and empty URLs both skip Picasso. Otherwise the placeholder shows while the image
        // loads and again if loading fails.
        boolean isEmpty = friend.getAvatarUrl() == null
                || friend.getAvatarUrl().length() == 0;
        if (isEmpty) {
            holder.getAvatarView().setImageDrawable(placeHolder);
        } else {
            Picasso.get().load(friend.getAvatarUrl()).placeholder(placeHolder)
                    .error(placeHolder).into(holder.getAvatarView());
        }
    }


    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friend_removable, parent, false));
    }

    /**
     * Returns the live list, not a copy, and changes made through it send no notification.
     */
    public final ArrayList<Friend> getFriends() {
        return friends;
    }

    public final void addFriend(Friend friend) {
        this.friends.add(friend);
        this.notifyItemInserted(this.friends.size() - 1);
    }

    public final FriendRemovedListener getListener() {
        return listener;
    }

    public final void removeFriend(Friend friend) {
        // indexOf uses Friend.equals and finds the first match; a friend not in the list is
        // ignored.
        int idx = this.friends.indexOf(friend);
        if (idx != -1) {
            this.removeAt(idx);
        }

    }

    public interface FriendRemovedListener {
        void onFriendRemoved(Friend friend);
    }

    public final class FriendViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final ImageView avatarView;
        private final ImageButton removeButton;

        public FriendViewHolder(View itemView) {
            super(itemView);
            TextView nameText = itemView.findViewById(ViewIds.textView_name);
            this.nameView = nameText;
            ShapeableImageView avatarImage = itemView.findViewById(ViewIds.imageView);
            this.avatarView = avatarImage;
            ImageButton cancelButton = itemView.findViewById(ViewIds.imageBtnCancel);
            this.removeButton = cancelButton;
            this.removeButton.setOnClickListener(v -> onRemoveClick(RemovableFriendAdapter.this, this, v));

        }

        private void onRemoveClick(RemovableFriendAdapter adapter, FriendViewHolder holder, View view) {
            // A holder that is being removed or awaiting layout reports NO_POSITION, and the click
            // is then dropped.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The friend is read before removeAt, because removal shifts every later row down one
            // index.
            Friend friend = adapter.getFriend(position);
            adapter.removeAt(position);

            // The listener runs after the row is gone. If it calls removeFriend with the same
            // friend, indexOf returns -1 and nothing happens, unless an equal friend is still
            // listed.
            FriendRemovedListener listener = adapter.getListener();
            if (listener != null) {
                listener.onFriendRemoved(friend);
            }

        }

        public final ImageView getAvatarView() {
            return avatarView;
        }

        public final TextView getNameView() {
            return nameView;
        }
    }
}
