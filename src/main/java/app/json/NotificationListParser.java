/*
 * Reads the required data array of a notification response and turns each element into a
 * WalletTransaction through a single NotificationParser.
 */
package app.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.WalletTransaction;

public class NotificationListParser implements ResponseParser<ArrayList<WalletTransaction>> {
    @Override
    public ArrayList<WalletTransaction> parse(String s) throws JSONException {
        JSONObject jsonObject = new JSONObject(s);
        JSONArray array = jsonObject.getJSONArray("data");


        ArrayList<WalletTransaction> walletTransactions = new ArrayList<>();

        final NotificationParser notificationParser = new NotificationParser();
        // Elements are read as text and reparsed; one failing element throws JSONException and
        // discards the whole list.
        for (int j = 0; j < array.length(); j++) {
            walletTransactions.add(notificationParser.parse(array.getString(j)));
        }

        return walletTransactions;
    }
}
