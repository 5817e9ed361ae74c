/*
 * Adds text search to the shop list. The full list given at construction is kept aside. Each
 * filter run builds the subset of shops whose search keywords start with the query, then replaces
 * the displayed rows with that subset. Filtering reads only allShops, so every query starts from
 * the complete set and not from the previous result.
 */
package app.adapters;

import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import app.model.Shop;

public class FilterableShopAdapter extends ShopListAdapter implements Filterable {
    /**
     * Holds the caller's list by reference. addAll copies its elements into the displayed list, so
     * the clear() in publishResults leaves this list intact.
     */
    private final ArrayList<Shop> allShops;

    public FilterableShopAdapter(ArrayList<Shop> items) {
        super();
        allShops = items;
        addAll(items);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // A null query gives back the full list.
                if (charSequence == null) {
                    results.values = allShops;
                    results.count = allShops.size();
                } else {
                    ArrayList<Shop> filteredList = new ArrayList<>();

                    for (Shop shop : allShops) {
                            for (String keyword : shop.getSearchKeywords()) {
                                // Both sides are trimmed and lowercased, so this is a
                                // case-insensitive prefix test: query " Caf" matches keyword "Cafe
                                // Nord". An empty query matches every shop with at least one
                                // keyword, because every string starts with "".
                                if (keyword.toLowerCase().trim().startsWith(charSequence.toString().toLowerCase().trim())) {
                                    filteredList.add(shop);
                                    // Stops at the first matching keyword, so a shop is added only
                                    // once.
                                    break;
                                }
                            }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // clear and addAll each send a full data-change notification, which redraws the
                // list with the filter result.
                clear();
                //noinspection unchecked
                addAll((ArrayList<Shop>) filterResults.values);
            }
        };
    }
}
