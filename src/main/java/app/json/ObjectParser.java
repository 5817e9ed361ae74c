/*
 * Deserializes the text into a TopUpRedeem with Gson; null text returns null without parsing.
 */
package app.json;

import com.google.gson.GsonBuilder;

import app.cache.ResponseParser;
import app.model.TopUpRedeem;

public final class ObjectParser implements ResponseParser<TopUpRedeem> {
    
    @Override
    public TopUpRedeem parse(String text) {
        return (text == null) ? null : new GsonBuilder().create().fromJson(text, TopUpRedeem.class);
    }
}
