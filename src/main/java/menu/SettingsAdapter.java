/*
 * Shows settings rows in a RecyclerView and forwards taps to a Kotlin function. setItems replaces
 * the whole content and redraws every row, and onBindViewHolder fills a row from its SettingsItem
 * and wires its tap. The callback receives the row's action id, not its adapter position, so the
 * caller never needs to look the row up again.
 */
package menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Settings list; a tap passes the row's navigation action id to the callback.
 */
public final class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {
    /**
     * A Kotlin function called from Java, so invoke returns Unit, which is ignored.
     */
    private final Function1<Integer, Unit> onItemClick;
    private final List<SettingsItem> items = new ArrayList<>();

    public SettingsAdapter(Function1<Integer, Unit> onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setItems(List<SettingsItem> newItems) {
        // Items are copied into the adapter's own list, so later changes to the caller's list do
        // not show until setItems is called again.
        items.clear();
        items.addAll(newItems);
        // There is no finer change information, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SettingsItem item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        // The item is captured at bind time, so the tap sends the action id of the row as it was
        // last bound.
        holder.itemView.setOnClickListener(v -> onItemClick.invoke(item.getActionId()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.settings_item_icon);
            title = itemView.findViewById(R.id.settings_item_title);
            description = itemView.findViewById(R.id.settings_item_desc);
        }
    }
}
