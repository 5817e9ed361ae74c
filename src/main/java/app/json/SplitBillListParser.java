/*
 * Parses a JSON array of split-bill entries into PaymentTransaction objects; each element is read
 * as text by one SplitBillParser created per call.
 */
package app.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.cache.ResponseParser;
import app.model.PaymentTransaction;

public class SplitBillListParser implements ResponseParser<ArrayList<PaymentTransaction>> {

    @Override
    public ArrayList<PaymentTransaction> parse(String s) throws JSONException {

        JSONArray jsonArray = new JSONArray(s);
        return new ArrayList<>(parseList(jsonArray));
    }

    /**
     * Public for callers that already hold a JSONArray; any failing element throws, and no list is
     * returned.
     */
    public ArrayList<PaymentTransaction> parseList(JSONArray jsonArray) throws JSONException {
        ArrayList<PaymentTransaction> arrayList = new ArrayList<>();
        SplitBillParser singleTransactionParser = new SplitBillParser();
        for (int i = 0; i < jsonArray.length(); i++) {
            arrayList.add(singleTransactionParser.parse(jsonArray.getString(i)));
        }
        return arrayList;
    }
}
