/*
 * Turns one friend JSON object into a Friend2, copying keys into its setters and reformatting the
 * friendship date from year-month-day to day/month/year.
 */
package app.json;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.Friend2;

public class FriendParser implements ResponseParser<Friend2> {

    /**
     * Both formatters are built on each call, so no SimpleDateFormat instance is shared. On a
     * ParseException the input is returned unchanged, and because parse reads only a leading
     * match, text after the date is ignored.
     */
    private String formatFriendDate(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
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
    public Friend2 parse(String s) throws JSONException {
        JSONObject jsonObject = new JSONObject(s);
        Friend2 friend = new Friend2();
        friend.setId(jsonObject.getInt("id"));
        friend.setRank(jsonObject.getInt("customer_id"));
        friend.setEmail(jsonObject.optString("profile_picture_url", ""));
        // user_name is preferred; only when it is absent are first_name and last_name both
        // required, joined by one space.
        friend.setFirstName(jsonObject.has("user_name") ? jsonObject.getString("user_name") : jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));
        friend.setLastName(jsonObject.optString("email"));
        if (jsonObject.has("friend_created_at")) {
            friend.setPhotoUrl(formatFriendDate(jsonObject.getString("friend_created_at")));
        }
        return friend;
    }
}
