/*
 * Splits a referral response into two lists: invited_list goes through InvitedListParser and
 * messages through MessageListParser, and both lists are wrapped in one ReferralMessages. Both
 * keys are required, and a missing one throws JSONException before the result is built. Neither
 * list parser has fields, so the instances held here are reused across calls.
 */
package app.json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.Invited;
import app.model.ReferralMessage;
import app.model.ReferralMessages;

public final class InvitedMessagesParser implements ResponseParser<ReferralMessages> {

    private final InvitedListParser invitedListParser = new InvitedListParser();
    private final MessageListParser messageListParser = new MessageListParser();

    @Override
    public ReferralMessages parse(String s) throws JSONException {
        JSONObject jsonObject = new JSONObject(s);

        InvitedListParser invitedParser = invitedListParser;
        String invitedList = jsonObject.getString("invited_list");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(invitedList,"jsonObject.getString(\"invited_list\")");
        ArrayList<Invited> invited = invitedParser.parse(invitedList);

        MessageListParser messagesParser = messageListParser;
        String messagesList = jsonObject.getString("messages");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(messagesList,"jsonObject.getString(\"messages\")");
        ArrayList<ReferralMessage> messages = messagesParser.parse(messagesList);

        return new ReferralMessages(invited, messages);
    }
}
