/*
 * Generic parser that hands the text to a fresh Gson instance and maps it onto the class given at
 * construction, which must not be null.
 */
package app.json;

import app.cache.ResponseParser;

public final class GsonParser2<T> implements ResponseParser<T> {

    private Class<T> type;

    public GsonParser2(Class<T> type) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
    }

    @Override
    public T parse(String text) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(text, type);
    }
}
