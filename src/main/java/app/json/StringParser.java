/*
 * Returns the text unchanged, turning null or empty text into an empty string.
 */
package app.json;

import android.text.TextUtils;

import app.cache.ResponseParser;

public class StringParser implements ResponseParser<String> {
    
    @Override
    public String parse(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }
}
