/*
 * Builds FriendsLists from a JSON object with two required arrays. Each "invited_list" object is
 * parsed by ProfileParser into a Promotion and collected as requests. Each "details" object
 * becomes a TextTriple of amount, reformatted creation date and title, collected as friends.
 */
package app.json;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.FriendsLists;
import app.model.Promotion;
import app.model.TextTriple;

public class ReservationParser implements ResponseParser<FriendsLists> {
    /**
     * Turns yyyy-MM-dd HH:mm:ss into dd/MM/yyyy, dropping the time. Input that does not parse is
     * returned unchanged.
     */
    private String formatDate(String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        try {
            Date date = inputFormat.parse(inputDate);
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return inputDate; // Return the original if parsing fails
        }
    }

    @Override
    public FriendsLists parse(String text) throws JSONException {
        return parseReservation(new JSONObject(text));
    }

    public FriendsLists parseReservation(JSONObject response) throws JSONException {
        // Both arrays are required; a missing or non-array key throws JSONException before any
        // list is built.
        JSONArray friends = response.getJSONArray("details");
        JSONArray requests = response.getJSONArray("invited_list");
        FriendsLists list = new FriendsLists();
        ArrayList<TextTriple> friendsList = new ArrayList<>();
        ArrayList<Promotion> requestsList = new ArrayList<>();
        for (int i = 0; i < requests.length(); i++) {
            requestsList.add(new ProfileParser().parseProfile(requests.getJSONObject(i)));
        }
        for (int i = 0; i < friends.length(); i++) {
            TextTriple sender = new TextTriple();
            JSONObject object = friends.getJSONObject(i);
            // "amount" and "created_at" are required and throw when absent. "title" is optional
            // and becomes an empty string.
            sender.setFirst(object.getString("amount"));
            sender.setSecond(formatDate(object.getString("created_at")));
            sender.setThird(object.optString("title"));
            friendsList.add(sender);
        }
        list.setRequests(requestsList);
        list.setFriends(friendsList);
        return list;
    }
}
