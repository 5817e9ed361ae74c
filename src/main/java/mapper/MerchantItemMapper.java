/*
 * Builds a new list of recent-list rows from shops, one per shop, in input order.
 */
package mapper;

import java.util.ArrayList;
import java.util.List;

import app.model.Shop;
import app.recent.RecentItem;

/** Turns shops into rows of the recent list: id, name and logo (ShopParser.parseShop keeps the logo URL in category). */
public class MerchantItemMapper {

    public List<RecentItem> map(ArrayList<Shop> shops) {
        List<RecentItem> items = new ArrayList<>();
        for (Shop shop : shops) {
            // Category fills the third slot, the one InviteeMapper fills with a profile image.
            items.add(new RecentItem(shop.getId(), shop.getBusinessName(), shop.getCategory()));
        }
        return items;
    }
}
