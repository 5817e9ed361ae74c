/*
 * Shows a list of wallet options in a RecyclerView. Each row is inflated from item_wallet_option
 * and filled with its option's title and icon, and a tap hands that option to the listener. The
 * list is kept by reference, not copied, so a change to it shows only after the caller notifies
 * the adapter.
 */
package app.wallet.options;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;

import java.util.List;

/** Lists the wallet options; a tap on a row goes to the listener. */
public class WalletOptionAdapter extends RecyclerView.Adapter<WalletOptionAdapter.OptionViewHolder> {
    /**
     * Read by position on every bind, and its size is the item count, so it must not be null.
     */
    private final List<WalletOption> options;
    private final WalletOptionListener listener;

    public WalletOptionAdapter(List<WalletOption> options, WalletOptionListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only so the row gets its layout params; attachToRoot is false
        // because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_option, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        WalletOption option = options.get(position);
        holder.title.setText(option.getTitle());
        holder.icon.setImageResource(option.getIcon());
        // The lambda captures the option bound right now. A recycled holder gets a new listener on
        // its next bind, so a tap always reports the row currently shown.
        holder.itemView.setOnClickListener(v -> listener.onOptionClicked(option));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        OptionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_option_icon);
            title = itemView.findViewById(R.id.tv_option_title);
        }
    }
}
