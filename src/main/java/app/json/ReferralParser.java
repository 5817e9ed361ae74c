/*
 * Deserializes a ShopReferralCode with Gson, then overwrites its referral code with the raw
 * "referral_code" text from the JSON. Null text returns null without parsing.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.GsonBuilder;

import app.cache.ResponseParser;
import app.model.ShopReferralCode;
import kotlin.jvm.internal.Intrinsics;

public final class ReferralParser implements ResponseParser<ShopReferralCode> {
    
    @Override
    public ShopReferralCode parse(String text) throws JSONException {
        if (text == null) {
            return null;
        }
        
        ShopReferralCode gson = new GsonBuilder().create().fromJson(text, ShopReferralCode.class);
        
        // A JSON null reads as "null" and keeps whatever Gson set. A missing key reads as an empty
        // string, which is then stored.
        if (!Intrinsics.areEqual(new JSONObject(text).optString("referral_code"), "null")) {
            String referralCode = new JSONObject(text).optString("referral_code");
            Intrinsics.checkNotNullExpressionValue(referralCode, "JSONObject(text).optString(\"referral_code\")");
            gson.setReferralCode(referralCode);
        }
        
        return gson;
    }
}
