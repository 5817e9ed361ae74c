package app.json;

import com.google.gson.Gson;

import app.cache.ResponseParser;
import app.model.About;
import kotlin.jvm.internal.Intrinsics;

public final class NullableGsonParser implements ResponseParser<About> {
    
    @Override
    public About parse(String text) {
        return (text == null || Intrinsics.areEqual(text, "null") || text.length() == 0) ? null : new Gson().fromJson(text, About.class);
    }
}
