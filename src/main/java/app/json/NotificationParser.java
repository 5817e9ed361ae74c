/*
 * Maps one notification JSON object onto a WalletTransaction and reformats its timestamp for
 * display.
 */
package app.json;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.NotificationType;
import app.model.WalletTransaction;

public class NotificationParser implements ResponseParser<WalletTransaction> {

    /**
     * Converts a 24-hour "yyyy-MM-dd HH:mm:ss" stamp into day/month/year, three spaces, then a
     * 12-hour time with AM or PM, so 13:05:00 becomes 01:05 PM. Input that cannot be parsed is
     * returned unchanged.
     */
    private String formatDate(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy   hh:mm aa", Locale.ENGLISH);

        try {
            Date date = formatter.parse(dateString);
            dateString = formatter2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateString;
    }

    @Override
    public WalletTransaction parse(String s) throws JSONException {
        JSONObject jsonObject = new JSONObject(s);
        WalletTransaction transaction = new WalletTransaction();
        // body, title, type_id and created_at are required; a missing one throws JSONException.
        transaction.setTitle(jsonObject.getString("body"));
        transaction.setDescription(jsonObject.getString("title"));
        transaction.setType(NotificationType.fromCode(jsonObject.getInt("type_id")));
        transaction.setDate(formatDate(jsonObject.getString("created_at")));
        try {
            // transaction_id and friend_transaction_id default to 0 when they are absent or not
            // numeric.
            transaction.setBalance(jsonObject.optInt("transaction_id", 0));
            transaction.setAmount(jsonObject.optInt("friend_transaction_id", 0));
            transaction.setType(NotificationType.fromCode(jsonObject.getInt("type_id")));
        } catch (Exception ignored) { }
        return transaction;
    }
}
