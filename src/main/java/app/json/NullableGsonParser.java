/*
 * Deserializes ContactInfo with Gson, returning null for null, empty or literal "null" text
 * without calling Gson.
 */
package app.json;

import com.google.gson.Gson;

import app.cache.ResponseParser;
import app.model.ContactInfo;
import kotlin.jvm.internal.Intrinsics;

public final class NullableGsonParser implements ResponseParser<ContactInfo> {
    
    @Override
    public ContactInfo parse(String text) {
        return (text == null || Intrinsics.areEqual(text, "null") || text.length() == 0) ? null : new Gson().fromJson(text, ContactInfo.class);
    }
}
