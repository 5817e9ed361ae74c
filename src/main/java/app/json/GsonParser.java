package app.json;

import com.google.gson.GsonBuilder;

import app.cache.ResponseParser;
import app.model.GsonModel;

public class GsonParser implements ResponseParser<GsonModel> {
    
    @Override
    public GsonModel parse(String text) {
        // Null or empty input makes Gson return null instead of throwing.
        return new GsonBuilder().create().fromJson(text, GsonModel.class);
    }
}
