/*
 * Wraps the message string of one JSON object in a ReferralMessage; an absent message key gives an
 * empty string instead of failing.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.ReferralMessage;

public final class MessageParser implements ResponseParser<ReferralMessage> {

    @Override
    public ReferralMessage parse(String s) throws JSONException {
        JSONObject jsonObject = new JSONObject(s);
        String messageText = jsonObject.optString("message");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(messageText,"jsonObject.optString(\"message\")");
        return new ReferralMessage(messageText);
    }
}
