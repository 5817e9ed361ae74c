/*
 * Parses a JSON array into PaymentProvider objects. Each element is turned back into its text and
 * deserialized with one shared Gson instance.
 */
package app.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.cache.ResponseParser;

public class ObjectListParser implements ResponseParser<ArrayList<app.model.PaymentProvider>> {
    
    @Override
    public ArrayList<app.model.PaymentProvider> parse(String text) throws JSONException {
        ArrayList<app.model.PaymentProvider> list = new ArrayList<>();
        // Text that is not a JSON array throws JSONException before any element is read.
        JSONArray array = new JSONArray(text);
        Gson gson = new GsonBuilder().create();
        
        for(int i=0; i<array.length(); i++)
            list.add(gson.fromJson(array.getString(i), app.model.PaymentProvider.class));
        
        return list;
    }
}
