/*
 * Backs a searchable spinner of payment providers, showing each provider's toString text in
 * item_spinner's textView. getFilter matches names against the typed text using the private full
 * copy and publishes the matches into the adapter itself, so findItemText sees only what the
 * current filter left.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.velrelin.carlo.R;

import java.util.ArrayList;
import java.util.List;

import app.model.PaymentProvider;

public class SearchableSpinnerAdapter extends ArrayAdapter<PaymentProvider> {

    private final List<PaymentProvider> items;

    public SearchableSpinnerAdapter(Context context, List<PaymentProvider> objects) {
        super(context, R.layout.item_spinner, R.id.textView, objects);
        // filtering works on a copy, since clear() empties the adapter's backing list
        this.items = objects == null ? null : new ArrayList<>(objects);
    }

    /**
     * Returns the name of the first provider whose id equals id, or null for a null or empty id,
     * no match, or a placeholder entry; it searches the adapter's current, possibly filtered,
     * contents.
     */
    public String findItemText(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < getCount(); i++) {
                PaymentProvider instrument = getItem(i);
                if (instrument.getId().equals(id)) {
                    if (instrument.isPlaceholder()) {
                        return null;
                    }
                    return instrument.getName();
                }
            }
        }
        return null;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                if (items != null) {
                    if (constraint == null) {
                        results.values = items;
                        results.count = items.size();
                    } else {
                        List<PaymentProvider> filterResultsData = new ArrayList<>();
                        for (PaymentProvider data : items) {
                            if (data.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                filterResultsData.add(data);
                            }
                        }
                        results.values = filterResultsData;
                        results.count = filterResultsData.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                addAll((List<PaymentProvider>) results.values);
            }
        };

        return filter;
    }
}
