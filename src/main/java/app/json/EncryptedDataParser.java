/*
 * Deserializes an EncryptedPayload with Gson, then overwrites its encrypted data with the raw
 * "encrypted_data" text from the JSON. Null text returns null without parsing.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.GsonBuilder;

import app.cache.ResponseParser;
import app.model.EncryptedPayload;
import kotlin.jvm.internal.Intrinsics;

public final class EncryptedDataParser implements ResponseParser<EncryptedPayload> {
    
    @Override
    public EncryptedPayload parse(String text) throws JSONException {
        if (text == null) {
            return null;
        }
        
        EncryptedPayload gson = new GsonBuilder().create().fromJson(text, EncryptedPayload.class);
        
        // A JSON null reads as "null" and keeps whatever Gson set. A missing key reads as an empty
        // string, which is then stored.
        if (!Intrinsics.areEqual(new JSONObject(text).optString("encrypted_data"), "null")) {
            String encryptedData = new JSONObject(text).optString("encrypted_data");
            Intrinsics.checkNotNullExpressionValue(encryptedData, "JSONObject(text).optString(\"encrypted_data\")");
            gson.setEncryptedData(encryptedData);
        }
        
        return gson;
    }
}
