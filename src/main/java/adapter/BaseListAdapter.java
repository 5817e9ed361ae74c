/*
 * Generic RecyclerView adapter that keeps its own list of items and passes each position's item to
 * a typed view holder's bind method. Subclasses still supply onCreateViewHolder and can inflate
 * layouts through the context-backed inflater.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {
    protected Context context;
    private List<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public List<T> getItems() {
        return items;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    public LayoutInflater provideInflater() {
        return getLayoutInflater();
    }

    /**
     * A null list is ignored and keeps the current items. Otherwise the elements are copied into
     * an internal list, so later structural changes to the caller's list are not seen, and the
     * whole view is redrawn.
     */
    public void setItems(List<T> items) {
        if (items == null) {
            return;
        }
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A position past the end binds null instead of throwing, so bind must accept a null item.
        holder.bind((items != null && items.size() > position) ? items.get(position) : null, position);
    }
}
