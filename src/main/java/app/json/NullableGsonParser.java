package app.json;

import com.google.gson.Gson;

import app.cache.ResponseParser;
import app.model.NullableModel;
import app.util.Intrinsics;

public final class NullableGsonParser implements ResponseParser<NullableModel> {
    
    @Override
    public NullableModel parse(String text) {
        return (text == null || Intrinsics.areEqual(text, "null") || text.length() == 0) ? null : new Gson().fromJson(text, NullableModel.class);
    }
}
