/*
 * Lists shops with name, address, schedule, open status, image and cashback, plus an optional
 * trailing progress row for paging. addLoading appends an empty Shop as that row and removeLoading
 * removes the last item. While loading is set, getItemViewType marks the last position as the
 * progress row, and onCreateViewHolder and onBindViewHolder follow that choice. Row taps go to
 * ShopClickListener with the Shop at that position. FilterableShopAdapter reuses addAll and clear
 * to swap the shown rows.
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
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.views.MerchantCashbackView.MerchantCashbackView;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

import app.color.ImageTransform;
import app.drawable.AvatarPlaceholder;
import app.model.Shop;
import app.util.ResourceUtils;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ShopViewHolder> {
    private final ArrayList<Shop> items;

    /**
     * VIEW_TYPE_ITEM marks the trailing progress row and VIEW_TYPE_LOADING marks every shop row,
     * which is how getItemViewType and onCreateViewHolder use them.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private boolean loading = false;

    private ShopClickListener listener;

    public ShopListAdapter() {
        items = new ArrayList<>();
    }

    private Shop getItem(int position) {
        return items.get(position);
    }

    /**
     * While a progress row is showing, call removeLoading before this, because removeLoading drops
     * whatever item is last.
     */
    public void addAll(ArrayList<Shop> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addLoading() {
        loading = true;
        items.add(new Shop());
        notifyItemInserted(items.size()-1);
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ShopListAdapter.ShopViewHolder holder, int position) {
        // Only shop rows are bound; the progress row needs no data.
        if (getItemViewType(position) == VIEW_TYPE_LOADING) {
            Shop shop = items.get(position);
            holder.nameView.setText(shop.getBusinessName());
            // Only an exactly empty address hides the pin. A null address keeps it visible,
            // because Objects.equals(null, "") is false.
            if (Objects.equals(shop.getAddress(), ""))
                holder.locationIcon.setVisibility(View.GONE);
            else holder.locationIcon.setVisibility(View.VISIBLE);
            holder.addressView.setText(shop.getAddress());
            holder.categoryView.setText(shop.getSchedule());
            Context context = holder.itemView.getContext();
            String statusText;
            // Missing open hours give the status_close text. When hours exist, getFavorite()
            // chooses the open_24 text over the hours' own toString().
            if (shop.getOpenHours() != null) {
                if (!shop.getFavorite())
                    statusText = shop.getOpenHours().toString();
                else
                    statusText = context.getString(R.string.open_24);
            } else {
                statusText = context.getString(R.string.status_close);
            }
            holder.hoursView.setText(statusText);
            // The color and the leading dot icon both follow isOpen(): green with the open circle,
            // or gray_border with the closed one.
            holder.statusView.setTextColor(shop.isOpen() ? context.getResources().getColor(R.color.green) : context.getResources().getColor(R.color.gray_border));
            holder.statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourceUtils.getDrawable(context, shop.isOpen() ? R.drawable.ic_circle_open : R.drawable.ic_circle_closed), null, null, null);
            AvatarPlaceholder drawable =
                    CarloApplication.getInstance().beginConfig().width(holder.shopImageView.getLayoutParams().width)
                            .height(holder.shopImageView.getLayoutParams().height).endConfig()
                            .build(CarloPreferences.getInitials(shop.getBusinessName()),
                                    ImageTransform.DEFAULT.createTransform(shop.getBusinessName()));
            try {
                // getCategory() is loaded as the image URL. An empty value shows the initials
                // placeholder, and a load failure, thrown exception or out-of-memory error falls
                // back to it too.
                if (!TextUtils.isEmpty(shop.getCategory())) {
                    Picasso.get().load(shop.getCategory()).error(drawable).into(holder.shopImageView);
                } else {
                    holder.shopImageView.setImageDrawable(drawable);
                }
            } catch (Exception | OutOfMemoryError exception) {
                holder.shopImageView.setImageDrawable(drawable);
            }
            holder.cashbackView.updateCashback(String.valueOf(shop.getCashbackPercentage()), false);

        }
    }

    @Override
    public ShopListAdapter.ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING)
            return new ShopListAdapter.ShopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop, parent, false));
        return new ShopListAdapter.ShopProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.partial_progress_small, parent, false));
    }

    /**
     * Clears loading first, so the new last row is treated as a shop row again. It then removes
     * the last item only if the list is not empty.
     */
    public void removeLoading() {
        loading = false;
        if (items.size() > 0) {
            int position = items.size() - 1;
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setListener(ShopClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 3 shops plus addLoading give 4 items with loading set. Position 3 gets the
        // progress layout and positions 0 to 2 get item_shop.
        if (position == items.size() - 1 && loading)
            return VIEW_TYPE_ITEM;
        return VIEW_TYPE_LOADING;
    }

    class ShopViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView addressView;
        ImageView locationIcon;
        TextView categoryView;
        ImageView shopImageView;
        TextView statusView;
        TextView hoursView;
        MerchantCashbackView cashbackView;

        ShopViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.shopName_textView);
            addressView = itemView.findViewById(R.id.address_textView);
            locationIcon = itemView.findViewById(R.id.shop_location_iv);
            categoryView = itemView.findViewById(R.id.category_name);
            shopImageView = itemView.findViewById(R.id.shop_imageView);
            statusView = itemView.findViewById(R.id.tv_status);
            hoursView = itemView.findViewById(R.id.tv_date);
            cashbackView = itemView.findViewById(R.id.shop_cashBack_constraint);
            itemView.setOnClickListener(this::onClick);
        }

        private void onClick(View view) {
            // Clicks on a row that is being removed or awaiting layout have NO_POSITION and are
            // dropped.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION)
                listener.onItemClick(getItem(position));
        }
    }
    /**
     * Extends ShopViewHolder so onCreateViewHolder can return it under the adapter's single holder
     * type; it only makes its indicator visible.
     */
    class ShopProgressViewHolder extends ShopViewHolder {
        public ShopProgressViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.proccess_indicator).setVisibility(View.VISIBLE);
        }
    }

    public interface ShopClickListener {
        void onItemClick(Shop shop);
    }
}
