/*
 * Deserializes a Story with Gson, then replaces its shop with one built by ShopParser.parseShop
 * when the response has a non-null "shop" value. Null text returns null.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.GsonBuilder;

import app.cache.ResponseParser;
import app.model.Story;
import kotlin.jvm.internal.Intrinsics;

public final class ShopResponseParser implements ResponseParser<Story> {
    
    @Override
    public Story parse(String text) throws JSONException {
        if (text == null) {
            return null;
        }
        
        Story gson = new GsonBuilder().create().fromJson(text, Story.class);
        
        // optString returns the nested shop object's JSON text, which is parsed again into a
        // JSONObject for parseShop.
        if (new JSONObject(text).has("shop") && !Intrinsics.areEqual(new JSONObject(text).optString("shop"), "null"))
            gson.setShop(new ShopParser().parseShop(new JSONObject(new JSONObject(text).optString("shop"))));
        
        return gson;
    }
}
