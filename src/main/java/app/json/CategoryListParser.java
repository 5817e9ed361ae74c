/*
 * Parses a JSON array of category objects into NamedEntity instances with Gson. Each element is
 * turned back into its JSON text and deserialized on its own; malformed array text throws
 * JSONException.
 */
package app.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.cache.ResponseParser;
import app.model.NamedEntity;

public class CategoryListParser implements ResponseParser<ArrayList<NamedEntity>> {
    
    @Override
    public ArrayList<NamedEntity> parse(String text) throws JSONException {
        JSONArray categories = new JSONArray(text);
        return new ArrayList<>(parseCategories(categories));
    }
    
    public ArrayList<NamedEntity> parseCategories(JSONArray categories) throws JSONException {
        ArrayList<NamedEntity> categoryList = new ArrayList<>();
        Gson gson = new GsonBuilder().create();
        // A single Gson instance is reused for every element. An empty array gives an empty list.
        for (int i = 0; i < categories.length(); i++)
            categoryList.add(gson.fromJson(categories.getString(i),
                     NamedEntity.class));
        
        return categoryList;
    }
}
