/*
 * Turns a JSON object describing either a person or a shop into a Promotion, choosing the branch
 * by whether first_name is present.
 */
package app.json;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.Promotion;

public class ProfileParser implements ResponseParser<Promotion> {

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy" and drops the time. On a ParseException the
     * input comes back unchanged, so an absent created_at stays an empty string.
     */
    private String formatDate(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        try {
            Date date = formatter.parse(dateString);
            dateString = formatter2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateString;
    }

    @Override
    public Promotion parse(String s) throws JSONException {

        JSONObject jsonObject = new JSONObject(s);
        return parseProfile(jsonObject);
    }

    /**
     * Public so that callers holding a JSONObject can skip reparsing.
     */
    public Promotion parseProfile(JSONObject o) throws JSONException {

        Promotion promotion = new Promotion();

        if (o.has("first_name")) {
            promotion.setSortOrder(o.optInt("customer_id", 0));
            // In the person branch, last_name and profile_picture_url are also required; in the
            // shop branch, cover_image_url and shop_name are required.
            promotion.setCode(o.getString("first_name") + " " + o.getString("last_name"));
            promotion.setTitle(o.getString("profile_picture_url"));
        } else {
            promotion.setCount(o.optInt("owner_id", 0));
            promotion.setTitle(o.getString("cover_image_url"));
            promotion.setCode(o.getString("shop_name"));
        }

        // id defaults to 0 and email to an empty string.
        promotion.setId(o.optInt("id", 0));
        promotion.setDescription(o.optString("email"));
        promotion.setImageUrl(formatDate(o.optString("created_at")));

        return promotion;
    }
}
