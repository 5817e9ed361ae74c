/*
 * Deserializes the whole response text into an Ad with a default Gson instance.
 */
package app.json;

import com.google.gson.GsonBuilder;

import app.cache.ResponseParser;
import app.model.Ad;

public class GsonParser implements ResponseParser<Ad> {
    
    @Override
    public Ad parse(String text) {
        return new GsonBuilder().create().fromJson(text, Ad.class);
    }
}
