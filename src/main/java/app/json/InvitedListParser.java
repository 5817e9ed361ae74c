/*
 * Parses a JSON array of invited users into a list, reading each element as text and handing it to
 * one InvitedUserParser created per call.
 */
package app.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.cache.ResponseParser;
import app.model.Invited;

public final class InvitedListParser implements ResponseParser<ArrayList<Invited>> {

    @Override
    public ArrayList<Invited> parse(String data) throws JSONException {
        // A null argument is rejected before parsing; an empty array yields an empty list.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(data, "data");
        JSONArray jsonArray = new JSONArray(data);
        ArrayList<Invited> arrayList = new ArrayList<>();
        InvitedUserParser invitedUserParser = new InvitedUserParser();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            arrayList.add(invitedUserParser.parse(jsonArray.getString(i)));
        }
        return arrayList;
    }
}
