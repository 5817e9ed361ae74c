/*
 * Reads the required data array from a response object and turns each element into a Transaction
 * through one TransactionParser created per call.
 */
package app.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.Transaction;

public class TransactionListParser implements ResponseParser<ArrayList<Transaction>> {

    @Override
    public ArrayList<Transaction> parse(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        return parseList(jsonArray);
    }

    /**
     * Public for callers that already hold a JSONArray. Elements are read as text and reparsed,
     * and an empty array gives an empty list.
     */
    public ArrayList<Transaction> parseList(JSONArray jsonArray) throws JSONException {
        ArrayList<Transaction> arrayList = new ArrayList<>();
        TransactionParser singleTransactionParser = new TransactionParser();
        for (int i = 0; i < jsonArray.length(); i++) {
            arrayList.add(singleTransactionParser.parse(jsonArray.getString(i)));
        }
        return arrayList;
    }
}
