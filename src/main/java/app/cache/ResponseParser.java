/*
 * Turns the reply's "data" text into T; a JSONException becomes ParsingError.
 */
package app.cache;

import org.json.JSONException;

public interface ResponseParser<T> {
    public T parse(String responseString) throws JSONException;
}
