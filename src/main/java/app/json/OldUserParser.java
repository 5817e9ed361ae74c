/*
 * Reads the "old_user" flag from a JSON object; a missing or unconvertible value throws
 * JSONException.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;

public class OldUserParser implements ResponseParser<Boolean> {
    
    @Override
    public Boolean parse(String text) throws JSONException {
        return new JSONObject(text).getBoolean("old_user");
    }
}
