/*
 * Parses a friends page: the data array becomes a list of Friend2 through FriendParser, and three
 * required counts are copied alongside it.
 */
package app.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.FriendsResponse;
import app.model.Friend2;

public class FriendsResponseParser implements ResponseParser<FriendsResponse> {

    /**
     * Each element is read back as JSON text and reparsed by FriendParser, so elements must be
     * objects; an empty array gives an empty list.
     */
    public ArrayList<Friend2> parseFriends(JSONArray jsonArray) throws JSONException {
        ArrayList<Friend2> arrayList = new ArrayList<>();
        FriendParser friendParser = new FriendParser();
        for (int i = 0; i < jsonArray.length(); i++) {
            arrayList.add(friendParser.parse(jsonArray.getString(i)));
        }
        return arrayList;
    }

    @Override
    public FriendsResponse parse(String s) throws JSONException {
        JSONObject jsonObject = new JSONObject(s);

        FriendsResponse friendsResponse = new FriendsResponse();

        // If data or any of the three counts is missing, JSONException is thrown and no partial
        // response is returned.
        friendsResponse.setFriends(parseFriends(jsonObject.getJSONArray("data")));
        friendsResponse.setFriendsCount(jsonObject.getInt("friends_count"));
        friendsResponse.setPendingRequestsCount(jsonObject.getInt("pending_requests_count"));
        friendsResponse.setSentRequestsCount(jsonObject.getInt("sent_requests_count"));

        return friendsResponse;
    }
}
