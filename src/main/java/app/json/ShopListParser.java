/*
 * Parses a JSON array of shop objects by passing each element's JSON text to ShopParser.parse. A
 * single parser instance is reused for all elements.
 */
package app.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.cache.ResponseParser;
import app.model.Shop;

public class ShopListParser implements ResponseParser<ArrayList<Shop>> {
    
    @Override
    public ArrayList<Shop> parse(String text) throws JSONException {
        JSONArray shops = new JSONArray(text);
        return new ArrayList<>(parseShops(shops));
    }
    
    public ArrayList<Shop> parseShops(JSONArray shops) throws JSONException {
        ArrayList<Shop> shopsList = new ArrayList<>();
        ShopParser parser = new ShopParser();
        // One malformed shop aborts the whole list with JSONException; no partial list is
        // returned.
        for(int i=0; i<shops.length();i++)
            shopsList.add(parser.parse(shops.getString(i)));

        return shopsList;
    }
}
