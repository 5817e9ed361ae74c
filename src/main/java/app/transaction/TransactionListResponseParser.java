/*
 * Parses the prepay reply by walking the JSON array and letting Gson map each element to a
 * LineItem, then wraps the list in a TransactionList.
 */
package app.transaction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.gson.Gson;

import app.cache.ResponseParser;
import app.details.LineItem;

/**
 * Expects the prepay rows as a top-level array of {"label", "value"} objects, each mapped by Gson
 * onto LineItem as in a transaction's payment_details.
 */
public class TransactionListResponseParser implements ResponseParser<TransactionList> {

    @Override
    public TransactionList parse(String s) throws JSONException {
        JSONArray jsonArray = new JSONArray(s);
        Gson gson = new Gson();
        ArrayList<LineItem> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // getString gives each element's JSON text, which Gson then reads. An empty array
            // gives an empty list, and a reply that is not an array makes the JSONArray
            // constructor throw JSONException.
            items.add(gson.fromJson(jsonArray.getString(i), LineItem.class));
        }
        TransactionList list = new TransactionList();
        list.setItems(items);
        return list;
    }
}
