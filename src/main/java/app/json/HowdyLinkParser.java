/*
 * Returns the howdy_link string from a JSON object response; a missing key or malformed text
 * throws JSONException.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;

public class HowdyLinkParser implements ResponseParser<String> {

    @Override
    public String parse(String text) throws JSONException {
        JSONObject jsonObject = new JSONObject(text);
        return jsonObject.getString("howdy_link");
    }
}
