/*
 * Parses a JSON array of referral messages, reading each element as text and passing it to one
 * MessageParser created per call.
 */
package app.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.cache.ResponseParser;
import app.model.ReferralMessage;

public final class MessageListParser implements ResponseParser<ArrayList<ReferralMessage>> {

    @Override
    public ArrayList<ReferralMessage> parse(String data) throws JSONException {
        // A null argument is rejected up front; an empty array gives an empty list.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(data, "data");
        JSONArray jsonArray = new JSONArray(data);
        ArrayList<ReferralMessage> arrayList = new ArrayList<>();
        MessageParser messageParser = new MessageParser();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            arrayList.add(messageParser.parse(jsonArray.getString(i)));
        }
        return arrayList;
    }
}
