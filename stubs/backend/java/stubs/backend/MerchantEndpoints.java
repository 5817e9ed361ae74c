// Stand-in for the app's backend, which can't be had: the merchants of data.json, their categories, search and pages.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.BackendServer.Fail;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class MerchantEndpoints {
    /** Shops a page of search_shops holds (MerchantsFragment takes a shorter page as the last one). */
    static final int PAGE_SIZE = 20;
    private static final String IMAGES = "https://images.example/shops/";

    private MerchantEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("GET", "get_all_categories", MerchantEndpoints::categories);
        s.route("GET", "search_shops", MerchantEndpoints::searchShops);
        s.route("GET", "get_shop_by_id", MerchantEndpoints::shopById);
    }

    // CategoryListParser: [{id, name}]: "All" (id 0, which search_shops reads as no filter), then each category that
    // has a shop in the customer's city.
    private static Object categories(Req r) throws Fail {
        Account me = r.me();
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.list("categories")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            if (id.equals("0") || !shops(r.store, me.cityId, id, "").isEmpty()) out.add(e);
        }
        return out;
    }

    // ShopListParser: the shops of the customer's city in category_id (none or 0: all) whose name, tags or category
    // contain "search", PAGE_SIZE a page from page 1; without a page, all of them (the map).
    private static Object searchShops(Req r) throws Fail {
        List<JsonObject> found = shops(r.store, r.me().cityId, r.get("category_id"), r.get("search"));
        int page = r.number("page", 0);
        if (page > 0)
            found = found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE));
        JsonArray out = new JsonArray();
        for (JsonObject shop : found) out.add(shopJson(r.store, shop));
        return out;
    }

    // ShopParser: the shop whose id is shop_id or, without one, whose referral code is "code" (a shop's link).
    private static Object shopById(Req r) throws Fail {
        r.me();
        JsonObject shop = r.has("shop_id") ? r.store.find("shops", "id", r.get("shop_id"))
                : r.store.find("shops", "referral_code", r.get("code"));
        if (shop == null) throw new Fail("Shop not found");
        return shopJson(r.store, shop);
    }

    private static List<JsonObject> shops(Store store, String cityId, String categoryId, String search) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list("shops")) {
            JsonObject shop = e.getAsJsonObject();
            String category = shop.get("category_id").getAsString();
            String words = text(shop, "name") + " " + text(shop, "tags") + " " + categoryName(store, shop);
            if (shop.get("city_id").getAsString().equals(cityId)
                    && (categoryId.isEmpty() || categoryId.equals("0") || categoryId.equals(category))
                    && words.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) out.add(shop);
        }
        return out;
    }

    /**
     * A shop as ShopParser reads it, for any endpoint that sends one. Its week comes from data.json's opening_hours;
     * "hours" (today's span), "is_open" and the week's "work_days" (day 0 = Monday) follow from it and the server's clock.
     */
    static JsonObject shopJson(Store store, JsonObject shop) {
        JsonObject o = new JsonObject();
        String id = shop.get("id").getAsString();
        o.add("id", shop.get("id"));
        o.addProperty("business_name", text(shop, "name"));
        o.addProperty("cover_image_name", id + ".png");
        o.addProperty("cover_image_url", IMAGES + id + ".png");
        o.addProperty("address", text(shop, "address"));
        o.add("lat", shop.get("lat"));
        o.add("lng", shop.get("lng"));
        String[][] fields = {{"phone", "phone"}, {"email", "email"}, {"website", "website"}, {"description", "description"},
                {"facebook", "facebook_url"}, {"instagram", "instagram_url"}, {"referral_code", "referral_code"},
                {"qr_code", "qr_code"}, {"tags", "tags"}};
        for (String[] field : fields) o.addProperty(field[1], text(shop, field[0]));
        if (shop.has("cashback")) o.add("cashback_percentage", shop.get("cashback"));
        JsonArray categories = new JsonArray();
        categories.add(categoryName(store, shop));
        o.add("shop_categories", categories);
        JsonArray images = new JsonArray();
        for (int i = 1; i <= shop.get("images").getAsInt(); i++) {
            JsonObject image = new JsonObject();
            image.addProperty("image_url", IMAGES + id + "-" + i + ".png");
            images.add(image);
        }
        o.add("images", images);

        JsonArray week = store.data.getAsJsonObject("opening_hours").getAsJsonArray(text(shop, "hours"));
        LocalDateTime now = LocalDateTime.now();
        String time = String.format("%02d:%02d", now.getHour(), now.getMinute());
        int today = now.getDayOfWeek().getValue() - 1;
        JsonArray workDays = new JsonArray();
        boolean open = false;
        for (int day = 0; day < 7; day++) {
            String spans = week.get(day).getAsString();
            boolean allDay = spans.equals("24h");
            JsonArray intervals = new JsonArray();
            for (String span : allDay || spans.isEmpty() ? new String[0] : spans.split(",")) {
                JsonObject interval = new JsonObject();
                interval.addProperty("id", day * 10 + intervals.size() + 1);
                interval.addProperty("from", span.split("-")[0]);
                interval.addProperty("to", span.split("-")[1]);
                intervals.add(interval);
                if (day == today && span.split("-")[0].compareTo(time) <= 0 && time.compareTo(span.split("-")[1]) < 0) open = true;
            }
            JsonObject workDay = new JsonObject();
            workDay.addProperty("day", day);
            workDay.addProperty("mark_as_24", allDay);
            workDay.add("opening_hours", intervals);
            workDays.add(workDay);
            if (day == today && (allDay || intervals.size() > 0)) {
                JsonObject hours = new JsonObject();
                hours.addProperty("from", allDay ? "00:00" : intervals.get(0).getAsJsonObject().get("from").getAsString());
                hours.addProperty("to", allDay ? "24:00" : intervals.get(intervals.size() - 1).getAsJsonObject().get("to").getAsString());
                hours.addProperty("mark_as_24", allDay);
                o.add("hours", hours);
                open |= allDay;
            }
        }
        o.add("work_days", workDays);
        o.addProperty("is_open", open);
        return o;
    }

    private static String categoryName(Store store, JsonObject shop) {
        return store.find("categories", "id", shop.get("category_id").getAsString()).get("name").getAsString();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}
