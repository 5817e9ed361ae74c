/*
 * Maps shop JSON into Shop objects. parse reads the full form, using getX for required keys (which
 * throw when missing) and optional sections only when present. parseShop reads a compact form,
 * which ShopResponseParser uses for an embedded shop. Several keys land in setters of other names,
 * such as "phone" in setTagline, so trace a field by its key.
 */
package app.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.cache.ResponseParser;
import app.model.DailyOpeningHours;
import app.model.NamedEntity;
import app.model.Interval;
import app.model.Shop;

public class ShopParser implements ResponseParser<Shop> {
    @Override
    public Shop parse(String text) throws JSONException {
        Shop shop = new Shop();
        JSONObject userObject = new JSONObject(text);
        shop.setId(userObject.getInt("id"));
        shop.setBusinessName(userObject.getString("business_name"));
        // Both cover image keys are required. The URL is used only when the image name is
        // non-empty; otherwise the category is set to an empty string.
        shop.setCategory(!userObject.getString("cover_image_name").equals("") ?
                userObject.getString("cover_image_url") : "");
        shop.setTagline(userObject.getString("phone"));

        if(userObject.has("is_payment_only")) {
            shop.setActive(userObject.getInt("is_payment_only"));
        }
        shop.setAddress(userObject.getString("address"));
        shop.setLogo(userObject.getString("email"));
        if(userObject.has("cashback_percentage")) {
            shop.setCashbackPercentage(userObject.getInt("cashback_percentage"));
        }
        shop.setEmail(userObject.getString("website"));
        shop.setName(userObject.getString("description"));
        shop.setLongitude(userObject.getDouble("lng"));
        shop.setLatitude(userObject.getDouble("lat"));
        shop.setContactPhone(userObject.optString("referral_code"));
        shop.setSlogan(userObject.optString("instagram_url"));
        shop.setDistrict(userObject.optString("facebook_url"));
        shop.setOpen(userObject.optBoolean("is_open"));
        shop.setQrCode(userObject.optString("qr_code"));
        // Any failure in "hours" is swallowed, such as a missing "from", "to" or "mark_as_24". The
        // open hours may already be set when "mark_as_24" fails.
        try {
            if (userObject.has("hours")) {
                JSONObject hours = userObject.getJSONObject("hours");
                shop.setOpenHours(new Interval(
                        hours.getString("from"),
                        hours.getString("to")));
                shop.setFavorite(userObject.getJSONObject("hours").getBoolean("mark_as_24"));
            }
        } catch (Exception ignore) {
        }
        if (userObject.has("work_days")) {
            JSONArray weekdaysArray = userObject.getJSONArray("work_days");
            ArrayList<DailyOpeningHours> openingHours = new ArrayList<>();
            Gson gson = new GsonBuilder().create();
            // Each work-day element is deserialized with Gson from its JSON text.
            for (int i = 0; i < weekdaysArray.length(); i++) {
                openingHours.add(gson.fromJson(weekdaysArray.getString(i),
                        DailyOpeningHours.class));

            }
            shop.setWorkDays(openingHours);
        }
        // "shop_categories" wins when present, and its first entry is taken as a plain string.
        // "categories" is only read when it is absent, taking the first parsed name. An empty
        // array leaves the schedule unset.
        if(userObject.has("shop_categories")) {
            JSONArray categories = userObject.getJSONArray("shop_categories");

            if (categories.length() > 0) {
                shop.setSchedule(categories.getString(0));
            }

        }
        else if(userObject.has("categories")) {
            JSONArray categories = userObject.getJSONArray("categories");
            CategoryListParser parser=new CategoryListParser();
            List<NamedEntity> shopCategories=parser.parseCategories(categories);
            if (shopCategories.size() > 0) {
                shop.setSchedule(shopCategories.get(0).getName());
            }

        }

        // A JSON null tag reads as the text "null" and is skipped.
        if (userObject.has("tags") && !userObject.getString("tags").equals("null")) {
            shop.setTags(userObject.getString("tags"));
        }

        // Image URLs are appended to the list returned by getPhotos. Each element must be an
        // object holding "image_url".
        if(userObject.has("images")) {
            JSONArray photos = userObject.getJSONArray("images");
            for (int i = 0; i < photos.length(); i++) {
                JSONObject object = photos.getJSONObject(i);
                shop.getPhotos().add(object.getString("image_url"));
            }
        }

        return shop;
    }

    /**
     * Compact form: the cover URL is stored without the name check, and a non-numeric cashback
     * gives 0. "shop_categories" is ignored when absent or not an array.
     */
    public Shop parseShop(JSONObject user) throws JSONException {
        Shop shop = new Shop();
        shop.setId(user.getInt("id"));
        shop.setBusinessName(user.getString("business_name"));
        shop.setCategory(user.getString("cover_image_url"));
        shop.setQrCode(user.optString("qr_code"));
        if (user.has("is_payment_only")) {
            shop.setActive(user.getInt("is_payment_only"));
        }
        if (user.has("cashback_percentage")) {
            shop.setCashbackPercentage(user.optInt("cashback_percentage"));
        }
        JSONArray categories = user.optJSONArray("shop_categories");
        if (categories != null && categories.length() > 0) {
            shop.setSchedule(categories.getString(0));
        }
        return shop;
    }
}
