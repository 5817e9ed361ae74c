/*
 * Extracts the url string from a JSON object and returns null for null input or when the key is
 * missing or unreadable; malformed JSON still throws JSONException.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;

public final class UrlParser implements ResponseParser<String> {

    @Override
    public String parse(String text) throws JSONException {
        if (text == null) {
            return null;
        }

        JSONObject result = new JSONObject(text);

        String url = null;
        try {
            url = result.getString("url");
        } catch (Exception e) {
        }

        return url;
    }
}
