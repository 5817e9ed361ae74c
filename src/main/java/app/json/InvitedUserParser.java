/*
 * Builds an Invited from one JSON object. Every key is optional, so an absent id becomes 0 and
 * absent strings become empty.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.Invited;

public final class InvitedUserParser implements ResponseParser<Invited> {

    @Override
    public Invited parse(String s) throws JSONException {
        JSONObject jsonObject = new JSONObject(s);
        // optInt also yields 0 when id is present but cannot be read as a number.
        int id = jsonObject.optInt("id");
        String firstName = jsonObject.optString("first_name");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(firstName,"jsonObject.optString(\"first_name\")");
        String lastName = jsonObject.optString("last_name");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lastName,"jsonObject.optString(\"last_name\")");
        String email = jsonObject.optString("email");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(email,"jsonObject.optString(\"email\")");
        String profileImg = jsonObject.optString("profile_picture_url");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(profileImg,"jsonObject.optString(\"profile_picture_url\")");
        // created_at is passed on as raw text, without the date reformatting that other parsers
        // here apply.
        String createdAt = jsonObject.optString("created_at");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(createdAt,"jsonObject.optString(\"created_at\")");

        // The constructor takes its arguments in this order: id, first name, last name, email,
        // picture URL, created_at. Keep it in step with Invited.
        return new Invited(id,firstName,lastName,email,profileImg,createdAt);
    }
}
