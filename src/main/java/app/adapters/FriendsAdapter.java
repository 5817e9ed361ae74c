/*
 * Shows a pageable list of friends that the user can tick on and off, with an optional loading row
 * at the end. Friends and the loading row share one list. addProgress appends an empty Friend and
 * sets showingProgress, getItemViewType treats the last position as the loading row only while
 * that flag is set, and removeProgress drops the last entry again. Selection is stored on each
 * Friend object: a tap flips it in FriendViewHolder and reports the change to an optional
 * FriendSelectionListener, while unselectFriend clears it from outside.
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

import com.bumptech.glide.Glide;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.drawable.AvatarPlaceholder;
import app.ids.ViewIds;
import app.model.Friend;
import app.color.ImageTransform;
import kotlin.jvm.internal.Intrinsics;

public final class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Holds the real friends and, while loading, one placeholder Friend as its last element.
     */
    private final ArrayList<Friend> friends;
    /**
     * True from addProgress until removeProgress or clearFriends; it decides whether the last
     * position is drawn as a spinner.
     */
    private boolean showingProgress;

    private final int friendViewType = 1;
    /**
     * View type of the loading row; friendViewType marks a friend row.
     */
    private int progressViewType = 0;
    private FriendSelectionListener listener;

    public FriendsAdapter(Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        friends = new ArrayList<>();
    }

    /**
     * Positions come from RecyclerView, so they are expected to fall within the list.
     */
    private Friend getFriend(int position) {
        Friend friend = friends.get(position);
        Intrinsics.checkNotNullExpressionValue(friend, "friends[position]");
        return friend;
    }

    /**
     * Sets each incoming friend as selected when selectedFriends contains it, compared by equals,
     * and then appends the whole batch. The Friend objects passed in are changed in place.
     */
    public final void addFriends(List<? extends Friend> friendsList, List<? extends Friend> selectedFriends) {
        Intrinsics.checkNotNullParameter(friendsList, "friendsList");
        Intrinsics.checkNotNullParameter(selectedFriends, "selectedFriends");
        Iterator<? extends Friend> it = friendsList.iterator();
        while (it.hasNext()) {
            Friend friend = it.next();
            friend.setSelected(selectedFriends.contains(friend));
        }
        friends.addAll(friendsList);
        notifyDataSetChanged();
    }

    public final void addProgress() {
        showingProgress = true;
        // The placeholder carries no data; it only takes up the last position so that the spinner
        // row has a slot.
        friends.add(new Friend());
        // Only the new last index is announced: with 20 friends, the placeholder goes in at index
        // 20.
        notifyItemInserted(friends.size() - 1);
    }

    public final void clearFriends() {
        showingProgress = false;
        friends.clear();
        notifyDataSetChanged();
    }

    public final FriendSelectionListener getListener() {
        return listener;
    }

    public final void removeProgress() {
        // Meant to follow addProgress, when the last entry is the placeholder. With an empty list
        // there is nothing to remove and no notification is sent.
        showingProgress = false;
        if (friends.size() <= 0) {
            return;
        }
        int position = friends.size() - 1;
        friends.remove(position);
        notifyItemRemoved(position);
    }

    public final void setListener(FriendSelectionListener friendSelectionListener) {
        listener = friendSelectionListener;
    }

    /**
     * Finds the friend by equals, clears its flag and rebinds only that row. The listener is not
     * called, and a friend that is not in the list is ignored.
     */
    public final void unselectFriend(Friend friend) {
        Intrinsics.checkNotNullParameter(friend, "friend");
        int indexOf = friends.indexOf(friend);
        if (indexOf != -1) {
            Friend existing = friends.get(indexOf);
            existing.setSelected(false);
            notifyItemChanged(indexOf);
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 entries and showingProgress set, position 9 is the spinner; once the flag is
        // cleared, position 9 is drawn as a normal friend.
        return position == friends.size() - 1 && showingProgress ? progressViewType : friendViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Spinner rows need no binding.
        if (getItemViewType(position) == friendViewType) {
            FriendViewHolder friendHolder = (FriendViewHolder) holder;
            Friend friend = getFriend(position);
            friendHolder.getNameText().setText(friend.getName());
            friendHolder.getEmailText().setText(friend.getEmail());
            // Resource 0 clears the check image, so an unselected recycled row shows no mark.
            friendHolder.getCheckIcon().setImageResource(friend.isSelected() ? R.drawable.ic_check_circle : 0);
            // Builds an initials avatar sized to the avatar view's layout size and coloured from
            // the name. Glide shows it while the image loads and also when the image URL fails.
            AvatarPlaceholder avatarPlaceholder = CarloApplication.getInstance().getAvatarBuilder()
                    .width(friendHolder.getAvatar().getLayoutParams().width)
                    .height(friendHolder.getAvatar().getLayoutParams().height).done().build(
                            CarloPreferences.getInitials(friend.getName()),
                            ImageTransform.DEFAULT.getColor(friend.getName()));
            Glide.with(context).load(friend.getImageUrl()).placeholder(avatarPlaceholder).error(avatarPlaceholder).into(friendHolder.getAvatar());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        if (viewType == progressViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.partial_progress_small, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "from(parent.context)\n   \u2026ess_small, parent, false)");
            return new ProgressViewHolder(view);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_selectable, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "from(parent.context)\n   \u2026electable, parent, false)");
        return new FriendViewHolder(itemView);
    }

    public interface FriendSelectionListener {
        void onFriendDeselected(Friend friend);

        void onFriendSelected(Friend friend);
    }

    /**
     * An inner, non-static class, so its constructor can hand the owning adapter to the click
     * handler.
     */
    public final class FriendViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatar;
        private final ImageView checkIcon;
        private final TextView emailText;
        private final TextView nameText;

        public FriendViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            ImageView checkView = itemView.findViewById(ViewIds.ivCheck);
            Intrinsics.checkNotNullExpressionValue(checkView, "itemView.ivCheck");
            this.checkIcon = checkView;
            ShapeableImageView shapeableImageView = itemView.findViewById(ViewIds.imageView);
            Intrinsics.checkNotNullExpressionValue(shapeableImageView, "itemView.imageView");
            this.avatar = shapeableImageView;
            TextView nameView = itemView.findViewById(ViewIds.textView_name);
            Intrinsics.checkNotNullExpressionValue(nameView, "itemView.textView_name");
            this.nameText = nameView;
            TextView emailView = itemView.findViewById(ViewIds.email_textView);
            Intrinsics.checkNotNullExpressionValue(emailView, "itemView.email_textView");
            this.emailText = emailView;
            // One listener per holder, set when the holder is created. It reads the holder's
            // current position at click time, so it stays correct after the holder is recycled.
            itemView.setOnClickListener(view -> onItemClick(FriendsAdapter.this, this, view));
        }

        /**
         * Flips the tapped friend's selection in the model and redraws the check icon directly,
         * without notifying the adapter. It then reports selected or deselected to the listener,
         * if one is set.
         */
        private static final void onItemClick(FriendsAdapter adapter, FriendViewHolder holder, View view) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            int position = holder.getAdapterPosition();
            // NO_POSITION means the row is being removed or its position is not yet known, so the
            // tap is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Friend friend = adapter.getFriend(position);
            boolean toggled = !friend.isSelected();
            friend.setSelected(toggled);
            holder.checkIcon.setImageResource(friend.isSelected() ? R.drawable.ic_check_circle : 0);

            boolean selectedFriend = friend.isSelected();
            FriendSelectionListener friendSelectionListener = adapter.getListener();
            if (selectedFriend) {
                if (friendSelectionListener != null) {
                    friendSelectionListener.onFriendSelected(friend);
                }
            } else if (friendSelectionListener != null) {
                friendSelectionListener.onFriendDeselected(friend);
            }
        }

        public final ImageView getAvatar() {
            return this.avatar;
        }

        public final ImageView getCheckIcon() {
            return this.checkIcon;
        }

        public final TextView getEmailText() {
            return this.emailText;
        }

        public final TextView getNameText() {
            return this.nameText;
        }
    }

    /**
     * Row shown at the end of the list while more friends load; it only makes its progress bar
     * visible.
     */
    public final class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            ((ProgressBar) itemView.findViewById(ViewIds.progressBar)).setVisibility(View.VISIBLE);
        }
    }
}
