/*
 * Shows recent items as a RecyclerView list, each row a title plus an avatar image, optionally
 * followed by one trailing "more" row. getItemCount and getItemViewType agree on that extra row,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only item rows. Taps
 * go to the RecentItemListener: an item row reports its RecentItem and the more row calls
 * onMoreClick. The item list is held by reference, so the caller has to notify the adapter after
 * changing it.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.ViewExtensionsKt;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.font.FontResolver;
import app.color.ImageTransform;
import app.drawable.AvatarPlaceholder;
import app.recent.RecentItem;

public class RecentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<RecentItem> items;
    /**
     * When true, the list gets one extra row after the last item.
     */
    private final boolean showMore;
    private RecentItemListener listener;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_MORE = 1;
    /**
     * Read only in onCreateViewHolder, so holders created before a change keep the layout they
     * were inflated with.
     */
    private Boolean showReferral = false;

    public RecentListAdapter(Context context, List<RecentItem> items, boolean showMore) {
        this.context = context;
        this.items = items;
        this.showMore = showMore;
    }

    private RecentItem getItem(int position) {
        return items.get(position);
    }

    public void setListener(RecentItemListener listener) {
        this.listener = listener;
    }

    public void setReferral(boolean isReferral) {
        showReferral = isReferral;
    }

    @Override
    public int getItemCount() {
        int itemCount = items.size();
        // Example: 4 items with showMore give 5 rows, where positions 0 to 3 are items and
        // position 4 is the more row.
        if (showMore)
            itemCount++;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position becomes the more row, and only when showMore is set. Item rows
        // therefore map one-to-one onto items indexes.
        if (position == getItemCount() - 1 && showMore) {
            return VIEW_TYPE_MORE;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The more row has nothing to bind. Here position is a valid items index, because the more
        // row is always last.
        if (holder instanceof RecentViewHolder) {
            RecentViewHolder viewHolder = (RecentViewHolder) holder;
            RecentItem item = items.get(position);
            viewHolder.titleView.setText(item.getTitle());
            // The placeholder draws the title's initials at the image view's layout size, using a
            // 25dp font rounded up to whole pixels. It serves both as Picasso's error image and as
            // the fallback.
            AvatarPlaceholder drawable =
                    AvatarPlaceholder.builder().beginConfig().fontSize((int) Math.ceil(ViewExtensionsKt.dpToPxNumber(25)))
                            .useFont(FontResolver.getFont(context, R.font.montserrat_bold))
                            .width(viewHolder.imageView.getLayoutParams().width)
                            .height(viewHolder.imageView.getLayoutParams().height).endConfig()
                            .build(CarloPreferences.getInitials(item.getTitle()),
                                    ImageTransform.DEFAULT.createTransform(item.getTitle()));
            try {
                // The image URL is loaded only when the title is non-empty. With an empty title
                // the placeholder is shown directly.
                if (!TextUtils.isEmpty(item.getTitle())) {
                    Picasso.get().load(item.getImageUrl()).error(drawable).into(viewHolder.imageView);
                } else {
                    viewHolder.imageView.setImageDrawable(drawable);
                }
            } catch (Exception | OutOfMemoryError exception) {
                // Any exception or out-of-memory error raised while starting the load also falls
                // back to the placeholder.
                viewHolder.imageView.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_MORE)
            return new MoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more, parent, false));
        // Both layouts are wrapped in RecentViewHolder, so each must contain tv_name and
        // imageView.
        if (showReferral)
            return new RecentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.referral_recent_item, parent, false));
        else
            return new RecentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent, parent, false));
    }

    public interface RecentItemListener {
        void onItemClick(RecentItem item);

        void onMoreClick();
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {

        public MoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onClick);
        }

        private void onClick(View view) {
            // Clicks that arrive before a listener is set are ignored.
            if (listener != null)
                listener.onMoreClick();
        }
    }

    class RecentViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView imageView;

        RecentViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            imageView = itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(this::onClick);
        }

        private void onClick(View view) {
            // getAdapterPosition returns NO_POSITION while the row is being removed or the adapter
            // is awaiting layout; such clicks are dropped.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION)
                listener.onItemClick(getItem(position));
        }
    }
}
