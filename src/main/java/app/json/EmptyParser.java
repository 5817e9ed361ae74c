/*
 * Discards the response text and always yields an empty string.
 */
package app.json;

import app.cache.ResponseParser;

public class EmptyParser implements ResponseParser<String> {

    @Override
    public String parse(String text) {
        return "";
    }
}
